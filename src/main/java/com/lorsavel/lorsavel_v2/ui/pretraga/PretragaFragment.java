/*
 * Search screen that downloads every ingredient, lists them as checkboxes the user can narrow by
 * name, and sends the ids of the ticked ones to a recipes screen. uzmiSastojke parses the response
 * into the static sas list and passes it through onDownloadSuccess into the static sastojciS. It
 * then calls upisiSastojke, which builds a NasArrayAdapter over sastojciS and sets it on the list.
 * The order matters: the adapter copies its backup list when built, so sastojciS must already be
 * filled. The query listener and the button do nothing until that adapter exists.
 */
package com.lorsavel.lorsavel_v2.ui.pretraga;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.lorsavel.lorsavel_v2.MainActivity;
import com.lorsavel.lorsavel_v2.R;
import com.lorsavel.lorsavel_v2.Sastojak;
import com.lorsavel.lorsavel_v2.ui.recepti.ReceptiFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PretragaFragment extends Fragment implements PomocAsync {
    private PretragaViewModel pretragaViewModel;
    private JSONObject jsonObject;

    /**
     * Working list of the adapter once it is built; the adapter's filter rewrites it in place.
     */
    public static ArrayList<Sastojak> sastojciS;
    /**
     * Raw parse result of the latest request, replaced when a request starts.
     */
    public static ArrayList<Sastojak> sas;
    /**
     * After a click, this is the adapter's own selection list, not a copy.
     */
    public ArrayList<Sastojak> izabrani_sastojci = new ArrayList<Sastojak>();
    private NasArrayAdapter arrayAdapter;

    private ArrayList<Integer> id_sastojaka;
    private Button btn_nadji_recepte;
    private ListView lv_sastojci;

    private SearchView sv_pretrazi_sastojke;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        MainActivity.toolbar.setTitle(R.string.menu_pretraga);
        pretragaViewModel =
                new ViewModelProvider(this).get(PretragaViewModel.class);
        View root = inflater.inflate(R.layout.fragment_pretrazi, container, false);
        btn_nadji_recepte = root.findViewById(R.id.btn_pretrazi_po_sastojcima);
        lv_sastojci = root.findViewById(R.id.lv_sastojci);
        sv_pretrazi_sastojke = root.findViewById(R.id.sv_pretrazi_sastojke);
        // The typed text narrows the list through the adapter's filter, once the list is here.
        sv_pretrazi_sastojke.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to the SearchView's default handling; typing
                // already filters.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (arrayAdapter != null) {
                    arrayAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
        sastojciS = new ArrayList<Sastojak>();
        uzmiSastojke(this);


        btn_nadji_recepte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // upisiSastojke is the only place that sets this adapter, once the download has
                // finished; until then there is nothing to choose.
                NasArrayAdapter arrayAdapter = (NasArrayAdapter) lv_sastojci.getAdapter();
                if (arrayAdapter == null) {
                    return;
                }
                izabrani_sastojci = arrayAdapter.getIzabrani_sastojci();
                Log.i("size", "############" + izabrani_sastojci.size());
                for (int i = 0; i < izabrani_sastojci.size(); i++) {
                    Log.i("size !", "############" + izabrani_sastojci.get(i).getNaziv());
                }
                // Ids keep tick order. With nothing ticked the list is empty, and the recipes
                // screen still opens.
                id_sastojaka = new ArrayList<>();
                for (int i = 0; i < izabrani_sastojci.size(); i++) {
                    id_sastojaka.add(izabrani_sastojci.get(i).getId());
                }
                gotoRecepti();
            }
        });

        return root;
    }

    /**
     * Opens the recipes screen in the activity's pretrazifragment container, tagged "pretraga",
     * with the ids under the key "id-ovi". It adds rather than replaces, and the back stack entry
     * lets Back remove it.
     */
    private void gotoRecepti() {
        ReceptiFragment receptiFragment = new ReceptiFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("id-ovi", id_sastojaka);

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.pretrazifragment, receptiFragment.getClass(), bundle, "pretraga");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * The callback target is this fragment, passed as PomocAsync.
     */
    private void uzmiSastojke(PomocAsync pomocAsync) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        sas = new ArrayList<>();
        sastojciS = new ArrayList<Sastojak>();
        String url = getString(R.string.server_url) + "/sastojci";

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonArray = new JSONArray(new String(responseBody));
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject sastojak_json = jsonArray.getJSONObject(i);

                        Sastojak sastojak = new Sastojak(sastojak_json.getString("id_sastojka"), sastojak_json.getString("naziv"));
                        sas.add(i, sastojak);

                    }
                } catch (JSONException e) {
                    Log.i("_S_", "############## greska");
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the list shown holds whatever entries were
                // read before the error.
                if (pomocAsync != null) {
                    pomocAsync.onDownloadSuccess(sas);
                }
                // Called after onDownloadSuccess so that sastojciS is filled before the adapter
                // copies it.
                upisiSastojke(sastojciS);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("error", "############ ne mogu sastojke da nadjem" + statusCode);
            }
        });

    }

    private void upisiSastojke(ArrayList<Sastojak> lista_za_upis) {
        // The screen may have been left before the list arrived.
        if (getContext() == null) {
            return;
        }
        arrayAdapter = new NasArrayAdapter(getContext(), lista_za_upis);
        // Each add reaches ArrayAdapter's own store. The rows shown come from lista_za_upis
        // through the adapter's getItem and getCount.
        for (int i = 0; i < lista_za_upis.size(); i++) {
            arrayAdapter.add(lista_za_upis.get(i));
        }
        lv_sastojci.setAdapter(arrayAdapter);
    }

    @Override
    public void onDownloadSuccess(ArrayList<Sastojak> lista_za_upis) {
        // sastojciS is empty here, fresh from uzmiSastojke, so index i in the log is the item just
        // appended.
        for (int i = 0; i < lista_za_upis.size(); i++) {
            sastojciS.add(lista_za_upis.get(i));
            Log.i("_x_", "############## sastojciS funkcija " + sastojciS.get(i).getNaziv());
        }
    }

    /**
     * Asks the server for ingredients matching pretraga, collects them into a fresh sas and shows
     * them through a new adapter over that list.
     */
    private void filtriraj_sastojke(String pretraga) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        sas = new ArrayList<>();

        String url = getString(R.string.server_url) + "/sastojci?pretraga=" + pretraga;

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                JSONArray jsonArray = new JSONArray();

                try {
                    jsonArray = new JSONArray(new String(responseBody));

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject sastojak_json = jsonArray.getJSONObject(i);
                        Sastojak sastojak = new Sastojak(sastojak_json.getString("id_sastojka"), sastojak_json.getString("naziv"));

                        sas.add(i, sastojak);
                    }

                } catch (JSONException e) {
                    Log.i("_S_", "############## greska");
                    e.printStackTrace();
                }

                upisiSastojke(sas);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("error", "############ ne mogu sastojke da nadjem" + statusCode);
            }

        });
    }
}
