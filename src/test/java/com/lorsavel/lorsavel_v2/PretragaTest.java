/*
 * Exercises search by ingredients: the ingredient ListView filtered through a SearchView, checks
 * that survive filtering, the search that sends the checked set to the stub's /recepti/pretraga,
 * and Back from a result and from the results. One test leaves the screen before the ingredients
 * arrive and then searches with the server stopped. Another drives NasArrayAdapter alone over four
 * ingredients built in the test.
 */
package com.lorsavel.lorsavel_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsavel.lorsavel_v2.ui.pretraga.NasArrayAdapter;
import com.lorsavel.lorsavel_v2.ui.pretraga.PretragaFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Search by ingredients: the search field, the checks, the results and Back. */
public class PretragaTest extends Domacin {

    /**
     * ListView makes child views only during layout, so the list is measured and laid out 480 by
     * 5000 first. Only the children that layout created are searched, and a name not among them
     * gives null.
     */
    private CheckBox stavka(ListView lista, String naziv) {
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 5000);
        for (int i = 0; i < lista.getChildCount(); i++) {
            CheckBox cb = (CheckBox) lista.getChildAt(i);
            if (cb.getText().toString().equals(naziv)) {
                return cb;
            }
        }
        return null;
    }

    /** Types the text and waits for the list to hold broj items. */
    private void trazi(SearchView polje, ListView lista, String tekst, int broj) {
        polje.setQuery(tekst, false);
        cekaj(() -> lista.getAdapter().getCount() == broj);
    }

    /**
     * Filter.filter does its work off the calling thread and publishes later, so the count is
     * awaited rather than read at once.
     */
    private void filtriraj(NasArrayAdapter adapter, String tekst, int broj) {
        adapter.getFilter().filter(tekst);
        cekaj(() -> adapter.getCount() == broj);
    }

    @Test
    public void pretragaPoSastojcimaIBack() throws Exception {
        napraviRecept("ana", "Palačinke", "Tanke", "1,200 g,5,3 dl,4,2 kom", "Peci");
        napraviRecept("marko", "Omlet", "Brzi omlet", "4,3 kom,3,prstohvat", "Isprži");
        pokreni("ana");
        klikni(R.id.btn_poc_pretrazi);
        ListView lista = activity.findViewById(R.id.lv_sastojci);
        cekaj(() -> lista.getAdapter() != null);
        SearchView polje = activity.findViewById(R.id.sv_pretrazi_sastojke);
        trazi(polje, lista, "jaj", 1);
        assertEquals(1, lista.getAdapter().getCount());
        stavka(lista, "Jaja").performClick();
        trazi(polje, lista, "", 50);
        assertEquals(50, lista.getAdapter().getCount());
        // Jaja stayed checked while the query was cleared, and So is added, so the search asks for
        // ids 4 and 3. Palačinke has 4 but not 3, while Omlet has both. The stub keeps a recipe
        // only if its ingredients contain every asked id, so one card remains.
        stavka(lista, "So").performClick();
        klikni(R.id.btn_pretrazi_po_sastojcima);

        View kartica = red(R.id.rv_filtrirani_recepti, 0);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_filtrirani_recepti)).getAdapter().getItemCount());
        assertEquals("Omlet", ((TextView) kartica.findViewById(R.id.tv_naziv_recepta)).getText().toString());
        kartica.performClick();
        odmori();
        assertEquals("Omlet", MainActivity.toolbar.getTitle().toString());
        activity.onBackPressed();
        odmori();
        assertTrue(activity.findViewById(R.id.rv_filtrirani_recepti).isShown());
        // The second Back leaves the results, and the ListView found before the search is shown
        // again.
        activity.onBackPressed();
        odmori();
        assertEquals(null, activity.findViewById(R.id.rv_filtrirani_recepti));
        assertTrue(lista.isShown());
    }

    /** Leaving before the ingredients arrive, and pressing Pretraži while they can't arrive. */
    @Test
    public void bezSpiskaSastojaka() {
        pokreni("ana");
        // The search screen is opened through onNavigationItemSelected and its child transactions
        // run at once. Home is then chosen before the ingredient list has come back.
        activity.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(R.id.nav_pretrazi));
        activity.getSupportFragmentManager().findFragmentById(R.id.kontejner).getChildFragmentManager().executePendingTransactions();
        activity.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(R.id.nav_pocetna));
        // The static sastojciS still fills to 50 after leaving. The title staying Početna shows
        // that the late arrival did not bring the search screen back.
        cekaj(() -> PretragaFragment.sastojciS.size() == 50);
        assertEquals("Početna", MainActivity.toolbar.getTitle().toString());

        server.stop();
        server = null;
        klikni(R.id.btn_poc_pretrazi);
        klikni(R.id.btn_pretrazi_po_sastojcima);
        assertEquals(null, activity.findViewById(R.id.rv_filtrirani_recepti));
        assertTrue(activity.findViewById(R.id.lv_sastojci).isShown());
    }

    @Test
    public void filterSuziSiriBriseIPamtiCekirane() {
        Sastojak mleko = new Sastojak("5", "Mleko");
        ArrayList<Sastojak> sastojci = new ArrayList<>(Arrays.asList(mleko,
                new Sastojak("32", "Med"), new Sastojak("6", "Kiselo mleko"), new Sastojak("3", "So")));
        NasArrayAdapter adapter = new NasArrayAdapter(app, sastojci);
        ListView lista = new ListView(app);
        lista.setAdapter(adapter);

        // Matching goes by the start of the whole name, ignoring case. "mle" keeps Mleko but not
        // Kiselo mleko, "m" keeps Mleko and Med, and "" restores all four.
        filtriraj(adapter, "mle", 1);
        assertEquals(1, adapter.getCount());
        assertEquals("Mleko", adapter.getItem(0).getNaziv());
        stavka(lista, "Mleko").performClick();

        filtriraj(adapter, "m", 2);
        assertEquals(2, adapter.getCount());
        filtriraj(adapter, "", 4);
        assertEquals(4, adapter.getCount());
        // The check made while the list held one row survives widening, and the adapter's chosen
        // list holds only that Sastojak.
        assertTrue(stavka(lista, "Mleko").isChecked());
        assertEquals(Arrays.asList(mleko), adapter.getIzabrani_sastojci());
        assertNotNull(stavka(lista, "So"));
    }
}
