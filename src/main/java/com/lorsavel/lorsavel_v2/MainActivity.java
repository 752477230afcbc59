/*
 * Sets up the toolbar and drawer, adds home to kontejner once, and sends drawer choices and Back
 * between two back stacks: home's child manager, which holds screens opened from home or the
 * drawer, and the activity's manager, which holds screens opened over those. Both handlers reach
 * home through pocetna(), so home must already sit in kontejner. toolbar and navigationView are
 * static, reachable as MainActivity.toolbar, and each onCreate replaces them.
 */
package com.lorsavel.lorsavel_v2;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.lorsavel.lorsavel_v2.ui.dodaj_recept.DodajReceptFragment;
import com.lorsavel.lorsavel_v2.ui.lista_kupovina.ListaKupovinaFragment;
import com.lorsavel.lorsavel_v2.ui.moji_recepti.MojiReceptiFragment;
import com.lorsavel.lorsavel_v2.ui.pocetna.PocetnaFragment;
import com.lorsavel.lorsavel_v2.ui.pretraga.PretragaFragment;
import com.lorsavel.lorsavel_v2.ui.svi_recepti.SviReceptiFragment;

import java.util.List;

/**
 * Holds the toolbar, the drawer and the home screen. Home's screens are added into home's own
 * container (its child fragments); screens opened from those go into the activity's fragments.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static Toolbar toolbar;
    public static NavigationView navigationView;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Only on a first start: after recreation the fragment manager restores home itself, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.kontejner, new PocetnaFragment()).commit();
            navigationView.setCheckedItem(R.id.nav_pocetna);
        }
    }

    /**
     * Home's child manager; this needs the fragment that onCreate put in kontejner.
     */
    private FragmentManager pocetna() {
        return getSupportFragmentManager().findFragmentById(R.id.kontejner).getChildFragmentManager();
    }

    /**
     * Leaves every open screen, then opens the chosen one over home, as home's buttons do.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Empties the activity's stack before home's, so no screen stays over home's screens; a
        // null name with POP_BACK_STACK_INCLUSIVE pops every entry at once.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentManager pocetna = pocetna();
        pocetna.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Class<? extends Fragment> ekran = null;
        switch (item.getItemId()) {
            case R.id.nav_svi_recepti: ekran = SviReceptiFragment.class; break;
            case R.id.nav_pretrazi: ekran = PretragaFragment.class; break;
            case R.id.nav_moji_recepti: ekran = MojiReceptiFragment.class; break;
            case R.id.nav_lista_za_kupovinu: ekran = ListaKupovinaFragment.class; break;
            case R.id.nav_dodaj_recept: ekran = DodajReceptFragment.class; break;
        }
        // Any item not in the switch, home included, leaves only home showing and just resets the
        // title.
        if (ekran != null) {
            pocetna.beginTransaction().add(R.id.pocetna_fragment, ekran, null).addToBackStack(null).commit();
        } else {
            toolbar.setTitle(R.string.menu_pocetna);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Tells the screen on top about Back, then leaves it: first the screens opened over home's
     * screens, then home's screens, and on home the app.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        FragmentManager gornji = getSupportFragmentManager();
        // With nothing opened over home's screens, Back belongs to home's own stack.
        if (gornji.getBackStackEntryCount() == 0) {
            gornji = pocetna();
        }
        List<Fragment> ekrani = gornji.getFragments();
        // The last of getFragments() is taken as the top screen; its answer is ignored, and Back
        // goes on either way.
        if (!ekrani.isEmpty() && ekrani.get(ekrani.size() - 1) instanceof BaseFragment) {
            ((BaseFragment) ekrani.get(ekrani.size() - 1)).onBackPressed();
        }
        // Nothing to pop on the chosen stack means home itself is showing, so the default Back
        // handling runs.
        if (gornji.getBackStackEntryCount() == 0) {
            super.onBackPressed();
            return;
        }
        gornji.popBackStack();
        // popBackStack is asynchronous, so the count still includes the entry being popped: a
        // count of 1 on home's stack means its last screen is leaving, so home's title and drawer
        // item come back.
        if (gornji != getSupportFragmentManager() && gornji.getBackStackEntryCount() == 1) {
            toolbar.setTitle(R.string.menu_pocetna);
            navigationView.setCheckedItem(R.id.nav_pocetna);
        }
    }
}
