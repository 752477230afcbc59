/*
 * Shows the user's shopping list. Creating the view sets the toolbar title and starts an
 * asynchronous GET of "/spisak" with the saved bearer token. When the reply succeeds, each JSON
 * object becomes a Sastojak with an empty quantity. The list then goes to SastojakDodajAdapter in
 * shopping-list mode, so removing a row there also deletes it on the server. A text view appears
 * when the fetched list is empty.
 */
package com.lorsavel.lorsavel_v2.ui.lista_kupovina;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.BaseFragment;
import com.lorsavel.lorsavel_v2.MainActivity;
import com.lorsavel.lorsavel_v2.R;
import com.lorsavel.lorsavel_v2.Sastojak;
import com.lorsavel.lorsavel_v2.ui.dodaj_recept.SastojakDodajAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaKupovinaFragment extends BaseFragment {

    private ListaKupovinaViewModel lista_kupovinaViewModel;
    RecyclerView rv_lista_kupovina;

    TextView tv_prazna;

    /**
     * Filled by the GET callback and then handed to the adapter, which keeps this same object, so
     * the adapter's removals shrink this list too.
     */
    ArrayList<Sastojak> lista_kupovina_sastojci;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        MainActivity.toolbar.setTitle(R.string.menu_lista_za_kupovinu);

        View root = inflater.inflate(R.layout.fragment_lista_kupovina, container, false);
        rv_lista_kupovina = root.findViewById(R.id.rv_lista_kupovina);

        tv_prazna = root.findViewById(R.id.tv_prazna_lista_kup);
        
        // Returns before any data arrives; the RecyclerView gets its adapter and layout manager
        // only in upisiSastojke, after a successful reply.
        uzmi_sastojke();
        
        return root;
    }

    private void uzmi_sastojke()
    {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // uzimanje tokena iz SP
        SharedPreferences sp = this.getContext().getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);
        String token = sp.getString("Token", "");

        client.setAuthenticationPreemptive(true);
        client.addHeader("Authorization", "Bearer " + token);


        // Created before the request starts so the callback adds to a fresh list on each load.
        lista_kupovina_sastojci = new ArrayList<Sastojak>();

        client.get(getString(R.string.server_url) + "/spisak", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {

                JSONArray jl_sastojci= new JSONArray();
                try
                {
                    // Expects a JSON array of objects, each with "id_sastojka" and "naziv"; an
                    // array with two such objects yields two Sastojak entries in the same order.
                    jl_sastojci = new JSONArray(new String(responseBody));

                    for (int i = 0; i < jl_sastojci.length(); i++)
                    {

                        JSONObject jo = jl_sastojci.getJSONObject(i);
                        Sastojak sastojak = new Sastojak(jo.getString("id_sastojka"), jo.getString("naziv"));
                        // Shopping-list entries carry no quantity, so an empty string leaves the
                        // row's quantity text blank.
                        sastojak.setKolicina("");
                        lista_kupovina_sastojci.add(sastojak);
                    }

                } catch (JSONException e)
                {
                    // On a parse error the entries read before it stay in the list, and the
                    // adapter below is still built from them.
                    Log.i("_S_", "############## greska" );
                    e.printStackTrace();
                }

                // Runs after a JSONException as well, so any successful reply sets an adapter.
                upisiSastojke(lista_kupovina_sastojci);
            }



            // A failed request sets no adapter, and tv_prazna keeps whatever visibility the layout
            // gives it.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Works on the field lista_kupovina_sastojci; the only caller passes that same list.
     */
    private void upisiSastojke(ArrayList<Sastojak> sastojci){


        if(lista_kupovina_sastojci.isEmpty())
        {
            tv_prazna.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the text view's space in the layout, unlike GONE.
            tv_prazna.setVisibility(View.INVISIBLE);
        }

        // true selects the adapter's branch that also deletes a removed ingredient on the server.
        SastojakDodajAdapter adapter = new SastojakDodajAdapter(getContext(), lista_kupovina_sastojci, true);

        rv_lista_kupovina.setAdapter(adapter);
        rv_lista_kupovina.setLayoutManager(new LinearLayoutManager(getContext()));

    }


    @Override
    public boolean onBackPressed() {

        // Puts the home title back on the shared toolbar and returns true in every case.
        MainActivity.toolbar.setTitle("Pocetna");

        return true;
    }

}
