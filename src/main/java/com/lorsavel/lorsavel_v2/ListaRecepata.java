/*
 * Fetches recipe lists from a server over HTTP and shows them in a RecyclerView. Each instance
 * sends its bearer token with every request and keeps one list of Recept. Both loading methods
 * clear that list, fill it from a JSON array response and pass it to a new ReceptAdapter through
 * upisiRecepte. ucitaj_sve fetches a caller-chosen path under /recepti, while
 * pretraga_po_sastojcima sends a JSON search body to /recepti/pretraga. For each recipe both read
 * its ingredients and steps before its own fields, and the list is only complete once the response
 * callback has run.
 */
package com.lorsavel.lorsavel_v2;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaRecepata {

    /**
     * Kept only for reference; the header sent on requests is built from it once, in the
     * constructor, so reassigning this field later changes nothing that goes over the wire.
     */
    String token;
    /**
     * Shared by both loaders and handed to the adapter; every response appends to this same list,
     * so one load should finish before another starts.
     */
    ArrayList<Recept> recepti;
    AsyncHttpClient client ;

    public ListaRecepata(String token) {
        this.token = token;
        recepti = new ArrayList<Recept>();
        // The arguments turn off the library's NoHttpResponseException workaround and use the
        // standard ports, 80 for http and 443 for https.
        client = new AsyncHttpClient(false,80,443);
        // Preemptive mode plus the fixed header below means each request carries "Authorization:
        // Bearer <token>" from the start rather than after a challenge.
        client.setAuthenticationPreemptive(true);
        client.addHeader("Authorization", "Bearer " +token);
    }


    /**
     * deo_url is appended right after "/recepti", so it should start with a slash or be empty; it
     * also picks the fragment id used by the adapter.
     */
    public void ucitaj_sve(final RecyclerView rv_recepti, final Context ct, final String deo_url){
        // Cleared before the request leaves, so until the response is parsed getRecepti returns an
        // empty list, and it stays empty if the request fails.
        recepti.clear();
        // For example, a deo_url of "/omiljeni" requests server_url followed by
        // "/recepti/omiljeni", and an empty deo_url requests the full "/recepti" collection.
        client.get(ct.getString(R.string.server_url) + "/recepti" + deo_url ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                JSONArray reci = new JSONArray();
                JSONArray rec_sastojci = new JSONArray(); //svi sastojci
                JSONArray rec_koraci = new JSONArray();
                Log.i("url ", ct.getString(R.string.server_url) + "/recepti" + deo_url);

                ArrayList<Sastojak> rec_sas = new ArrayList<>();
                ArrayList<Korak> rec_sko = new ArrayList<>();

                try {
                    // Decodes the bytes with the platform default charset; the response must be a
                    // top-level JSON array or the JSONArray constructor throws and the outer catch
                    // only logs it.
                    String recepti_json = new String(response);
                    reci = new JSONArray(recepti_json);
                    for(int i = 0;i<reci.length();i++) {
                        Log.i("rec", "############ doso do recept1");
                        JSONObject rec_json = reci.getJSONObject(i);
                        Log.i("rec", "############ doso do recept2");
                        rec_sas.clear();

                        // If "sastojci" is missing or an entry lacks a field, the exception is
                        // caught here and the recipe is still built with whatever ingredients were
                        // read before the error.
                        try {
                            Log.i("rec", "############ doso do recept sastojci try");
                            rec_sastojci = rec_json.getJSONArray("sastojci");
                            Log.i("rec", "############ doso do recept sastojci try pre petlje");
                            for (int a = 0; a < rec_sastojci.length(); a++) {
                                JSONObject sas = rec_sastojci.getJSONObject(a);
                                Log.i("rec", "############ doso do recept petlja1");
                                int sas_id = sas.getInt("id_sastojka");
                                String sas_naziv = sas.getString("naziv");
                                String sas_kol = sas.getString("kolicina");

                                Sastojak sastojak = new Sastojak(sas_id, sas_naziv, sas_kol);
                                rec_sas.add(sastojak);
                            }
                            Log.i("svirecepti_try sastojci", "#####" + rec_sas.toString());
                        } catch (JSONException e) {
                            Log.i("rec", "############ doso do greska za sastojke");
                            e.printStackTrace();
                        }

                        Log.i("rec", "############ doso do recept3");
                        // Steps are handled the same way: a missing "koraci" array or a bad step
                        // entry is logged and the recipe is built with the steps read so far.
                        try {
                            rec_koraci = rec_json.getJSONArray("koraci");
                                rec_sko.clear();
                                for (int a = 0; a < rec_koraci.length(); a++) {
                                    JSONObject kor = rec_koraci.getJSONObject(a);


                                    int kor_id = kor.getInt("id_koraka");
                                    int kor_ind = kor.getInt("ind");
                                    int kor_idrec = kor.getInt("id_recepta");
                                    String kor_tekst = kor.getString("tekst");
                                    String kor_slika = kor.getString("slika");

                                    Korak korak = new Korak(kor_id, kor_ind, kor_idrec, kor_tekst, kor_slika);
                                    rec_sko.add(korak);
                                }
                                Log.i("svirecepti_try koraci", "#####" + rec_sko.toString());
                        } catch (JSONException e) {
                            Log.i("rec", "############ doso do greska u koracima");
                            e.printStackTrace();
                        }


                        Log.i("rec", "############ doso do recept da napravi");
                        // The first attempt reads every field including "slika"; any missing or
                        // mistyped field throws and sends control to the fallback below.
                        try {
                            Log.i("rec", "############ doso try" + rec_json);
                            int rec_id = rec_json.getInt("id_recepta");
                            String rec_naziv = rec_json.getString("naziv");
                            String rec_datum = rec_json.getString("datum_kreiranja");
                            String rec_opis = rec_json.getString("opis");
                            String rec_autor = rec_json.getString("autor");
                            String rec_slika = rec_json.getString("slika");
                            int rec_svidjanja = rec_json.getInt("svidjanja");
                            String rec_lajkovan = rec_json.getString("lajkovan");

                            Recept recept = new Recept(rec_id, rec_naziv, rec_datum, rec_opis, rec_autor, rec_sko, rec_sas, rec_slika, rec_svidjanja, rec_lajkovan);

                            Log.i("rec", "############ doso");

                            recepti.add(recept);

                        } catch (JSONException e) {
                            // recept bez slike
                            Log.i("rec", "############ doso catct " + e);
                            // The fallback repeats the reads without "slika" and passes null for
                            // the image. Only "slika" is left out, so if another field is the one
                            // missing, this read throws again. That exception escapes to the outer
                            // catch, ending the loop, leaving earlier recipes in the list and
                            // skipping upisiRecepte.
                            int rec_id = rec_json.getInt("id_recepta");
                            String rec_naziv = rec_json.getString("naziv");
                            String rec_datum = rec_json.getString("datum_kreiranja");
                            String rec_opis = rec_json.getString("opis");
                            String rec_autor = rec_json.getString("autor");
                            int rec_svidjanja = rec_json.getInt("svidjanja");
                            String rec_lajkovan = rec_json.getString("lajkovan");

                            Recept recept = new Recept(rec_id, rec_naziv, rec_datum, rec_opis, rec_autor, rec_sko, rec_sas, null, rec_svidjanja, rec_lajkovan);

                            Log.i("rec", "############ doso");

                            recepti.add(recept);
                        }
                    }
                    Log.i("ucitani r sastojci", "#####" +rec_sas.toString());
                    // Worked cases: "/omiljeni" and "/moji" both map to frag_moji_veliki, while
                    // any other value, such as "", keeps frag_svi_recepti.
                    int fragment_id = R.id.frag_svi_recepti;
                    if("/omiljeni".equals(deo_url))
                        fragment_id = R.id.frag_moji_veliki;
                    else if("/moji".equals(deo_url))
                        fragment_id =  R.id.frag_moji_veliki;
                    // Runs only when the whole array parsed without an uncaught exception; the
                    // adapter receives the fragment id along with the filled list.
                    upisiRecepte(rv_recepti,ct,fragment_id);
                } catch (ParseException e) {
                    Log.i("rec", "############## greska");
                    Log.i("rec", "############ greska" + e);
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.i("rec", "############## greska");
                    Log.i("rec", "############ greska" + e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("fail", "############ greska"+error);
            }
        });
    }

    /**
     * The json object is sent as the request body; results replace the list and are always shown
     * with receptifragment, whatever the search contained.
     */
    public void pretraga_po_sastojcima(final RecyclerView rv_recepti, final Context ct, JSONObject json){

        recepti.clear();
        // If building the entity throws UnsupportedEncodingException, body stays null and the
        // search goes out with no body.
        StringEntity body = null;
        Log.i("sas jsonobj", "#############" +json.toString());
        try {
            body = new StringEntity(json.toString());
            Log.i("bodySE", "#############" +body);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sends a GET that carries a request entity declared as UTF-8 JSON. The null first
        // argument means the request is not tied to a Context, so it cannot be cancelled by
        // context.
        client.get(null,ct.getString(R.string.server_url) + "/recepti/pretraga",body,"application/json;charset=utf-8",new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                // From here the parsing matches ucitaj_sve: ingredients and steps are read first,
                // then the recipe with a fallback that drops "slika", and any exception escaping
                // the loop skips the view update.
                JSONArray reci = new JSONArray();
                JSONArray rec_sastojci = new JSONArray(); //svi sastojci
                JSONArray rec_koraci = new JSONArray();


                ArrayList<Sastojak> rec_sas = new ArrayList<>();
                ArrayList<Korak> rec_sko = new ArrayList<>();

                try {
                    String recepti_json = new String(response);
                    reci = new JSONArray(recepti_json);
                    for(int i = 0;i<reci.length();i++) {
                        Log.i("rec", "############ doso do recept1");
                        JSONObject rec_json = reci.getJSONObject(i);
                        Log.i("rec", "############ doso do recept2");
                        rec_sas.clear();

                        try {
                            Log.i("rec", "############ doso do recept sastojci try");
                            rec_sastojci = rec_json.getJSONArray("sastojci");
                            Log.i("rec", "############ doso do recept sastojci try pre petlje");
                            for (int a = 0; a < rec_sastojci.length(); a++) {
                                JSONObject sas = rec_sastojci.getJSONObject(a);
                                Log.i("rec", "############ doso do recept petlja1");
                                int sas_id = sas.getInt("id_sastojka");
                                String sas_naziv = sas.getString("naziv");
                                String sas_kol = sas.getString("kolicina");

                                Sastojak sastojak = new Sastojak(sas_id, sas_naziv, sas_kol);
                                rec_sas.add(sastojak);
                            }
                            Log.i("svirecepti_try sastojci", "#####" + rec_sas.toString());
                        } catch (JSONException e) {
                            Log.i("rec", "############ doso do greska za sastojke");
                            e.printStackTrace();
                        }

                        Log.i("rec", "############ doso do recept3");
                        try {
                            rec_koraci = rec_json.getJSONArray("koraci");
                            rec_sko.clear();
                            for (int a = 0; a < rec_koraci.length(); a++) {
                                JSONObject kor = rec_koraci.getJSONObject(a);


                                int kor_id = kor.getInt("id_koraka");
                                int kor_ind = kor.getInt("ind");
                                int kor_idrec = kor.getInt("id_recepta");
                                String kor_tekst = kor.getString("tekst");
                                String kor_slika = kor.getString("slika");

                                Korak korak = new Korak(kor_id, kor_ind, kor_idrec, kor_tekst, kor_slika);
                                rec_sko.add(korak);
                            }
                            Log.i("svirecepti_try koraci", "#####" + rec_sko.toString());
                        } catch (JSONException e) {
                            Log.i("rec", "############ doso do greska u koracima");
                            e.printStackTrace();
                        }

                        Log.i("rec", "############ doso do recept da napravi");
                        try {
                            Log.i("rec", "############ doso try" + rec_json);
                            int rec_id = rec_json.getInt("id_recepta");
                            String rec_naziv = rec_json.getString("naziv");
                            String rec_datum = rec_json.getString("datum_kreiranja");
                            String rec_opis = rec_json.getString("opis");
                            String rec_autor = rec_json.getString("autor");
                            String rec_slika = rec_json.getString("slika");
                            int rec_svidjanja = rec_json.getInt("svidjanja");
                            String rec_lajkovan = rec_json.getString("lajkovan");

                            Recept recept = new Recept(rec_id, rec_naziv, rec_datum, rec_opis, rec_autor, rec_sko, rec_sas, rec_slika, rec_svidjanja, rec_lajkovan);

                            Log.i("pretraga_po_sas autor", "############ " + rec_json.getString("autor"));
                            recepti.add(recept);

                        } catch (JSONException e) {
                            // recept bez slike
                            Log.i("rec", "############ doso catct " + e);
                            int rec_id = rec_json.getInt("id_recepta");
                            String rec_naziv = rec_json.getString("naziv");
                            String rec_datum = rec_json.getString("datum_kreiranja");
                            String rec_opis = rec_json.getString("opis");
                            String rec_autor = rec_json.getString("autor");
                            int rec_svidjanja = rec_json.getInt("svidjanja");
                            String rec_lajkovan = rec_json.getString("lajkovan");

                            Recept recept = new Recept(rec_id, rec_naziv, rec_datum, rec_opis, rec_autor, rec_sko, rec_sas, null, rec_svidjanja, rec_lajkovan);

                            Log.i("pretraga_po_sas autor", "############ " + rec_json.getString("autor"));

                            recepti.add(recept);
                        }
                    }
                    Log.i("ucitani r sastojci", "#####" +rec_sas.toString());
                    // Unlike ucitaj_sve, the fragment id here is fixed and does not depend on any
                    // argument.
                    int fragment_id = R.id.receptifragment;

                    upisiRecepte(rv_recepti,ct,fragment_id);
                } catch (ParseException e) {
                    Log.i("rec", "############## greska");
                    Log.i("rec", "############ greska" + e);
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.i("rec", "############## greska");
                    Log.i("rec", "############ greska" + e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("fail", "############ greska"+error);
            }
        });
    }

    /**
     * Installs a new adapter and a new vertical LinearLayoutManager on each call, replacing
     * whatever the RecyclerView had; since it touches a view, it is meant to run on the UI thread
     * that handles the response callbacks.
     */
    public void upisiRecepte(RecyclerView rv_recepti, Context ct,int fragment_id){
        rv_recepti.setAdapter(new ReceptAdapter(ct,fragment_id,  recepti));
        rv_recepti.setLayoutManager(new LinearLayoutManager(ct));
        Log.i("adapter", "############# ubacio u adapter");
    }

    /**
     * Returns the field itself, not a copy, so callers see later loads and any changes they make
     * alter the list the adapter was given.
     */
    public ArrayList<Recept> getRecepti() {
        return recepti;
    }

    /**
     * Replaces the reference; a later load clears and fills this new list, and it reaches the
     * screen only on the next call to upisiRecepte.
     */
    public void setRecepti(ArrayList<Recept> recepti) {
        this.recepti = recepti;
    }
}
