/*
 * Gives each test a new stub ReceptiServer on server_url's port, stopped afterwards, and a
 * signed-in MainActivity from pokreni. Robolectric's main looper moves only when told to. For that
 * reason cekaj and odmori alternate real sleeps, which let the HTTP threads answer, with idling
 * the looper, which runs the callbacks those threads posted. zahtev and napraviRecept reach the
 * same server directly, to set up data or read back what the app saved.
 */
package com.lorsavel.lorsavel_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.ReceptiServer;

/**
 * The host's part for the tests: the stub server on the app's server_url port, PicassoProvider,
 * MainActivity, and a main looper that runs while the HTTP answers come in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Domacin {
    protected Application app;
    protected ReceptiServer server;
    protected MainActivity activity;

    @Before
    public void pokreniServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ReceptiServer(URI.create(app.getString(R.string.server_url)).getPort());
        // PicassoProvider gives Picasso its context, which Robolectric doesn't do by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void zaustaviServer() {
        // A test may stop the server itself and set the field to null.
        if (server != null) {
            server.stop();
        }
    }

    /** Signs in as korisnik (the token the app reads) and starts MainActivity; home gets its ingredients. */
    protected MainActivity pokreni(String korisnik) {
        app.getSharedPreferences("KorisniciDB", Context.MODE_PRIVATE).edit().putString("Token", korisnik).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An enabled Svi recepti button marks that home is ready.
        cekaj(() -> activity.findViewById(R.id.btn_poc_svi_recepti).isEnabled());
        return activity;
    }

    protected void cekaj(BooleanSupplier uslov) {
        // Runs up to 300 rounds, each at least 30 ms of sleep plus 50 ms of looper time, then one
        // more round even when the condition already holds, so work posted along with it also
        // runs. A condition still false at the end is left for the test's assertion.
        for (int i = 0; i < 300 && !uslov.getAsBoolean(); i++) {
            odmori();
        }
        odmori();
    }

    protected void odmori() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected void klikni(int id) {
        activity.findViewById(id).performClick();
        odmori();
    }

    /** The recycler's row at the position, laid out. */
    protected View red(int rvId, int pozicija) {
        RecyclerView rv = activity.findViewById(rvId);
        cekaj(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > pozicija);
        // Measures and lays out by hand at 480×2000 so the rows exist to be found.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv.getLayoutManager().findViewByPosition(pozicija);
    }

    /** Posts a recipe to the server as korisnik; sastojci are id, amount, id, amount… */
    protected void napraviRecept(String korisnik, String naziv, String opis, String sastojci, String... koraci) throws Exception {
        // Values go into the JSON unescaped. "20,4 kom,17,2 čena" gives two objects with
        // id_sastojka as a string, and the parts must come in an even count.
        StringBuilder json = new StringBuilder("{\"naziv\":\"" + naziv + "\",\"opis\":\"" + opis + "\",\"sastojci\":[");
        String[] s = sastojci.split(",");
        for (int i = 0; i < s.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"id_sastojka\":\"").append(s[i]).append("\",\"kolicina\":\"").append(s[i + 1]).append("\"}");
        }
        json.append("],\"koraci\":[");
        for (int i = 0; i < koraci.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"tekst\":\"").append(koraci[i]).append("\"}");
        }
        zahtev("POST", "/recepti", korisnik, json.append("]}").toString());
    }

    /** One call to the server as korisnik, as the app makes it; returns the answer's body. */
    protected String zahtev(String metod, String put, String korisnik, String telo) {
        try {
            return posalji(metod, put, korisnik, telo);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String posalji(String metod, String put, String korisnik, String telo) throws IOException {
        HttpURLConnection veza = (HttpURLConnection) new URL(app.getString(R.string.server_url) + put).openConnection();
        veza.setRequestMethod(metod);
        // The user name itself is the bearer token, matching what pokreni stores as Token.
        veza.setRequestProperty("Authorization", "Bearer " + korisnik);
        if (telo != null) {
            veza.setDoOutput(true);
            try (OutputStream out = veza.getOutputStream()) {
                out.write(telo.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws here on an error status, and zahtev turns that into
        // UncheckedIOException.
        return new String(veza.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
