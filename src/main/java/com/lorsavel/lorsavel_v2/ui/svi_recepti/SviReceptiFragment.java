/*
 * Lists every recipe. onCreateView reads the stored token, builds a ListaRecepata and asks it to
 * load all recipes into the RecyclerView. onViewStateRestored runs later in the same lifecycle and
 * asks that same instance to write the recipes into the view again.
 */
package com.lorsavel.lorsavel_v2.ui.svi_recepti;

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
import com.lorsavel.lorsavel_v2.MainActivity;
import com.lorsavel.lorsavel_v2.R;
import com.lorsavel.lorsavel_v2.Recept;

import java.util.ArrayList;

public class SviReceptiFragment extends Fragment {
    private RecyclerView rv_recepti;
    private ListaRecepata listaRecepata;
    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    public static ArrayList<Recept> rec = null;

    public ListaRecepata getListaRecepata() {
        return listaRecepata;
    }

    /**
     * An instance set here before onCreateView is replaced there by a new one.
     */
    public void setListaRecepata(ListaRecepata listaRecepata) {
        this.listaRecepata = listaRecepata;
    }

    /**
     * Called after onCreateView, so rv_recepti and listaRecepata are set; it runs on each view
     * recreation, refreshing the list with the frag_svi_recepti id.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        listaRecepata.upisiRecepte(rv_recepti, getContext(), R.id.frag_svi_recepti);

        Log.i("svi_recept_on_resume", "##############" + listaRecepata.getRecepti().toString());
    }

    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        MainActivity.toolbar.setTitle(R.string.menu_svi_recepti);
        View root = inflater.inflate(R.layout.fragment_svi_recepti, container, false);
        rv_recepti = root.findViewById(R.id.rv_svi_recepti);
        // Same preferences file and key as the filtered recipe screen; an empty token is used if
        // none is stored.
        SharedPreferences korisnik = getContext().getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);
        String jwt_token = korisnik.getString("Token", "");
        listaRecepata = new ListaRecepata(jwt_token);

        listaRecepata.ucitaj_sve(rv_recepti, getContext(), "");

        Log.i("recepti klasa", "##############" + listaRecepata.getRecepti().toString());

        return root;
    }
}
