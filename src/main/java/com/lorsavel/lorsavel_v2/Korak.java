/*
 * Holds one recipe step: its server ids, its text, its picture name and a picture Uri chosen on
 * the device. It travels between screens as a Parcelable that carries id_koraka, ind, id_recepta,
 * tekst and slika in that order but not uri, so a step rebuilt from a Parcel starts again with
 * Uri.EMPTY. sacuvaj_slike sends the chosen picture once setId_recepta has put in the recipe's
 * server id.
 */
package com.lorsavel.lorsavel_v2;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * One step of a recipe. ind is its 0-based place; uri is a picture chosen in the app, Uri.EMPTY
 * while there is none.
 */
public class Korak implements Parcelable {
    private int id_koraka;
    private int ind;
    private int id_recepta;
    private String tekst;
    private String slika;
    private Uri uri = Uri.EMPTY;

    public Korak(int id_koraka, int ind, int id_recepta, String tekst, String slika) {
        this.id_koraka = id_koraka;
        this.ind = ind;
        this.id_recepta = id_recepta;
        this.tekst = tekst;
        this.slika = slika;
    }

    /**
     * For a step written in the app: id_koraka and id_recepta stay 0 until setId_recepta fills the
     * second one.
     */
    public Korak(int ind, String tekst, String slika) {
        this.ind = ind;
        this.tekst = tekst;
        this.slika = slika;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would mix up the ints and the strings.
     */
    protected Korak(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString());
    }

    public static final Parcelable.Creator<Korak> CREATOR = new Parcelable.Creator<Korak>() {
        public Korak createFromParcel(Parcel in) {
            return new Korak(in);
        }

        public Korak[] newArray(int size) {
            return new Korak[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id_koraka);
        parcel.writeInt(ind);
        parcel.writeInt(id_recepta);
        parcel.writeString(tekst);
        parcel.writeString(slika);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getInd() {
        return ind;
    }

    public void setInd(int ind) {
        this.ind = ind;
    }

    /**
     * Turns the 0-based place into the number people see: ind 0 gives "1".
     */
    public String getIndStringPlus1() {
        return String.valueOf(ind + 1);
    }

    public String getTekst() {
        return tekst;
    }

    public void setTekst(String tekst) {
        this.tekst = tekst;
    }

    public String getSlika() {
        return slika;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setId_recepta(int id_recepta) {
        this.id_recepta = id_recepta;
    }

    /**
     * Uploads the step's picture with id_recepta and the step's own ind, so it must run after
     * id_recepta holds the server id.
     */
    public void sacuvaj_slike(Context ctx) {
        RequestParams prm = new RequestParams();
        prm.setForceMultipartEntityContentType(true);
        try {
            // If the file can't be found, the trace is printed and the request still goes out,
            // holding only id_recepta and ind.
            prm.put("slika", new File(uri.getPath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        prm.put("id_recepta", id_recepta);
        prm.put("ind", ind);
        // The client has fixNoHttpResponseException off and uses ports 80 and 443; the multipart
        // POST goes to server_url plus /fileTest, and only a failure is shown, as a Toast on ctx.
        new AsyncHttpClient(false, 80, 443).post(null, ctx.getString(R.string.server_url) + "/fileTest", prm, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ctx, "Došlo je do greške", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String toString() {
        return "Korak{" +
                "id_koraka=" + id_koraka +
                ", ind=" + ind +
                ", id_recepta=" + id_recepta +
                ", tekst='" + tekst + '\'' +
                ", slika='" + slika + '\'' +
                '}';
    }
}
