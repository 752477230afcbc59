/*
 * Drives MainActivity's add-recipe screen against Domacin's stub server. One test writes a full
 * recipe with a cover and a step picture and reads it back from the server. Another checks the
 * form's Toast messages and the step rows' remove, edit and picture actions, and a third stops the
 * server before sending. The last starts ImagePickerActivity on its own to check its crop, scaling
 * and cancel. The helpers wait through cekaj and odmori so the app's HTTP answers get handled.
 */
package com.lorsavel.lorsavel_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.helpers.ImagePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Writing a new recipe with pictures, the form's checks, and the picker's crop. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DodajReceptTest extends Domacin {

    private void upisi(int id, String tekst) {
        ((EditText) activity.findViewById(id)).setText(tekst);
    }

    private String poruka() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until the adapter's first suggestion starts with pocetak, then commits dropdown
     * position 0 as if tapped, so the chosen ingredient is the first suggestion for that prefix.
     */
    private void izaberiSastojak(String pocetak) {
        AutoCompleteTextView polje = activity.findViewById(R.id.actv_sastojak);
        polje.setText(pocetak);
        cekaj(() -> polje.getAdapter().getItem(0).toString().startsWith(pocetak));
        polje.performClick();
        polje.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    /**
     * Choose, give an amount, then add; a typed name without a chosen suggestion is refused, as
     * proverePoljaIKoraka checks.
     */
    private void dodajSastojak(String pocetak, String kolicina) {
        izaberiSastojak(pocetak);
        upisi(R.id.editText_kolicina, kolicina);
        klikni(R.id.btn_dodaj_sastojak);
    }

    private void dodajKorak(String tekst) {
        upisi(R.id.editText_korak, tekst);
        klikni(R.id.btn_dodaj_korak);
    }

    /** A picture as the picker hands it back: a file in the cache. */
    private Uri slika(int boja, int sirina, int visina) throws Exception {
        // A solid colour lets a single pixel tell the pictures apart later, and PNG keeps that
        // colour exact in the file.
        Bitmap bitmap = Bitmap.createBitmap(sirina, visina, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(boja);
        File fajl = File.createTempFile("slika", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(fajl)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(fajl);
    }

    /** With the permissions granted, taps the view and returns the dialog that offers camera or gallery. */
    private AlertDialog ponudaSlike(View dugme) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dugme.performClick();
        odmori();
        AlertDialog ponuda = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Makes sure this is the camera or gallery offer before its second item is used.
        assertEquals("Galerija", shadowOf(ponuda).getItems()[1].toString());
        return ponuda;
    }

    /** Takes "Galerija" from that dialog; returns the picker's intent. */
    private Intent otvoriBiracSlike(View dugme) {
        shadowOf(ponudaSlike(dugme)).clickOnItem(1);
        // Only the picker's intent is recorded and nothing runs it, so each test answers it with
        // receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void noviReceptSaSlikamaStizeNaServer() throws Exception {
        pokreni("ana");
        klikni(R.id.btn_poc_dodaj_recept);
        // The form must have set its title before any field is filled.
        assertEquals("Dodaj recept", MainActivity.toolbar.getTitle().toString());
        upisi(R.id.editText_naziv_recepta, "Pečena paprika");
        upisi(R.id.et_opis_recepta, "Šarena salata");
        // The prefixes pick Paprika (id 20) and Beli luk (id 17), which the JSON check below
        // expects in this order.
        dodajSastojak("Papr", "4 kom");
        dodajSastojak("Beli", "2 čena");
        dodajKorak("Ispeci papriku");
        dodajKorak("Oljušti i začini");

        Intent birac = otvoriBiracSlike(activity.findViewById(R.id.btn_ucitaj_sliku));
        assertEquals(ImagePickerActivity.class.getName(), birac.getComponent().getClassName());
        assertEquals(1, birac.getIntExtra("image_picker_option", -1));
        // Answers the picker with a 50×50 red file under path, then checks that the recipe's
        // picture view left its grey placeholder.
        shadowOf(activity).receiveResult(birac, Activity.RESULT_OK, new Intent().putExtra("path", slika(Color.RED, 50, 50)));
        assertTrue(izabrana(((ImageView) activity.findViewById(R.id.iv_dodaj_slika_recepta)).getDrawable()));
        // Row 1 is the second step and only it gets a picture, a 40×40 blue one, so step 0 must
        // come back with a null slika.
        birac = otvoriBiracSlike(red(R.id.rv_dodati_koraci, 1).findViewById(R.id.iv_u_dodaj_slika_koraka));
        shadowOf(activity).receiveResult(birac, Activity.RESULT_OK, new Intent().putExtra("path", slika(Color.BLUE, 40, 40)));
        odmori();

        klikni(R.id.btn_posalji_recept);
        // The Moji recepti list appearing shows that the recipe was accepted and the app moved on.
        cekaj(() -> activity.findViewById(R.id.rv_moji_napravljeni) != null);
        assertEquals("Recept uspešno sačuvan!", poruka());
        assertEquals("Moji recepti", MainActivity.toolbar.getTitle().toString());
        // Pictures are uploaded after the recipe, so this polls recipe 1, the first on a fresh
        // server, until both the cover and step 1 have a slika.
        cekaj(() -> {
            try {
                JSONObject naServeru = new JSONObject(zahtev("GET", "/recepti/1", "", null));
                return !naServeru.isNull("slika") && !naServeru.getJSONArray("koraci").getJSONObject(1).isNull("slika");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject recept = new JSONArray(zahtev("GET", "/recepti/moji", "ana", null)).getJSONObject(0);
        assertEquals("Pečena paprika", recept.getString("naziv"));
        assertEquals("Šarena salata", recept.getString("opis"));
        assertEquals("ana", recept.getString("autor"));
        assertEquals("[{\"id_sastojka\":20,\"naziv\":\"Paprika\",\"kolicina\":\"4 kom\"},"
                + "{\"id_sastojka\":17,\"naziv\":\"Beli luk\",\"kolicina\":\"2 čena\"}]", recept.getJSONArray("sastojci").toString());
        JSONArray koraci = recept.getJSONArray("koraci");
        assertEquals("Oljušti i začini", koraci.getJSONObject(1).getString("tekst"));
        // JSONObject.getString turns a JSON null into the string null.
        assertEquals("null", koraci.getJSONObject(0).getString("slika"));
        // The slika fields are URLs; the centre pixels, 20,20 of 40×40 and 25,25 of 50×50, must
        // keep each picture's colour, which shows that each file reached its own record.
        Bitmap korak = BitmapFactory.decodeStream(new java.net.URL(koraci.getJSONObject(1).getString("slika")).openStream());
        assertEquals(Color.BLUE, korak.getPixel(20, 20));
        Bitmap naslovna = BitmapFactory.decodeStream(new java.net.URL(recept.getString("slika")).openStream());
        assertEquals(Color.RED, naslovna.getPixel(25, 25));
        assertEquals("Pečena paprika", ((TextView) red(R.id.rv_moji_napravljeni, 0).findViewById(R.id.tv_naziv_recepta)).getText().toString());
    }

    @Test
    public void proverePoljaIKoraka() throws Exception {
        pokreni("ana");
        klikni(R.id.btn_poc_dodaj_recept);
        // Typed text with no chosen suggestion is refused, then a chosen one with an empty amount.
        upisi(R.id.actv_sastojak, "Mleko");
        upisi(R.id.editText_kolicina, "1 l");
        klikni(R.id.btn_dodaj_sastojak);
        assertEquals("Izaberi neki od ponudjenih sastojaka", poruka());
        izaberiSastojak("Mlek");
        upisi(R.id.editText_kolicina, "");
        klikni(R.id.btn_dodaj_sastojak);
        assertEquals("Unesi sve informacije o sastojku!", poruka());
        // An empty step, then a name alone, each gets its own message.
        klikni(R.id.btn_dodaj_korak);
        assertEquals("Unesi tekst koraka", poruka());
        upisi(R.id.editText_naziv_recepta, "Mleko");
        klikni(R.id.btn_posalji_recept);
        assertEquals("Unesi sve podatke", poruka());

        for (String tekst : new String[]{"nulti", "prvi", "drugi", "treci"}) {
            dodajKorak(tekst);
        }
        // Removing nulti leaves prvi, drugi, treci; the wait lets the remove animation end so rows
        // are read at their new places.
        red(R.id.rv_dodati_koraci, 0).findViewById(R.id.ib_ukloni_korak).performClick();
        cekaj(() -> !((RecyclerView) activity.findViewById(R.id.rv_dodati_koraci)).isAnimating());
        // Row 1 is drugi: Otkazi must drop the edit and Sacuvaj must keep it, giving prvi,
        // izmenjen, treci.
        red(R.id.rv_dodati_koraci, 1).performClick();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.et_popup_edit_korak)).setText("izmenjen");
        popup.findViewById(R.id.btn_popup_korak_otkazi).performClick();
        assertEquals("drugi", tekstKoraka(1));
        red(R.id.rv_dodati_koraci, 1).performClick();
        popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.et_popup_edit_korak)).setText("izmenjen");
        popup.findViewById(R.id.btn_popup_korak_sacuvaj).performClick();

        // Removing prvi leaves izmenjen, treci; row 1 showing "2" proves ind was renumbered.
        red(R.id.rv_dodati_koraci, 0).findViewById(R.id.ib_ukloni_korak).performClick();
        odmori();
        assertEquals("izmenjen", tekstKoraka(0));
        assertEquals("treci", tekstKoraka(1));
        assertEquals("2", ((TextView) red(R.id.rv_dodati_koraci, 1).findViewById(R.id.tv_u_dodaj_ind_koraka)).getText().toString());
        // The first row's picture button gives the picture to the first row's step.
        Intent birac = otvoriBiracSlike(red(R.id.rv_dodati_koraci, 0).findViewById(R.id.iv_u_dodaj_slika_koraka));
        shadowOf(activity).receiveResult(birac, Activity.RESULT_OK, new Intent().putExtra("path", slika(Color.BLUE, 40, 40)));
        // The picture shows up asynchronously, so this waits for row 0, then checks that row 1
        // kept its placeholder.
        cekaj(() -> izabrana(slikaKoraka(0)));
        assertTrue(izabrana(slikaKoraka(0)));
        assertFalse(izabrana(slikaKoraka(1)));
    }

    @Test
    public void neuspeloSlanjeJavljaGresku() {
        pokreni("ana");
        klikni(R.id.btn_poc_dodaj_recept);
        upisi(R.id.editText_naziv_recepta, "Čaj");
        upisi(R.id.et_opis_recepta, "Topao");
        dodajSastojak("Med", "1 kašika");
        dodajKorak("Skuvaj");
        // The send has to fail; server is set to null so zaustaviServer doesn't stop it a second
        // time.
        server.stop();
        server = null;
        klikni(R.id.btn_posalji_recept);
        cekaj(() -> "Došlo je do greške".equals(poruka()));
        assertEquals("Došlo je do greške", poruka());
        // After the failure the form stays open with its send button.
        assertTrue(activity.findViewById(R.id.btn_posalji_recept).isShown());
    }

    private String tekstKoraka(int red) {
        return ((TextView) red(R.id.rv_dodati_koraci, red).findViewById(R.id.tv_u_dodaj_tekst_koraka)).getText().toString();
    }

    /** Whether the view shows a chosen picture: neither nothing nor the grey placeholder. */
    private static boolean izabrana(Drawable slika) {
        // Pixel 0,0 is compared with #BDBDBD, the placeholder's grey; a picture whose corner is
        // that grey counts as not chosen.
        return slika instanceof BitmapDrawable && ((BitmapDrawable) slika).getBitmap().getPixel(0, 0) != Color.parseColor("#BDBDBD");
    }

    private Drawable slikaKoraka(int red) {
        return ((ImageView) red(R.id.rv_dodati_koraci, red).findViewById(R.id.iv_u_dodaj_slika_koraka)).getDrawable();
    }

    @Test
    public void biracSeceNaRazmeruIUmanjuje() throws Exception {
        // 300×400 blue with red rows 125 to 274, exactly the middle 2:1 slice, so after cropping
        // only red remains.
        Bitmap izvor = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        izvor.eraseColor(Color.BLUE);
        new android.graphics.Canvas(izvor).clipRect(0, 125, 300, 275);
        for (int y = 125; y < 275; y++) {
            for (int x = 0; x < 300; x++) {
                izvor.setPixel(x, y, Color.RED);
            }
        }
        File fajl = File.createTempFile("galerija", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(fajl)) {
            izvor.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gallery, ratio locked at 2:1, limit 100×100: obradi cuts 300×150, then scales by
        // min(100/300, 100/150) to 100×50.
        Intent zahtev = new Intent(app, ImagePickerActivity.class).putExtra("image_picker_option", 1)
                .putExtra("lock_aspect_ratio", true).putExtra("aspect_ratio_x", 2).putExtra("aspect_ratio_Y", 1)
                .putExtra("set_bitmap_max_width_height", true).putExtra("max_width", 100).putExtra("max_height", 100);
        ActivityController<ImagePickerActivity> birac = Robolectric.buildActivity(ImagePickerActivity.class, zahtev).setup();
        Intent galerija = shadowOf(birac.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galerija.getAction());
        // Answers with the PNG's file Uri as data, the way a gallery pick returns it.
        shadowOf(birac.get()).receiveResult(galerija, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fajl)));

        assertEquals(Activity.RESULT_OK, shadowOf(birac.get()).getResultCode());
        Uri put = shadowOf(birac.get()).getResultIntent().getParcelableExtra("path");
        Bitmap rezultat = BitmapFactory.decodeFile(put.getPath());
        assertEquals(100, rezultat.getWidth());
        assertEquals(50, rezultat.getHeight());
        // The tolerance of 40 allows for JPEG and scaling blur; top and bottom must both be red,
        // so no blue rows were kept.
        assertEquals(0, Color.blue(rezultat.getPixel(50, 2)), 40);
        assertEquals(255, Color.red(rezultat.getPixel(50, 47)), 40);

        // A fresh picker whose gallery answer is a cancel must report RESULT_CANCELED and finish.
        birac = Robolectric.buildActivity(ImagePickerActivity.class, zahtev).setup();
        galerija = shadowOf(birac.get()).getNextStartedActivityForResult().intent;
        shadowOf(birac.get()).receiveResult(galerija, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(birac.get()).getResultCode());
        assertTrue(birac.get().isFinishing());
    }
}
