/*
 * Recept is a Parcelable recipe model that also talks to the recipe server through
 * AsyncHttpClient. Data reaches it from the server-string constructor or from a Parcel, and leaves
 * as a Parcel or as the JSON body that posalji_recept POSTs. The like and dislike calls POST to
 * the recipe's URL and then call ucitaj_recept, whose GET refreshes broj_lajkova and lajkovan.
 * After a successful save, the insertId in the response becomes id_recepta before any image
 * uploads, because each upload sends that id. The like, dislike and load calls read the bearer
 * token from the "KorisniciDB" preferences under "Token"; posalji_recept takes its token as a
 * parameter.
 */
package com.lorsavel.lorsavel_v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorsavel.lorsavel_v2.ui.moji_recepti.MojiReceptiFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ingredient and step lists are parceled with writeTypedList and readTypedList, so Sastojak
 * and Korak must each be Parcelable and expose a CREATOR.
 */
public class Recept implements Parcelable {
    private int id_recepta;
    private String naziv;
    private Date datum;
    private String opis;
    private String autor;
    /**
     * Both lists start empty so that the constructors and setters can append to them with addAll.
     */
    private ArrayList<Korak> koraci = new ArrayList<>();
    private ArrayList<Sastojak> sastojci = new ArrayList<>();
    private String slika;
    /**
     * The decoded image is held only in memory; writeToParcel does not write it, so a copy rebuilt
     * from a Parcel has it null.
     */
    Bitmap slika_recepta;
    private Uri uri = Uri.EMPTY; // dok recept koristis iz aplikacije ovo bude umsto slike

    /**
     * The like count and flag come from the server constructor and are refreshed by ucitaj_recept;
     * the Parcel round trip does not carry them.
     */
    private int broj_lajkova;
    private boolean lajkovan;

    public Recept() {
    }
    /**
     * datum must match the pattern below exactly, including milliseconds and the literal Z, or a
     * ParseException is thrown before the remaining fields are set.
     */
    public Recept(int id_recepta, String naziv, String datum, String opis, String autor,
                  ArrayList<Korak> koraci, ArrayList<Sastojak> sastojci, String slika, int broj_lajkova,
                  String lajkovan) throws ParseException {
        this.id_recepta = id_recepta;
        this.naziv = naziv;
        // The server's time is in UTC, which the trailing Z says.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.datum = format.parse(datum);
        this.opis = opis;
        this.autor = autor;
        // A null list makes addAll throw a NullPointerException, which is caught here, so the
        // field is left null rather than empty and callers of the getter must allow for that.
        try{
            this.sastojci.addAll(sastojci);
        }catch (Exception e){
            this.sastojci = null;
            e.printStackTrace();

        }
        try{
            this.koraci.addAll(koraci);
        }catch (Exception e){
            this.koraci = null;
            e.printStackTrace();

        }
        this.slika = slika;

        // Only the exact string "true" gives true, so "TRUE" or "1" give false, and a null
        // argument throws a NullPointerException.
        this.lajkovan = lajkovan.equals("true");
        this.broj_lajkova = broj_lajkova;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, naziv, opis, autor,
     * datum as text, the ingredient and step lists, then slika.
     */
    protected Recept(Parcel in) {
        this.id_recepta = in.readInt();
        this.naziv = in.readString();
        this.opis = in.readString();
        this.autor = in.readString();
        try {
            // A parse failure cannot be rethrown from a Parcel constructor, so a fixed fallback
            // date is stored instead.
            this.datum = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(in.readString());
        } catch (ParseException e) {
            this.datum = new Date(2021 - 1900, 1, 12);
            e.printStackTrace();
        }

        // readTypedList fills the lists that were already created by the field initialisers.
        in.readTypedList(sastojci, Sastojak.CREATOR);
        in.readTypedList(koraci, Korak.CREATOR);
        // readValue mirrors writeValue, which can carry a null slika, unlike the writeString calls
        // used for the other text fields.
        this.slika = (String) in.readValue(String.class.getClassLoader());
        Log.i("par", "################" + sastojci.toString());
        Log.i("par", "################" + koraci.toString());
        Log.i("Par", "######### uso da upise sastojke");
    }

    /**
     * Android looks up this static field by name to rebuild Recept objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Recept> CREATOR
            = new Parcelable.Creator<Recept>() {
        public Recept createFromParcel(Parcel in) {
            return new Recept(in);
        }

        public Recept[] newArray(int size) {
            return new Recept[size];
        }
    };

    @Override
    public String toString() {
        return "Recept{" +
                "id_recepta=" + id_recepta +
                ", naziv='" + naziv + '\'' +
                ", datum=" + datum +
                ", opis='" + opis + '\'' +
                ", autor='" + autor + '\'' +
                ", koraci=" + koraci +
                ", sastojci=" + sastojci +
                ", slika=" + slika +
                '}';
    }

    public int getId_recepta() {
        return id_recepta;
    }

    public void setId_recepta(int id_recepta) {
        this.id_recepta = id_recepta;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public ArrayList<Korak> getKoraci() {
        return koraci;
    }

    /**
     * The steps are appended to the current list, not replaced by it. A null argument instead
     * swaps in a new empty list and discards any steps already held.
     */
    public void setKoraci(ArrayList<Korak> koraci) {
        try{
            this.koraci.addAll(koraci);
        }catch (Exception e){
            this.koraci = new ArrayList<>();

        }
    }

    public String getSlika() {
        return slika;
    }

    public void setSlika(String slika) {
        this.slika = slika;
    }

    public ArrayList<Sastojak> getSastojci() {
        return sastojci;
    }


    /**
     * Appends like setKoraci. A null argument resets the ingredients to a new empty list.
     */
    public void setSastojci(ArrayList<Sastojak> sastojci) {
        try{
            this.sastojci.addAll(sastojci);
        }catch (Exception e){
            this.sastojci = new ArrayList<>();

        }
    }

    public Bitmap getSlika_recepta() {
        return slika_recepta;
    }

    public void setSlika_recepta(Bitmap slika_recepta) {
        this.slika_recepta = slika_recepta;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so no content flags are set.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // redosled mora da prati konstruktor Recept(Parcel)
        parcel.writeInt(id_recepta);
        parcel.writeString(naziv);
        Log.i("Sas", "##########" + i);
        parcel.writeString(opis);
        parcel.writeString(autor);
        // The date is written as text in the same pattern that Recept(Parcel) parses back.
        parcel.writeString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(datum));

        parcel.writeTypedList(sastojci);
        Log.i("Sas", "##########" + sastojci);
        parcel.writeTypedList(koraci);
        Log.i("Sas", "##########" + koraci);
        parcel.writeValue(slika);
    }


