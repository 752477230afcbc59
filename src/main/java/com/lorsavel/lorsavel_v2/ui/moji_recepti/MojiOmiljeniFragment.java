/*
 * Second page of the "my recipes" pager, listing favourite recipes under the "/omiljeni" path.
 * Creating the view reads the saved token, gives it to a new ListaRecepata, and calls ucitaj_sve
 * with this page's RecyclerView, the context and "/omiljeni". It differs from the first page only
 * in layout, RecyclerView id and path.
 */
package com.lorsavel.lorsavel_v2.ui.moji_recepti;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.ListaRecepata;
import com.lorsavel.lorsavel_v2.R;

public class MojiOmiljeniFragment  extends Fragment {

    ListaRecepata listaRecepata;


    RecyclerView rv_moji_omiljeni;
    /**
     * Kept public and argument-free so the fragment manager can recreate this page.
     */
    public MojiOmiljeniFragment(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_moji_omiljeni, container, false);
        rv_moji_omiljeni = view.findViewById(R.id.rv_moji_omiljeni);

        // uzimanje stringa iz sp file-a

        SharedPreferences sp = this.getContext().getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);
        String Token = sp.getString("Token", "");

        // Each view creation builds a new ListaRecepata, so the favourites load again whenever the
        // view is recreated.
        listaRecepata = new ListaRecepata(Token);
        listaRecepata.ucitaj_sve(rv_moji_omiljeni, this.getContext(), "/omiljeni");

        // Logged right after ucitaj_sve returns, so the list shown is whatever getRecepti holds at
        // that point.
        Log.i("omilj", "############### zavrsio omiljene");

        Log.i("omilj", "############### zavrsio omiljene " + listaRecepata.getRecepti()    );

        return view;
    }
}
