/*
 * Checks the home screen against the stub server. With the server up, the five buttons are enabled
 * and the ingredient list is loaded into PocetnaFragment's static fields. With it stopped, a toast
 * reports the missing connection and the buttons stay disabled. After a recreate with a server
 * started again, the connection toast and the enabled buttons come back.
 */
package com.lorsavel.lorsavel_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsavel.lorsavel_v2.ui.pocetna.PocetnaFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import stub.ReceptiServer;

public class PocetnaTest extends Domacin {
    private static final int[] DUGMAD = {R.id.btn_poc_svi_recepti, R.id.btn_poc_pretrazi,
            R.id.btn_poc_moji_recepti, R.id.btn_poc_lista_kup, R.id.btn_poc_dodaj_recept};

    @Test
    public void pocetnaSeOtvaraISkidaSastojke() {
        pokreni("ana");
        assertEquals("Početna", MainActivity.toolbar.getTitle().toString());
        for (int id : DUGMAD) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        // The 50 ingredients, with Brašno first and Čokolada as 33, come from stubs/sastojci.tsv,
        // which the stub reads in file order into a LinkedHashMap.
        assertEquals(50, PocetnaFragment.sastojakArrayList.size());
        assertEquals("Brašno", PocetnaFragment.sastojakArrayList.get(0).getNaziv());
        assertEquals(Integer.valueOf(33), PocetnaFragment.mapaSastojak.get("Čokolada"));
    }

    @Test
    public void bezServeraPorukaIDugmadIskljucena() {
        server.stop();
        server = null;
        pokreni("ana");
        assertEquals("Veza sa serverom nije uspostavljena", ShadowToast.getTextOfLatestToast());
        for (int id : DUGMAD) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void vezaSeVracaPosleOkretanjaEkrana() throws Exception {
        server.stop();
        ActivityController<MainActivity> ekran = Robolectric.buildActivity(MainActivity.class).setup();
        cekaj(() -> ShadowToast.getTextOfLatestToast() != null);
        // The activity is recreated while the server is still down. Only then is a server started
        // on the port from R.string.server_url, so it is the recreated activity that has to
        // reconnect.
        ekran.recreate();
        server = new ReceptiServer(URI.create(app.getString(R.string.server_url)).getPort());
        cekaj(() -> ekran.get().findViewById(R.id.btn_poc_svi_recepti).isEnabled());
        assertEquals("Veza sa serverom je uspostavljena", ShadowToast.getTextOfLatestToast());
        for (int id : DUGMAD) {
            assertTrue(ekran.get().findViewById(id).isEnabled());
        }
    }
}
