/*
 * Supplies the recipe steps as pages to CeoReceptFragment's ViewPager2. Each page shows the step
 * label from getIndStringPlus1, the step text and a picture loaded by Picasso.
 */
package com.lorsavel.lorsavel_v2.ui.ceo_recept;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.Korak;
import com.lorsavel.lorsavel_v2.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class KorakAdapter extends RecyclerView.Adapter<KorakAdapter.KorakAdapterViewHolder> {

    ArrayList<Korak> koraci;
    Context context;

    /**
     * The koraci field is still null, so addAll throws and the catch keeps a reference to the
     * passed list. The adapter therefore reads the fragment's own list and sees items the fragment
     * adds to it later.
     */
    public KorakAdapter(Context context, ArrayList<Korak> koraci) {
        try {
            this.koraci.addAll(koraci);
        } catch (Exception e){
            this.koraci = koraci;
            e.printStackTrace();
        }
        this.context = context;
    }

    @NonNull
    @Override
    public KorakAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.koraci_vp2_item, parent, false);
        Log.i("korak ad", "#############" + koraci);

        return new KorakAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KorakAdapterViewHolder holder, int position) {
        Korak k = koraci.get(position);

        // The shown label comes ready-made from Korak, so no index arithmetic happens in this
        // adapter.
        String ind = k.getIndStringPlus1();
        holder.tv_ind_koraka.setText(ind);
        holder.tv_tekst_koraka.setText(k.getTekst());


        Picasso.get().load(k.getSlika()).into(holder.iv_slika_koraka);
        Log.i("pic", "upisao sliku" + k.getSlika());

        Log.i("korak ad", "############# upiso kao");
    }

    @Override
    public int getItemCount() {
        // The number of steps sets how many pages the ViewPager2 has. CeoReceptFragment divides
        // 100 by the size of the same list for its progress bar.
        return koraci.size();
    }

    /**
     * Finds a page's views once, when that page is inflated.
     */
    public class KorakAdapterViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layout;
        TextView tv_tekst_koraka, tv_ind_koraka;
        ImageView iv_slika_koraka;


        public KorakAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.cl_korak_item2);
            tv_tekst_koraka = itemView.findViewById(R.id.tv_tekst_koraka);
            tv_ind_koraka = itemView.findViewById(R.id.tv_ind_koraka);
            iv_slika_koraka = itemView.findViewById(R.id.iv_slika_koraka);
        }
    }
}
