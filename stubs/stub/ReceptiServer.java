/*
 * Stand-in for the recipe REST server, which can't be had here. It keeps everything in memory and
 * serves the calls the app makes, on this machine's loopback at the port of R.string.server_url.
 * It has no sign-in: the bearer token is taken as the user's name ("" is a user too).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ReceptiServer {
    private final HttpServer server;
    private final String adresa;
    private final Map<Integer, String> sastojci = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> recepti = new LinkedHashMap<>();
    private final Map<Integer, Set<String>> lajkovi = new HashMap<>();
    private final Map<String, Set<Integer>> spiskovi = new HashMap<>();
    private final Map<String, byte[]> slike = new HashMap<>();
    private int sledeciKorak = 1;

    /** Ingredients are read from stubs/sastojci.tsv: id, a tab, the name. */
    public ReceptiServer(int port) throws IOException {
        for (String red : Files.readAllLines(Paths.get("stubs", "sastojci.tsv"), StandardCharsets.UTF_8)) {
            String[] polja = red.split("\t");
            sastojci.put(Integer.parseInt(polja[0]), polja[1]);
        }
        adresa = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::obradi);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void obradi(HttpExchange ex) throws IOException {
        String korisnik = ex.getRequestHeaders().getFirst("Authorization");
        korisnik = korisnik == null ? "" : korisnik.replaceFirst("^Bearer ?", "");
        byte[] telo;
        try (InputStream in = ex.getRequestBody()) {
            telo = in.readAllBytes();
        }
        String[] put = ex.getRequestURI().getPath().substring(1).split("/");
        boolean post = "POST".equals(ex.getRequestMethod());
        Object odgovor;
        try {
            odgovor = odgovori(post, put, korisnik, telo, ex.getRequestHeaders().getFirst("Content-Type"));
        } catch (JSONException | RuntimeException e) {
            odgovor = null;
        }
        if (odgovor instanceof byte[]) {
            posalji(ex, 200, (byte[]) odgovor, "image/jpeg");
        } else if (odgovor == null) {
            posalji(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            posalji(ex, 200, odgovor.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private Object odgovori(boolean post, String[] put, String korisnik, byte[] telo, String tip) throws JSONException {
        String prvi = put[0], drugi = put.length > 1 ? put[1] : "";
        if (!post && prvi.equals("sastojci")) {
            JSONArray lista = new JSONArray();
            for (int id : sastojci.keySet()) {
                lista.put(sastojak(id));
            }
            return lista;
        }
        if (!post && prvi.equals("slike")) {
            return slike.get(drugi);
        }
        if (post && prvi.equals("fileTest")) {
            return sacuvajSliku(telo, tip);
        }
        if (prvi.equals("spisak")) {
            Set<Integer> spisak = spiskovi.computeIfAbsent(korisnik, k -> new LinkedHashSet<>());
            if (post && drugi.equals("dodaj")) {
                spisak.add(Integer.parseInt(put[2]));
            } else if (post && drugi.equals("obrisi")) {
                spisak.remove(Integer.parseInt(put[2]));
            }
            JSONArray lista = new JSONArray();
            for (int id : spisak) {
                lista.put(sastojak(id));
            }
            return lista;
        }
        if (!prvi.equals("recepti")) {
            return null;
        }
        if (post && put.length == 1) {
            return new JSONObject().put("insertId", napravi(new JSONObject(new String(telo, StandardCharsets.UTF_8)), korisnik));
        }
        if (post && put.length == 3) {
            Set<String> ko = lajkovi.get(Integer.parseInt(drugi));
            if (put[2].equals("like")) {
                ko.add(korisnik);
            } else {
                ko.remove(korisnik);
            }
            return new JSONObject();
        }
        if (put.length == 2 && drugi.matches("\\d+")) {
            return recepti.containsKey(Integer.parseInt(drugi)) ? zaKorisnika(Integer.parseInt(drugi), korisnik) : null;
        }
        Set<Integer> trazeni = new HashSet<>();
        if (drugi.equals("pretraga") && telo.length > 0) {
            JSONArray ids = new JSONObject(new String(telo, StandardCharsets.UTF_8)).getJSONArray("sastojci");
            for (int i = 0; i < ids.length(); i++) {
                trazeni.add(ids.getInt(i));
            }
        }
        JSONArray lista = new JSONArray();
        for (int id : recepti.keySet()) {
            JSONObject r = zaKorisnika(id, korisnik);
            boolean uzmi = drugi.equals("moji") ? r.getString("autor").equals(korisnik)
                    : drugi.equals("omiljeni") ? r.getBoolean("lajkovan")
                    : drugi.equals("pretraga") ? imaSve(r, trazeni) : drugi.isEmpty();
            if (uzmi) {
                lista.put(r);
            }
        }
        return lista;
    }

    private JSONObject sastojak(int id) throws JSONException {
        return new JSONObject().put("id_sastojka", id).put("naziv", sastojci.get(id));
    }

    private boolean imaSve(JSONObject recept, Set<Integer> trazeni) throws JSONException {
        Set<Integer> ima = new HashSet<>();
        JSONArray lista = recept.getJSONArray("sastojci");
        for (int i = 0; i < lista.length(); i++) {
            ima.add(lista.getJSONObject(i).getInt("id_sastojka"));
        }
        return ima.containsAll(trazeni);
    }

    private int napravi(JSONObject novi, String autor) throws JSONException {
        int id = recepti.size() + 1;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray sastojciRecepta = new JSONArray();
        JSONArray dati = novi.getJSONArray("sastojci");
        for (int i = 0; i < dati.length(); i++) {
            int sid = Integer.parseInt(dati.getJSONObject(i).getString("id_sastojka"));
            sastojciRecepta.put(sastojak(sid).put("kolicina", dati.getJSONObject(i).getString("kolicina")));
        }
        JSONArray koraci = new JSONArray();
        dati = novi.getJSONArray("koraci");
        for (int i = 0; i < dati.length(); i++) {
            koraci.put(new JSONObject().put("id_koraka", sledeciKorak++).put("ind", i).put("id_recepta", id)
                    .put("tekst", dati.getJSONObject(i).getString("tekst")).put("slika", JSONObject.NULL));
        }
        recepti.put(id, new JSONObject().put("id_recepta", id).put("naziv", novi.getString("naziv"))
                .put("datum_kreiranja", format.format(new Date())).put("opis", novi.getString("opis"))
                .put("autor", autor).put("slika", JSONObject.NULL)
                .put("sastojci", sastojciRecepta).put("koraci", koraci));
        lajkovi.put(id, new HashSet<>());
        return id;
    }

    private JSONObject zaKorisnika(int id, String korisnik) throws JSONException {
        Set<String> ko = lajkovi.get(id);
        return new JSONObject(recepti.get(id).toString()).put("svidjanja", ko.size()).put("lajkovan", ko.contains(korisnik));
    }

    /** Multipart fields slika (the file), id_recepta and ind: -1 is the recipe's picture, else a step's ind. */
    private JSONObject sacuvajSliku(byte[] telo, String tip) throws JSONException {
        String granica = "--" + tip.substring(tip.indexOf("boundary=") + 9);
        Map<String, String> polja = new HashMap<>();
        for (String deo : new String(telo, StandardCharsets.ISO_8859_1).split(granica)) {
            int kraj = deo.indexOf("\r\n\r\n");
            int ime = deo.indexOf("name=\"");
            if (kraj > 0 && ime > 0) {
                polja.put(deo.substring(ime + 6, deo.indexOf('"', ime + 6)), deo.substring(kraj + 4, deo.length() - 2));
            }
        }
        int id = Integer.parseInt(polja.get("id_recepta").trim());
        int ind = Integer.parseInt(polja.get("ind").trim());
        String ime = id + "_" + ind + ".jpg";
        slike.put(ime, polja.get("slika").getBytes(StandardCharsets.ISO_8859_1));
        JSONObject recept = recepti.get(id);
        (ind == -1 ? recept : recept.getJSONArray("koraci").getJSONObject(ind)).put("slika", adresa + "/slike/" + ime);
        return new JSONObject();
    }

    private static void posalji(HttpExchange ex, int status, byte[] telo, String tip) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tip);
        ex.sendResponseHeaders(status, telo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(telo);
        }
    }
}