    /**
     * Sends a like for id_recepta. The local count and flag change only when the follow-up
     * ucitaj_recept request succeeds, and a failed like is silently ignored. A missing token gives
     * the header "Bearer " with nothing after it.
     */
    public void dodaj_u_omiljene(Context context) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        SharedPreferences settings = context.getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);
        String token = settings.getString("Token", "");
        client.setAuthenticationPreemptive(true);
        client.addHeader("Authorization", "Bearer " + token);
        client.post(context.getString(R.string.server_url) + "/recepti/" + this.id_recepta + "/like", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ucitaj_recept(context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public int getBroj_lajkova() {
        return broj_lajkova;
    }

    public void setBroj_lajkova(int broj_lajkova) {
        this.broj_lajkova = broj_lajkova;
    }

    public boolean isLajkovan() {
        return lajkovan;
    }

    public void setLajkovan(boolean lajkovan) {
        this.lajkovan = lajkovan;
    }

    /**
     * Sends a dislike for this recipe; otherwise it works exactly like dodaj_u_omiljene,
     * refreshing through ucitaj_recept on success and ignoring failure.
     */
    public void ne_dodaj_u_omiljene(Context context) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        SharedPreferences settings = context.getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);
        String token = settings.getString("Token", "");
        client.setAuthenticationPreemptive(true);
        client.addHeader("Authorization", "Bearer " + token);
        client.post(context.getString(R.string.server_url) + "/recepti/" + this.id_recepta + "/dislike", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ucitaj_recept(context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * GETs the recipe and overwrites broj_lajkova and lajkovan from the "svidjanja" and "lajkovan"
     * keys. This runs asynchronously, so code that reads the fields right after the call still
     * sees the old values. If "svidjanja" is missing, neither field changes; if only "lajkovan" is
     * missing, the count is already updated but the flag is not.
     */
    public void ucitaj_recept(Context context) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setAuthenticationPreemptive(true);
        SharedPreferences settings = context.getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE);
        String token = settings.getString("Token", "");
        client.addHeader("Authorization", "Bearer " + token);
        client.get(context.getString(R.string.server_url) + "/recepti/" + this.id_recepta, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("url ", context.getString(R.string.server_url) + "/recepti/" + id_recepta);
                    try {
                        JSONObject recept_json = new JSONObject(new String(responseBody));
                        broj_lajkova = recept_json.getInt("svidjanja");
                        lajkovan = recept_json.getString("lajkovan").equals("true");
                    } catch (JSONException e) {
                        Log.i("rec", "############## greska");
                        Log.i("rec", "############ greska" + e);
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("fail", "############ greska" + error);
            }
        });
    }

    /**
     * Builds a body shaped like {naziv, opis, sastojci:[{id_sastojka, kolicina}],
     * koraci:[{tekst}]}, with ingredient ids and quantities sent as strings, and POSTs it to
     * /recepti. On success it saves the returned id, uploads images and opens the my-recipes
     * screen.
     */
    public void posalji_recept(String token, Context ctx) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        JSONObject recept_json = new JSONObject();
        // If building the JSON throws, entitet stays null and the POST below still goes out with
        // that null entity.
        StringEntity entitet = null;
        for (int i = 0; i < koraci.size(); i++) {
            Log.i("k", "##########" + koraci.get(i).getTekst());
        }
        for (int i = 0; i < sastojci.size(); i++) {
            Log.i("s", "##########" + sastojci.get(i).getNaziv());
        }
        try {
            recept_json.put("naziv", this.naziv);
            recept_json.put("opis", this.opis);
            JSONArray sastojci_json = new JSONArray();
            for (int i = 0; i < this.sastojci.size(); i++) {
                JSONObject sastojak = new JSONObject();
                sastojak.put("id_sastojka", String.valueOf(this.sastojci.get(i).getId()));
                sastojak.put("kolicina", String.valueOf(this.sastojci.get(i).getKolicina()));
                sastojci_json.put(sastojak);
                Log.i("js", "#######" + sastojci_json.toString() + sastojak.toString());
            }
            recept_json.put("sastojci", sastojci_json);
            JSONArray koraci_json = new JSONArray();
            for (int i = 0; i < koraci.size(); i++) {
                JSONObject korak = new JSONObject();
                korak.put("tekst", String.valueOf(this.koraci.get(i).getTekst()));
                koraci_json.put(korak);
                Log.i("js", "#######" + koraci_json.toString() + korak.toString());
            }
            recept_json.put("koraci", koraci_json);
            Log.i("try jsoni", "##############" + recept_json.toString());
            Log.i("token u posalji r", "#######");
            // The entity is encoded as UTF-8 so that non-ASCII recipe text survives; the content
            // type passed to post declares the same charset.
            entitet = new StringEntity(recept_json.toString(), "UTF-8");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("posalji recept", "######## exception");
        }
        client.setAuthenticationPreemptive(true);
        client.addHeader("Authorization", "Bearer " + token);
        Log.i("post body", String.valueOf(entitet));
        // The first argument is the Android Context, passed here as null.
        client.post(null, ctx.getString(R.string.server_url) + "/recepti", entitet, "application/json; charset=utf-8", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Toast.makeText(ctx, "Recept uspešno sačuvan!", Toast.LENGTH_SHORT).show();
                Log.i("async", "##### uspeh");
                try {
                    JSONObject js = new JSONObject(new String(responseBody));
                    // The new id must be stored before the recipe image and the step images are
                    // uploaded, because each upload sends id_recepta. If parsing fails, all
                    // uploads are skipped.
                    id_recepta = js.getInt("insertId");
                    Log.i("fail async", "############# id_recepta" + id_recepta);
                    if (uri != Uri.EMPTY) {
                        sacuvaj_slike(ctx);
                    }
                    // Each step gets the new recipe id; a step's image is uploaded only if its uri
                    // was replaced from Uri.EMPTY.
                    for (int i = 0; i < koraci.size(); i++) {
                        koraci.get(i).setId_recepta(id_recepta);
                        if(koraci.get(i).getUri()!=Uri.EMPTY){
                            koraci.get(i).sacuvaj_slike(ctx);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Navigation sits outside the try, so the screen changes even when the response
                // body cannot be parsed.
                goto_moji_recepti_frag(ctx);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ctx, "Došlo je do greške", Toast.LENGTH_SHORT).show();
                Log.i("fail async", "############# doslo je do greske u slanju recepta" + statusCode);
                // A request that reached no server has neither headers nor a body.
                for (int i = 0; headers != null && i < headers.length; i++) {
                    Log.i("headers", "##############" + Arrays.toString(headers[i].getElements()));
                }
                Log.i("response body", "##########" + (responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8)));
            }
        });
    }

    /**
     * Uploads the recipe image as a multipart POST to /fileTest with the fields slika, id_recepta
     * and ind, where ind is fixed at -1. It relies on id_recepta already holding the server id.
     */
    public void sacuvaj_slike(Context ctx) {
        AsyncHttpClient client = new AsyncHttpClient(false,80, 443);
        RequestParams prm = new RequestParams();
        // Forces a multipart content type for the request regardless of which kinds of parameters
        // are added below.
        prm.setForceMultipartEntityContentType(true);

        try {
            // If the file at uri's path does not exist, the exception is caught here, and
            // id_recepta and ind are never added, yet the request is still sent.
            prm.put("slika", new File(uri.getPath()));
            prm.put("id_recepta", id_recepta);
            prm.put("ind", -1
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(null, ctx.getString(R.string.server_url) + "/fileTest", prm,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("async", "##### uspeh");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ctx, "Došlo je do greške", Toast.LENGTH_SHORT).show();
                Log.i("fail async", "############# doslo je do greske u slanju SLIKE" + statusCode);
                // A request that reached no server has neither headers nor a body.
                for (int i = 0; headers != null && i < headers.length; i++) {
                    Log.i("headers", "##############" + Arrays.toString(headers[i].getElements()));
                }
                Log.i("response body", "##########" + (responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8)));
            }
        });
    }
    /**
     * ctx must be a FragmentActivity, or the cast throws a ClassCastException. The fragment is
     * added into the dodajrecept_frag container rather than replacing it, so the current fragment
     * stays underneath, and the back stack entry lets Back return to it.
     */
    private void goto_moji_recepti_frag(Context ctx){
        Fragment fragment =  new MojiReceptiFragment();

        FragmentTransaction fragmentTransaction =((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.dodajrecept_frag, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }
}
