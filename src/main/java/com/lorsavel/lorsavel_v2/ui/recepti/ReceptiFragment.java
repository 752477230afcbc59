/*
 * Shows recipes filtered by ingredient. onCreateView builds the list view and a ListaRecepata
 * client from the stored token. onActivityCreated then turns the argument id list into a JSON
 * query and hands it, with the view, to ListaRecepata. The order matters because onCreateView must
 * set both fields before the query runs. A back press removes the fragment tagged "pretraga".
 */
package com.lorsavel.lorsavel_v2.ui.recepti;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.BaseFragment;
import com.lorsavel.lorsavel_v2.ListaRecepata;
import com.lorsavel.lorsavel_v2.MainActivity;
import com.lorsavel.lorsavel_v2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ReceptiFragment extends BaseFragment {
    private ReceptiViewModel receptiViewModel;
    RecyclerView rv_filtrirani;
    ListaRecepata listaRecepata;
    JSONObject jsonObject;
    ConstraintLayout fragmentrecepti;

    /**
     * Runs after onCreateView, so rv_filtrirani and listaRecepata are already set here; without
     * arguments no search starts and only a log line is written.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle b = this.getArguments();

        if (b != null) {
            jsonObject = new JSONObject();

            // The caller must put the ingredient ids under the key "id-ovi"; for ids 3 and 7 the
            // body becomes {"sastojci":[3,7]}.
            ArrayList<Integer> idovi = b.getIntegerArrayList("id-ovi");
            JSONArray jsonArray = new JSONArray(idovi);


            try {
                jsonObject.put("sastojci", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i("json object id", "############" + jsonObject.toString());

            // ListaRecepata fills rv_filtrirani with the recipes matching this JSON body.
            listaRecepata.pretraga_po_sastojcima(rv_filtrirani, getContext(), jsonObject);

            Log.i("jsonobj receptifragment", "#############" + jsonObject);
        } else {
            Log.i("json object id greska", "############");
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        MainActivity.toolbar.setTitle(R.string.menu_recepti);
        receptiViewModel =
                new ViewModelProvider(this).get(ReceptiViewModel.class);

        View root = inflater.inflate(R.layout.fragment_recepti, container, false);
        rv_filtrirani = root.findViewById(R.id.rv_filtrirani_recepti);
        fragmentrecepti = root.findViewById(R.id.receptifragment);

        SharedPreferences korisnik = getContext().getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);

        // An empty token is passed on when none is stored.
        String jwt_token = korisnik.getString("Token", "");
        listaRecepata = new ListaRecepata(jwt_token);

        return root;
    }

    /**
     * Returns true to mark the back press as handled, after removing the fragment tagged
     * "pretraga" through the activity's support fragment manager.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager fm = ((FragmentActivity)getContext()).getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.remove(fm.findFragmentByTag("pretraga"));
        trans.commit();
        return true;
    }
}
