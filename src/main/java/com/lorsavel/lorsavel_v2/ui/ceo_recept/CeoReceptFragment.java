/*
 * Shows one full recipe taken from the arguments bundle: title, author, description, picture, like
 * checkbox, an ingredient list in a RecyclerView, and the steps as ViewPager2 pages with a
 * progress bar. onCreateView runs first, finding the views and attaching adapters to the
 * still-empty sastojci and koraci lists. onActivityCreated later fills those same lists from the
 * recipe and writes the text fields, which relies on the adapters holding the fragment's own list
 * objects. onBackPressed removes the fragment by its "recept" tag and resets the toolbar title.
 */
package com.lorsavel.lorsavel_v2.ui.ceo_recept;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lorsavel.lorsavel_v2.BaseFragment;
import com.lorsavel.lorsavel_v2.Korak;
import com.lorsavel.lorsavel_v2.MainActivity;
import com.lorsavel.lorsavel_v2.R;
import com.lorsavel.lorsavel_v2.Recept;
import com.lorsavel.lorsavel_v2.Sastojak;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CeoReceptFragment extends BaseFragment {

    Recept recept;

    /**
     * These lists are handed to the adapters in onCreateView and filled in onActivityCreated, so
     * they must stay the same objects. Assigning new lists would leave the adapters reading the
     * old ones.
     */
    ArrayList<Sastojak> sastojci = new ArrayList<>();
    ArrayList<Korak> koraci = new ArrayList<>();

    TextView nazivRecepta, autor, opis, kolicina, datum;

    CheckBox cb_svidjanje;

    RecyclerView rv_sastojci;
    ViewPager2 vp2_koraci;
    ImageView slikaRecepta;
    ProgressBar progressBar;
    View root;

    Context ctx;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first keeps items from being added twice if onActivityCreated runs again on
        // this same instance while the fields still hold their earlier contents.
        sastojci.clear();
        koraci.clear();

        Bundle bundle = getArguments();
        if (bundle != null ){
            recept = bundle.getParcelable("Recept");

            // Each addAll sits in its own try so that a missing ingredient list, such as a null
            // from getSastojci, does not stop the steps from loading, and the other way round.
            try {
                sastojci.addAll(recept.getSastojci());
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                koraci.addAll(recept.getKoraci());
            }catch (Exception e){
                e.printStackTrace();
            }

            //Test dobio recepat
            Log.i("dobio recepat", "################" + recept.getSastojci());
            Log.i("dobio recepat", "################" + recept.getNaziv());
            Log.i("dobio recepat", "################" + recept.getKoraci());

            // upisiInfo needs the views found in onCreateView, which runs before
            // onActivityCreated, and the recept field set just above.
            upisiInfo();



        } else {
            Log.i("nije dobio recepat", "################");

        }

    }

    /**
     * Writes the recipe's texts into the views and sets the shared MainActivity toolbar title to
     * the recipe name. The picture is loaded only when the URL is not the text "null"; otherwise
     * the layout's own image stays. The setChecked call fires the checkbox listener, whose guard
     * returns because the value equals isLajkovan.
     */
    private void upisiInfo() {
        Log.i("inf", "############## uso da upise info");
        nazivRecepta.setText(recept.getNaziv());
        autor.setText("Autor: "+recept.getAutor());
        opis.setText(recept.getOpis());
        MainActivity.toolbar.setTitle(recept.getNaziv());
        if (!"null".equals(recept.getSlika())){
            Picasso.get().load(recept.getSlika()).into(slikaRecepta);
        }
        cb_svidjanje.setChecked(recept.isLajkovan());

        //TEST upisi info
        Log.i("dobio recepat funk", "################" + recept.getSastojci());
        Log.i("dobio recepat funk", "################" + recept.getNaziv());
        Log.i("dobio recepat funk", "################" + recept.getKoraci());

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {


        root = inflater.inflate(R.layout.fragment_ceo_recept, container, false);

        nazivRecepta=root.findViewById(R.id.tv_recept_naslov);
        slikaRecepta=root.findViewById(R.id.iv_slika_recepta);
        autor=root.findViewById(R.id.tv_ime_autora);
        kolicina=root.findViewById(R.id.tv_kolicina);
        cb_svidjanje=root.findViewById(R.id.icc_dodaj_u_omiljene);
        rv_sastojci=root.findViewById(R.id.rv_sastojci);
        vp2_koraci=root.findViewById(R.id.vp2_koraci);
        opis=root.findViewById(R.id.tv_opis);
        progressBar=root.findViewById(R.id.progressBar);


        //Checkbox cb svidanje onCheckListener
        cb_svidjanje.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The guard ignores changes that already match the recipe's state, such as the one
                // upisiInfo makes when it restores the saved like. Unlike the list row, this path
                // leaves the like count alone.
                if (isChecked == recept.isLajkovan()){
                    return;
                }
                if (isChecked){ // Lajkuje
                    recept.dodaj_u_omiljene(requireContext());
                } else { //Dislajkuje
                    recept.ne_dodaj_u_omiljene(requireContext());
                }
            }
        });
        //end cb svidjanje onCheckedListener

        vp2_koraci.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                Log.i("prog", "##### uso prog" + position);
                // A recipe without steps has no progress to show.
                if (koraci.isEmpty()) {
                    return;
                }
                // Integer division gives each step an equal share of 100, and the bar shows that
                // share times the 1-based page. With 3 steps the share is 33, so the pages show
                // 33, 66 and 99; with more than 100 steps the share is 0.
                int step = 100 / koraci.size();
                progressBar.setProgress(step * (position + 1));

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });


        // Both adapters are attached here to lists that are still empty and are filled later in
        // onActivityCreated.
        upisiSastojke();
        upisiKorake();
        return root;

    }

    private void upisiSastojke() {
        SastojakAdapter s_adapter = new SastojakAdapter(getContext(),sastojci);
        rv_sastojci.setAdapter(s_adapter);
        Log.i("adapter", "############# ubacio u adapter");
        rv_sastojci.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    private void upisiKorake() {
        KorakAdapter k_adapter = new KorakAdapter(getContext(), koraci);
        vp2_koraci.setAdapter(k_adapter);
        Log.i("adapter", "############# ubacio u adapter");
    }


    /**
     * Removes the fragment found by the tag "recept" that ReceptAdapter gave it, sets the toolbar
     * title to "Recepti", and returns true to report the press as handled.
     */
    @Override
    public boolean onBackPressed() {

        FragmentManager manager = ((FragmentActivity)getContext()).getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        MainActivity.toolbar.setTitle("Recepti");
        ft.remove(manager.findFragmentByTag("recept"));
        ft.commit();
        return true;
    }
}
