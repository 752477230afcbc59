/*
 * Shows ingredients as RecyclerView rows with a name, a quantity and a remove button. The adapter
 * works directly on the list it is given, so a remove click deletes the ingredient from that list
 * and tells the RecyclerView which rows moved. When the adapter is built for the shopping list,
 * the click also posts a delete request for that ingredient, authorised with the token saved in
 * the "KorisniciDB" preferences. The reply to that request is not used.
 */
package com.lorsavel.lorsavel_v2.ui.dodaj_recept;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.R;
import com.lorsavel.lorsavel_v2.Sastojak;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SastojakDodajAdapter extends RecyclerView.Adapter<SastojakDodajAdapter.SastojakDodajAdapterViewHolder>  {

    /**
     * After the constructor this is the caller's own list object, so removals made here also
     * shrink the caller's list.
     */
    ArrayList<Sastojak> sastojci;
    Context context;
    /**
     * When true, removing a row also deletes the ingredient on the server; when false the removal
     * only changes the list.
     */
    boolean u_lista_kupovina;

    public SastojakDodajAdapter(Context context, ArrayList<Sastojak> sastojci, boolean u_lista_kupovina)
    {
        // sastojci is still null here, so the catch branch keeps the caller's list
        try
        {
            this.sastojci.addAll(sastojci);
        }
        catch (Exception ex)
        {
            this.sastojci = sastojci;
        }
        this.context = context;
        this.u_lista_kupovina = u_lista_kupovina;
    }



    public class SastojakDodajAdapterViewHolder extends  RecyclerView.ViewHolder
    {

        ConstraintLayout layout_sastojak;
        TextView tv_sastojak_naziv;
        TextView tv_kolicina;
        ImageButton ib_ukloni;

        /**
         * Looks up the row's views once per holder, so binding only sets text and the click
         * listener.
         */
        public SastojakDodajAdapterViewHolder(@NonNull View itemView)
        {
            super(itemView);

            layout_sastojak = itemView.findViewById(R.id.cl_u_dodaj_korak_item2);
            tv_sastojak_naziv = itemView.findViewById(R.id.tv_u_dodaj_sastojak_naziv);
            tv_kolicina = itemView.findViewById(R.id.tv_u_dodaj_kolicina);

            ib_ukloni = itemView.findViewById(R.id.ib_ukloni_sastojak);


        }
    }

    @NonNull
    @Override
    public SastojakDodajAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the layout's size parameters apply.
        View view = LayoutInflater.from(context).inflate(R.layout.dodaj_sastojak_item, parent, false);
        return new SastojakDodajAdapter.SastojakDodajAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SastojakDodajAdapterViewHolder holder, int position) {
        final Sastojak sastojak = sastojci.get(position);
        holder.tv_sastojak_naziv.setText(sastojak.getNaziv());
        // The shopping-list screen sets every quantity to "", so this text is blank there.
        holder.tv_kolicina.setText(sastojak.getKolicina());


        // A new listener is set on every bind because holders are reused; it replaces the previous
        // one, so the click acts on the ingredient bound now.
        holder.ib_ukloni.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The item is removed from the list before the notifications so the counts they
                // trigger match the new size; the range call rebinds the following rows so their
                // listeners capture updated positions. Example: with 3 items, clicking position 0
                // leaves 2, and notifyItemRangeChanged(0, 2) rebinds the two former rows 1 and 2
                // as 0 and 1.
                sastojci.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, sastojci.size());

                if(u_lista_kupovina)
                {
                    // Uses the Sastojak captured at bind time, so the delete targets the
                    // ingredient that was shown in the clicked row.
                    obrisi_iz_baze(sastojak);
                }
            }
        });

        
    }

    @Override
    public int getItemCount() {
        // Reads the shared list, so the count drops as rows are removed.
        return sastojci.size();
    }


    private void obrisi_iz_baze(Sastojak sastojak)
    {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // uzimanje tokena iz SP
        SharedPreferences sp = context.getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);
        // Same token lookup as the screens use; the value goes into a Bearer Authorization header
        // on this client's request.
        String token = sp.getString("Token", "");

        client.setAuthenticationPreemptive(true);
        client.addHeader("Authorization", "Bearer " + token);

        // The URL is the server_url resource plus "/spisak/obrisi/" plus the ingredient id; for id
        // "7" it ends in "/spisak/obrisi/7". Neither handler touches the list, because the row was
        // already removed locally.
        client.post(context.getString(R.string.server_url) + "/spisak/obrisi/" + sastojak.getId(), new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
