/*
 * Runs the recipe screens against two recipes made before each test, Palačinke by ana and then
 * Omlet by marko, which the tests reach at the stub as 1 and 2. The tests cover the cards on Svi
 * recepti, a recipe's page with ingredients, step pager and progress, and Back from it. They also
 * cover the Recept Parcel round trip, liking from the card and from the page with the server
 * checked each time, adding an ingredient to the shopping list, and ana's own and liked recipes.
 */
package com.lorsavel.lorsavel_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** All recipes, a recipe's page, likes, an ingredient to the shopping list, my recipes. */
public class ReceptiTest extends Domacin {
    private static final String OPIS = "Tanke palačinke od brašna, mleka i jaja, za doručak ili desert.";

    @Before
    public void recepti() throws Exception {
        // Ingredients go as id, amount pairs: "1,200 g,5,3 dl,4,2 kom" is ingredient 1 at 200 g, 5
        // at 3 dl and 4 at 2 kom. The tests expect row 1 to be Mleko (id 5) and row 2 Jaja at 2
        // kom.
        napraviRecept("ana", "Palačinke", OPIS, "1,200 g,5,3 dl,4,2 kom", "Umuti jaja", "Dodaj brašno i mleko", "Peci");
        napraviRecept("marko", "Omlet", "Brzi omlet", "4,3 kom,3,prstohvat", "Umuti jaja", "Isprži");
    }

    private String tekst(View red, int id) {
        return ((TextView) red.findViewById(id)).getText().toString();
    }

    private View otvoriSveRecepte() {
        pokreni("ana");
        klikni(R.id.btn_poc_svi_recepti);
        return red(R.id.rv_svi_recepti, 0);
    }

    @Test
    public void sviReceptiKartice() {
        View prvi = otvoriSveRecepte();
        assertEquals("Svi recepti", MainActivity.toolbar.getTitle().toString());
        assertEquals("Palačinke", tekst(prvi, R.id.tv_naziv_recepta));
        // OPIS is longer than 40 characters, so the card shows its first 40 plus three dots.
        // Omlet's short "Brzi omlet" is checked below to come through whole.
        assertEquals(OPIS.substring(0, 40) + "...", tekst(prvi, R.id.tv_opis_recepta));
        assertEquals("autor: ana", tekst(prvi, R.id.tv_autor));
        assertEquals("0", tekst(prvi, R.id.tv_broj_lajkova));
        ImageView slika = prvi.findViewById(R.id.img_recept);
        // The stub stores slika as null for a new recipe, and the card is expected to show the
        // logo mipmap instead.
        assertEquals(R.mipmap.logo, shadowOf(slika.getDrawable()).getCreatedFromResId());
        View drugi = red(R.id.rv_svi_recepti, 1);
        assertEquals("Brzi omlet", tekst(drugi, R.id.tv_opis_recepta));
        assertEquals("autor: marko", tekst(drugi, R.id.tv_autor));
    }

    @Test
    public void ceoReceptIBack() {
        otvoriSveRecepte().performClick();
        odmori();
        assertEquals("Palačinke", MainActivity.toolbar.getTitle().toString());
        assertEquals("Autor: ana", tekst(activity.getWindow().getDecorView(), R.id.tv_ime_autora));
        assertEquals(OPIS, tekst(activity.getWindow().getDecorView(), R.id.tv_opis));
        View sastojak = red(R.id.rv_sastojci, 2);
        assertEquals("Jaja", tekst(sastojak, R.id.tv_sastojak_naziv));
        assertEquals("2 kom", tekst(sastojak, R.id.tv_kolicina));
        ViewPager2 koraci = activity.findViewById(R.id.vp2_koraci);
        assertEquals(3, koraci.getAdapter().getItemCount());
        // Paging without smooth scroll lands at once. ViewPager2's first child is its inner
        // RecyclerView, whose layout manager gives the page at position 1.
        koraci.setCurrentItem(1, false);
        odmori();
        RecyclerView strane = (RecyclerView) koraci.getChildAt(0);
        View strana = strane.getLayoutManager().findViewByPosition(1);
        // Position 1 is the second of three steps, shown as 2, and the progress bar is expected at
        // 66.
        assertEquals("2", tekst(strana, R.id.tv_ind_koraka));
        assertEquals("Dodaj brašno i mleko", tekst(strana, R.id.tv_tekst_koraka));
        assertEquals(66, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());

        activity.onBackPressed();
        odmori();
        // Back pops the page held under the tag recept and shows the list it covered.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("recept"));
        assertTrue(activity.findViewById(R.id.rv_svi_recepti).isShown());
    }

