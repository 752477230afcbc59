/*
 * Home screen that keeps its five navigation buttons disabled until the server's ingredient list
 * downloads, then enables them and opens the chosen screen inside itself. onCreateView finds the
 * buttons, creates the public static name-to-id map, disables every button and starts
 * uzmiSastojke. The download fills that map and the static list. A failed request disables the
 * buttons again and schedules another uzmiSastojke after delay milliseconds, doubling delay each
 * time. Each button hands a fragment and a drawer item id to idi_na_fragment.
 */
package com.lorsavel.lorsavel_v2.ui.pocetna;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsavel.lorsavel_v2.BaseFragment;
import com.lorsavel.lorsavel_v2.MainActivity;
import com.lorsavel.lorsavel_v2.R;
import com.lorsavel.lorsavel_v2.Sastojak;
import com.lorsavel.lorsavel_v2.ui.dodaj_recept.DodajReceptFragment;
import com.lorsavel.lorsavel_v2.ui.lista_kupovina.ListaKupovinaFragment;
import com.lorsavel.lorsavel_v2.ui.moji_recepti.MojiReceptiFragment;
import com.lorsavel.lorsavel_v2.ui.pretraga.PretragaFragment;
import com.lorsavel.lorsavel_v2.ui.svi_recepti.SviReceptiFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PocetnaFragment extends BaseFragment {
    /**
     * Maps ingredient name to id. A repeated name keeps the id of its last entry in the response.
     * It is created in onCreateView, not per request, so a retry adds to the same map.
     */
    public static HashMap<String, Integer> mapaSastojak;
    /**
     * Ingredients in response order. It is replaced with an empty list at the start of every
     * request, retries included.
     */
    public static ArrayList<Sastojak> sastojakArrayList;
    Button btn_dodaj_recept, btn_lista_kupovina, btn_moji_recepti, btn_potrazi, btn_svi_recepti;
    /**
     * Milliseconds to wait before the next retry. It also records whether any request has failed:
     * it stays 5000 until the first failure and doubles after each one.
     */
    int delay = 5000;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.toolbar.setTitle(R.string.menu_pocetna);

        View root = inflater.inflate(R.layout.fragment_pocetna, container, false);
        btn_dodaj_recept = root.findViewById(R.id.btn_poc_dodaj_recept);
        btn_lista_kupovina = root.findViewById(R.id.btn_poc_lista_kup);
        btn_moji_recepti = root.findViewById(R.id.btn_poc_moji_recepti);
        btn_potrazi = root.findViewById(R.id.btn_poc_pretrazi);
        btn_svi_recepti = root.findViewById(R.id.btn_poc_svi_recepti);
        mapaSastojak = new HashMap<String, Integer>();
        // Navigation stays off until the ingredient list arrives and onSuccess turns it on.
        btn_potrazi.setEnabled(false);
        btn_lista_kupovina.setEnabled(false);
        btn_dodaj_recept.setEnabled(false);
        btn_moji_recepti.setEnabled(false);
        btn_svi_recepti.setEnabled(false);
        uzmiSastojke();

        btn_svi_recepti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idi_na_fragment(new SviReceptiFragment(), R.id.nav_svi_recepti);
            }
        });

        btn_potrazi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idi_na_fragment(new PretragaFragment(), R.id.nav_pretrazi);
            }
        });

        btn_moji_recepti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idi_na_fragment(new MojiReceptiFragment(), R.id.nav_moji_recepti);
            }
        });

        btn_lista_kupovina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idi_na_fragment(new ListaKupovinaFragment(), R.id.nav_lista_za_kupovinu);
            }
        });

        btn_dodaj_recept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idi_na_fragment(new DodajReceptFragment(), R.id.nav_dodaj_recept);
            }
        });
        return root;
    }

    /**
     * Adds a new fragment of the given class over this screen, in its own child container; only
     * the instance's class is used. The transaction goes on the back stack so Back removes it, and
     * the matching drawer item is then marked as checked.
     */
    private void idi_na_fragment(Fragment fragment, int menu_id) {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.pocetna_fragment, fragment.getClass(), null);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        MainActivity.navigationView.setCheckedItem(menu_id);
    }

    private void uzmiSastojke() {

        // Plain HTTP on port 80 and HTTPS on port 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        sastojakArrayList = new ArrayList<>();

        String url = getString(R.string.server_url) + "/sastojci";

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A home screen that is gone (after a rotation, say) has no context for the toast.
                if (!isAdded()) {
                    return;
                }
                btn_potrazi.setEnabled(true);
                btn_lista_kupovina.setEnabled(true);
                btn_dodaj_recept.setEnabled(true);
                btn_moji_recepti.setEnabled(true);
                btn_svi_recepti.setEnabled(true);

                // Only a success that follows at least one failure announces the connection,
                // because any failure has already doubled delay past 5000.
                if (delay > 5000) {
                    Toast.makeText(getContext(), "Veza sa serverom je uspostavljena", Toast.LENGTH_LONG).show();
                }

                JSONArray jsonArray = new JSONArray();

                try {
                    // If parsing stops partway, entries read before the bad one stay in the map
                    // and list, and the buttons stay enabled.
                    jsonArray = new JSONArray(new String(responseBody));
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject sastojak_json = jsonArray.getJSONObject(i);

                        Sastojak sas = new Sastojak(sastojak_json.getString("id_sastojka"), sastojak_json.getString("naziv"));

                        mapaSastojak.put(sas.getNaziv(), sas.getId());

                        // Index i equals the current size here, because the list was emptied when
                        // this request started, so this appends in response order.
                        sastojakArrayList.add(i, sas);
                    }
                    Log.i("poc f", "############ " + sastojakArrayList.toString());
                } catch (JSONException e) {
                    Log.i("_S_", "############## greska");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("error", "############ ne mogu sastojke da nadjem" + statusCode);
                if (!isAdded()) {
                    return;
                }
                // Only the first failure shows this toast; later ones find delay already doubled.
                if (delay == 5000) {
                    Toast.makeText(getContext(), "Veza sa serverom nije uspostavljena", Toast.LENGTH_LONG).show();
                }
                btn_potrazi.setEnabled(false);
                btn_lista_kupovina.setEnabled(false);
                btn_dodaj_recept.setEnabled(false);
                btn_moji_recepti.setEnabled(false);
                btn_svi_recepti.setEnabled(false);

                // Failures at 5000, 10000, 20000, 40000 and 80000 each schedule a retry. The sixth
                // failure, at 160000, ends the cycle, so there are at most six requests.
                if (delay > 100000) {
                    return;
                }

                // retry with a doubling delay
                final Handler handler = new Handler();
                // The no-argument Handler posts to the looper of the thread running this failure
                // callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry is for this home screen only while it is still shown.
                        if (isAdded()) {
                            uzmiSastojke();
                        }
                    }
                }, delay);
                // Doubled after the post, so this retry waits the old value and the next one waits
                // twice as long.
                delay = delay * 2;
            }
        });
    }

    @Override
    public void onResume() {
        // onResume runs after onCreateView, so this literal title replaces the resource title set
        // there each time the screen returns.
        MainActivity.toolbar.setTitle("Početna");
        super.onResume();
    }
}
