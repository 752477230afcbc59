/*
 * Shows a list of recipes in a RecyclerView, each row holding a title, a description cut to 40
 * characters, the author, a like count, a like checkbox and a picture loaded by Picasso. Binding a
 * row wires the checkbox to change the recipe's favourite state and count. A tap on the row passes
 * the recipe to gotoReceptFragment, which adds a CeoReceptFragment into the container view whose
 * id the constructor received. The context must be a FragmentActivity for that cast to succeed.
 */
package com.lorsavel.lorsavel_v2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.ui.ceo_recept.CeoReceptFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReceptAdapter extends RecyclerView.Adapter<ReceptAdapter.ReceptAdapterViewHolder> {

    ArrayList<Recept> recepti;
    Context context;
    int kontejner;



    /**
     * The recepti field is still null here, so addAll throws. The catch branch then stores the
     * caller's list itself, which means the adapter shares that list rather than holding a copy.
     */
    public ReceptAdapter(Context context, int kontejner, ArrayList<Recept> recepti) {
        try {
            this.recepti.addAll(recepti);
        } catch (Exception e) {
            this.recepti = recepti;
            e.printStackTrace();
        }
        this.context = context;
        this.kontejner = kontejner;
    }

    @NonNull
    @Override
    public ReceptAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View recepiView = LayoutInflater.from(context).inflate(R.layout.recept_item, parent, false);
        return new ReceptAdapterViewHolder(recepiView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReceptAdapterViewHolder holder, int position) {
        Recept r = recepti.get(position);
        Log.i("onbindviewholder", "dobio recept" + r);
        holder.tvnaziv.setText(r.getNaziv());
        // A description longer than 40 characters is cut to its first 40 and followed by "...". A
        // 50-character text shows 40 characters plus the dots, and a 40-character text is shown
        // whole.
        if (r.getOpis().length() > 40){
            holder.tvopis.setText(r.getOpis().substring(0,40) + "...");

        }else {
            holder.tvopis.setText(r.getOpis());
        }
        holder.tvautor.setText("autor: " + r.getAutor());
        // The listener is cleared before setChecked so that restoring a recycled row's checked
        // state does not fire the listener left from the previous row and change that recipe's
        // likes.
        holder.icc_dodaj_u_omiljene.setOnCheckedChangeListener(null);
        holder.tv_br_lajkova.setText(String.valueOf(r.getBroj_lajkova()));
        holder.icc_dodaj_u_omiljene.setChecked(r.isLajkovan());
        // An image URL equal to the literal text "null" means the recipe has no picture, so the
        // app logo is shown; any other value is loaded by Picasso.
        if (!"null".equals(r.getSlika())){
            Picasso.get().load(r.getSlika()).into(holder.slika);
        } else {
            holder.slika.setImageResource(R.mipmap.logo);
        }



        holder.icc_dodaj_u_omiljene.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returning when the box already matches the recipe's stored state keeps the count
                // from moving when nothing really changed.
                if (isChecked == r.isLajkovan()){
                    return;
                }
                // Checking adds the recipe to favourites and raises the shown count by one;
                // unchecking removes it and lowers the count by one, so 5 becomes 6 and then 5
                // again.
                if (isChecked){
                    r.dodaj_u_omiljene(context);
                    r.setBroj_lajkova(r.getBroj_lajkova() + 1);
                    holder.tv_br_lajkova.setText(String.valueOf(r.getBroj_lajkova()));
                } else {
                    r.ne_dodaj_u_omiljene(context);
                    r.setBroj_lajkova(r.getBroj_lajkova() -1);
                    holder.tv_br_lajkova.setText(String.valueOf(r.getBroj_lajkova()));
                }
            }
        });

        //HOLDER CLICK
        holder.layout_recept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("klik", "########### uso u klik");
                gotoReceptFragment(r);

            }
        });
        //End holder click



    }

    /**
     * The recipe goes into the fragment's arguments as a Parcelable under the key "Recept", which
     * CeoReceptFragment reads back in onActivityCreated.
     */
    private void gotoReceptFragment(Recept r) {

        CeoReceptFragment fragment = new CeoReceptFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("Recept", r);

        Log.i("dobio recepat b", "################" + r.getSastojci());
        Log.i("dobio recepat b", "################" + r.getKoraci());

        FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();

        // Using add rather than replace keeps the list under the new fragment in the same
        // container. The tag "recept" is what CeoReceptFragment.onBackPressed uses to find and
        // remove it.
        ft.add(kontejner, fragment.getClass(), bundle, "recept");
        ft.addToBackStack(null);
        ft.commit();
    }




    @Override
    public int getItemCount() {
        return recepti.size();
    }

    /**
     * Looks up the row's views once for each inflated row, so binding only sets their contents.
     */
    public static class ReceptAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView tvnaziv, tvautor, tvopis, tv_br_lajkova;
        CheckBox icc_dodaj_u_omiljene;
        ImageView slika;
        ConstraintLayout layout_recept;



        public ReceptAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            tvnaziv=itemView.findViewById(R.id.tv_naziv_recepta);
            tvautor=itemView.findViewById(R.id.tv_autor);
            tvopis=itemView.findViewById(R.id.tv_opis_recepta);
            slika=itemView.findViewById(R.id.img_recept);
            layout_recept = itemView.findViewById(R.id.cl_recept_item2);
            tv_br_lajkova = itemView.findViewById(R.id.tv_broj_lajkova);
            icc_dodaj_u_omiljene = itemView.findViewById(R.id.icc_recept_item_dodaj_u_omiljene_u_listi);
        }
    }
}
