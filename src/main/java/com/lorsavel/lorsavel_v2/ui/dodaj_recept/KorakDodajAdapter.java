/*
 * Lists the recipe steps being composed, each with its number, text and optional image. Tapping a
 * row opens a dialog that edits the step text in place, and the remove button deletes the step and
 * renumbers the rest. Tapping a step's image stores that step's index in the fragment's ind and
 * starts the fragment's image picker; the fragment then writes the result into the same list and
 * rebinds it.
 */
package com.lorsavel.lorsavel_v2.ui.dodaj_recept;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.Korak;
import com.lorsavel.lorsavel_v2.MainActivity;
import com.lorsavel.lorsavel_v2.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class KorakDodajAdapter extends RecyclerView.Adapter<KorakDodajAdapter.DodajKorakAdapterViewHolder> {

    /**
     * Same list object the fragment passes in, so every change here is seen by the fragment when
     * it sends the recipe.
     */
    ArrayList<Korak> koraci;
    Context context;
    DodajReceptFragment fragment;

    private AlertDialog.Builder dialogbuilder;
    private AlertDialog dialog;
    EditText et_izmena_koraka;
    Button btn_cancel;
    Button btn_save;
    MainActivity ma;

    public KorakDodajAdapter(Context context, DodajReceptFragment fragment, ArrayList<Korak> koraci) {
        // The field is null at this point, so addAll throws and the catch stores the caller's list
        // itself rather than a copy.
        try {
            this.koraci.addAll(koraci);
        } catch (Exception e) {
            this.koraci = koraci;
        }
        this.context = context;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public DodajKorakAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dodaj_korak_item,parent,false);
        return new DodajKorakAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DodajKorakAdapterViewHolder holder, final int position) {
        final Korak k = koraci.get(position);

        holder.tekst_koraka.setText(k.getTekst());
        final int ind = k.getInd();
        // The shown number is ind+1, so a step with ind 0 reads 1.
        holder.index_koraka.setText(String.valueOf(ind+1));

        // Compares against the Uri.EMPTY instance by reference; steps created by the fragment
        // start with a null uri.
        if(k.getUri()!= Uri.EMPTY){
            Picasso.get().load(k.getUri()).into(holder.slika_koraka);
        }

        holder.ukloni_korak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when this row was bound, then tells the view to
                // drop that row and refresh the ones after it.
                koraci.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position,koraci.size());
                // Renumbers the remaining steps so each ind matches its list position again.
                namesti_indekse();

            }
        });

        holder.slika_koraka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the fragment which step the next picked image belongs to.
                fragment.ind = ind;
                fragment.pickImg();
            }
        });

        holder.layout_korak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                napravi_popup(k,holder);
            }
        });

    }

    /**
     * Sets each step's ind to its list position; for example, after the first of three steps is
     * removed, the other two go from 1 and 2 to 0 and 1.
     */
    private void namesti_indekse() {
        if(!koraci.isEmpty()){
            for(int i=0;i<koraci.size();i++){
                if(koraci.get(i).getInd()!=i){
                    koraci.get(i).setInd(i);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return koraci.size();
    }

    /**
     * Holds the row views, looked up once from the dodaj_korak_item layout.
     */
    public class DodajKorakAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView index_koraka;
        TextView tekst_koraka;
        ImageButton ukloni_korak;
        ConstraintLayout layout_korak;
        ImageView slika_koraka;

        public DodajKorakAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            layout_korak = itemView.findViewById(R.id.cl_u_dodaj_korak_item2);
            index_koraka = itemView.findViewById(R.id.tv_u_dodaj_ind_koraka);
            tekst_koraka = itemView.findViewById(R.id.tv_u_dodaj_tekst_koraka);
            ukloni_korak = itemView.findViewById(R.id.ib_ukloni_korak);
            slika_koraka = itemView.findViewById(R.id.iv_u_dodaj_slika_koraka);
        }
    }

    /**
     * Opens a dialog holding the step's text; save writes the edited text into the step and the
     * visible row, and cancel only closes the dialog.
     */
    public void napravi_popup(final Korak k, final DodajKorakAdapterViewHolder holder){
        View view = LayoutInflater.from(context).inflate(R.layout.popup_edit_korak,null);
        dialogbuilder = new AlertDialog.Builder(context);
        et_izmena_koraka= view.findViewById(R.id.et_popup_edit_korak);
        et_izmena_koraka.setText(k.getTekst());
        btn_cancel = view.findViewById(R.id.btn_popup_korak_otkazi);
        btn_save = view.findViewById(R.id.btn_popup_korak_sacuvaj);
        dialogbuilder.setView(view);
        dialog = dialogbuilder.create();
        dialog.show();
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is accepted here, unlike in the fragment's add button.
                k.setTekst(et_izmena_koraka.getText().toString());
                holder.tekst_koraka.setText(k.getTekst());
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
