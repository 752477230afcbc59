/*
 * Drives the navigation drawer and Back. A screen picked from the drawer replaces the one on top
 * instead of stacking over it. So after shopping list and then all recipes, one Back goes straight
 * home, and a second Back on home finishes the activity.
 */
package com.lorsavel.lorsavel_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

/** The drawer opens each screen over home; Back leaves the screen on top, and on home the app. */
public class NavigacijaTest extends Domacin {

    /**
     * The drawer is opened before the item fires, so the later isDrawerOpen check shows that
     * making the selection closed it.
     */
    private void meni(int stavka) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(MainActivity.navigationView);
        MainActivity.navigationView.getMenu().performIdentifierAction(stavka, 0);
        odmori();
    }

    @Test
    public void meniIBack() {
        pokreni("ana");
        meni(R.id.nav_lista_za_kupovinu);
        assertEquals("Lista za kupovinu", MainActivity.toolbar.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.rv_lista_kupovina));
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(MainActivity.navigationView));

        meni(R.id.nav_svi_recepti);
        assertEquals("Svi recepti", MainActivity.toolbar.getTitle().toString());
        // The shopping list's RecyclerView is gone, so Svi recepti replaced that screen rather
        // than covering it.
        assertNull(activity.findViewById(R.id.rv_lista_kupovina));

        activity.onBackPressed();
        odmori();
        assertNull(activity.findViewById(R.id.rv_svi_recepti));
        assertEquals("Početna", MainActivity.toolbar.getTitle().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
