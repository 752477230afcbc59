/*
 * Checks the shopping list against the stub server's per-user list. An item put there before start
 * shows as a row, and the row's remove button empties the list on the server. On reopening from
 * home, the empty-list text becomes visible.
 */
package com.lorsavel.lorsavel_v2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** The shopping list: its items from the server, removing one, and the empty text. */
public class ListaKupovinaTest extends Domacin {

    @Test
    public void listaPrikazUklanjanjeIPrazna() throws Exception {
        // Puts ingredient 5 on ana's list before the app starts, so the first row is expected to
        // read Mleko.
        zahtev("POST", "/spisak/dodaj/5", "ana", null);
        pokreni("ana");
        klikni(R.id.btn_poc_lista_kup);
        assertEquals("Lista za kupovinu", MainActivity.toolbar.getTitle().toString());
        View red = red(R.id.rv_lista_kupovina, 0);
        assertEquals("Mleko", ((TextView) red.findViewById(R.id.tv_u_dodaj_sastojak_naziv)).getText().toString());
        // While the list has a row, the empty text is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_prazna_lista_kup).getVisibility());

        red.findViewById(R.id.ib_ukloni_sastojak).performClick();
        cekaj(() -> zahtev("GET", "/spisak", "ana", null).equals("[]"));
        assertEquals("[]", zahtev("GET", "/spisak", "ana", null));

        activity.onBackPressed();
        odmori();
        assertEquals("Početna", MainActivity.toolbar.getTitle().toString());
        klikni(R.id.btn_poc_lista_kup);
        cekaj(() -> activity.findViewById(R.id.tv_prazna_lista_kup).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_prazna_lista_kup).getVisibility());
    }
}
