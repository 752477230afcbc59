/*
 * Lists a recipe's ingredients with their name and amount. Each row's button posts that
 * ingredient's id to the server's shopping-list endpoint, sending the bearer token stored in the
 * "KorisniciDB" shared preferences. A short toast appears only when the request succeeds.
 */
package com.lorsavel.lorsavel_v2.ui.ceo_recept;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.R;
import com.lorsavel.lorsavel_v2.Sastojak;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SastojakAdapter extends RecyclerView.Adapter<SastojakAdapter.SastojakAdapterViewHolder> {

    ArrayList<Sastojak> sastojci;
    Context context;


    /**
     * As in the other adapters, the null field makes addAll throw, and the catch stores the given
     * list, so this adapter shares its list with CeoReceptFragment. Unlike the others, no stack
     * trace is printed here.
     */
    public SastojakAdapter(Context context, ArrayList<Sastojak> sastojci) {
        try {
            this.sastojci.addAll(sastojci);
        } catch (Exception E){
            this.sastojci = sastojci;
        }
        this.context = context;
    }


    @NonNull
    @Override
    public SastojakAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sastojak_rv_item, parent, false);
        return new SastojakAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SastojakAdapterViewHolder holder, int position) {
        Sastojak sastojak = sastojci.get(position);
        holder.tv_sastojak_naziv.setText(sastojak.getNaziv());
        holder.tv_kolicina.setText(sastojak.getKolicina());

        // The listener is set again on every bind, so a recycled row posts the ingredient it
        // currently shows.
        holder.ib_dodaj_lista_kup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dodaj_u_lista_kupovina(sastojak);

            }
        });


    }

    @Override
    public int getItemCount() {
        return sastojci.size();
    }

    public class SastojakAdapterViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layout_sastojak;
        TextView tv_sastojak_naziv, tv_kolicina;
        ImageButton ib_dodaj_lista_kup;


        public SastojakAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            layout_sastojak = itemView.findViewById(R.id.cl_sastojak_item2);
            tv_sastojak_naziv = itemView.findViewById(R.id.tv_sastojak_naziv);
            tv_kolicina = itemView.findViewById(R.id.tv_kolicina);
            ib_dodaj_lista_kup = itemView.findViewById(R.id.ib_dodaj_lista_kup);
        }
    }

    /**
     * Builds a new client on each tap, using 80 as the plain port and 443 as the secure port. It
     * reads the saved token, which is an empty string when none is stored, and posts with no body
     * to server_url followed by /spisak/dodaj/ and the ingredient id, so id 7 gives
     * .../spisak/dodaj/7.
     */
    private void dodaj_u_lista_kupovina(Sastojak sastojak){

        //Backend
        AsyncHttpClient client = new AsyncHttpClient(80, 443);

        SharedPreferences korisniciStorage = context.getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);
        String token = korisniciStorage.getString("Token", "");

        client.setAuthenticationPreemptive(true);
        client.addHeader("Authorization", "Bearer " + token);

        String url = context.getString(R.string.server_url) + "/spisak/dodaj/" + sastojak.getId();

        client.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Toast.makeText(context, "Dodato u listu za kupovinu", Toast.LENGTH_SHORT).show();
            }

            // A failed request shows nothing to the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