    /** The recipe as a screen's argument: it holds no file descriptor and comes back whole. */
    @Test
    public void receptKrozParcel() throws Exception {
        Recept recept = new Recept(1, "Palačinke", "2026-12-17T10:30:00.000Z", OPIS, "ana",
                new ArrayList<>(), new ArrayList<>(), "http://localhost:8765/slike/1.jpg", 0, "false");
        assertEquals(0, recept.describeContents());
        Parcel parcel = Parcel.obtain();
        recept.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset to 0 before CREATOR reads the
        // same bytes back.
        parcel.setDataPosition(0);
        Recept procitan = Recept.CREATOR.createFromParcel(parcel);
        assertEquals(recept.getSlika(), procitan.getSlika());
        assertEquals(recept.getDatum(), procitan.getDatum());
        assertEquals("Palačinke", procitan.getNaziv());
    }

    @Test
    public void lajkNaKarticiINaStrani() throws Exception {
        View prvi = otvoriSveRecepte();
        Recept recept = ((ReceptAdapter) ((RecyclerView) activity.findViewById(R.id.rv_svi_recepti)).getAdapter()).recepti.get(0);
        CheckBox kartica = prvi.findViewById(R.id.icc_recept_item_dodaj_u_omiljene_u_listi);
        // The card's count turns to 1 as soon as the box is clicked, before the Recept in the
        // adapter reports the like. That like is awaited before the server is asked.
        kartica.performClick();
        assertEquals("1", tekst(prvi, R.id.tv_broj_lajkova));
        cekaj(recept::isLajkovan);
        // In the stub's answer, lajkovan is for the asking user and svidjanja is the number of
        // users who liked the recipe.
        JSONObject naServeru = new JSONObject(zahtev("GET", "/recepti/1", "ana", null));
        assertTrue(naServeru.getBoolean("lajkovan"));
        assertEquals(1, naServeru.getInt("svidjanja"));
        kartica.performClick();
        assertEquals("0", tekst(prvi, R.id.tv_broj_lajkova));
        cekaj(() -> !recept.isLajkovan());
        assertFalse(new JSONObject(zahtev("GET", "/recepti/1", "ana", null)).getBoolean("lajkovan"));

        prvi.performClick();
        odmori();
        CheckBox strana = activity.findViewById(R.id.icc_dodaj_u_omiljene);
        // The page starts unchecked because the card's second click took the like back.
        assertFalse(strana.isChecked());
        strana.performClick();
        cekaj(recept::isLajkovan);
        naServeru = new JSONObject(zahtev("GET", "/recepti/1", "ana", null));
        assertTrue(naServeru.getBoolean("lajkovan"));
        assertEquals(1, naServeru.getInt("svidjanja"));
        strana.performClick();
        cekaj(() -> !recept.isLajkovan());
        assertEquals(0, new JSONObject(zahtev("GET", "/recepti/1", "ana", null)).getInt("svidjanja"));
    }

    @Test
    public void sastojakNaListuZaKupovinu() throws Exception {
        otvoriSveRecepte().performClick();
        odmori();
        // Row 1 is Mleko, id 5, so ana's list on the server becomes that single ingredient.
        red(R.id.rv_sastojci, 1).findViewById(R.id.ib_dodaj_lista_kup).performClick();
        cekaj(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Dodato u listu za kupovinu", ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"id_sastojka\":5,\"naziv\":\"Mleko\"}]", zahtev("GET", "/spisak", "ana", null));
    }

    @Test
    public void mojiIOmiljeniRecepti() throws Exception {
        // Likes recipe 2, marko's Omlet, as ana before start, so it shows under Omiljeni recepti
        // but not under her own.
        zahtev("POST", "/recepti/2/like", "ana", null);
        pokreni("ana");
        klikni(R.id.btn_poc_moji_recepti);
        assertEquals("Moji recepti", MainActivity.toolbar.getTitle().toString());
        assertEquals("Palačinke", tekst(red(R.id.rv_moji_napravljeni, 0), R.id.tv_naziv_recepta));
        // Only Palačinke has ana as author, so Moji recepti holds one card.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_moji_napravljeni)).getAdapter().getItemCount());

        TabLayout tabovi = activity.findViewById(R.id.tablayout_moji);
        assertEquals("Omiljeni recepti", tabovi.getTabAt(1).getText().toString());
        tabovi.getTabAt(1).select();
        odmori();
        View omiljen = red(R.id.rv_moji_omiljeni, 0);
        assertEquals("Omlet", tekst(omiljen, R.id.tv_naziv_recepta));
        assertTrue(((CheckBox) omiljen.findViewById(R.id.icc_recept_item_dodaj_u_omiljene_u_listi)).isChecked());
        omiljen.performClick();
        odmori();
        assertEquals("Omlet", MainActivity.toolbar.getTitle().toString());
        assertEquals("Autor: marko", tekst(activity.getWindow().getDecorView(), R.id.tv_ime_autora));
    }
}
