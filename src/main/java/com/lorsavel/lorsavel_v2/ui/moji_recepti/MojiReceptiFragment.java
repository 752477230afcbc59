/*
 * Builds the "my recipes" screen as a ViewPager2 with two tabs. The pager's MojiReceptiAdapter
 * creates the own-recipes and favourites pages, and a TabLayoutMediator links the TabLayout to the
 * pager. The mediator titles the tabs by the same positions the adapter uses. The toolbar title is
 * set first, and the ViewModel is obtained scoped to this fragment.
 */
package com.lorsavel.lorsavel_v2.ui.moji_recepti;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lorsavel.lorsavel_v2.MainActivity;
import com.lorsavel.lorsavel_v2.R;

public class MojiReceptiFragment extends Fragment {

    private MojiReceptiViewModel mojiReceptiViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        MainActivity.toolbar.setTitle(R.string.menu_moji_recepti);

        // Scoped to this fragment, so the same instance survives configuration changes while the
        // fragment exists.
        mojiReceptiViewModel =
                new ViewModelProvider(this).get(MojiReceptiViewModel.class);
        View root = inflater.inflate(R.layout.fragment_moji_recepti, container, false);

        ViewPager2 viewPager = root.findViewById(R.id.vp2_moji);
        // The adapter must be set before attach below, since the mediator builds tabs from the
        // adapter's item count.
        viewPager.setAdapter(new MojiReceptiAdapter(this));
        TabLayout tabLayout = root.findViewById(R.id.tablayout_moji);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Titles follow the adapter's order: 0 is own recipes, 1 is favourites; any other
                // position would get no text.
                switch (position) {
                    case 0:
                        tab.setText("Moji recepti");
                        break;
                    case 1:
                        tab.setText("Omiljeni recepti");
                        break;
                }
            }
        });

        // Creates one tab per page and keeps tab selection and pager scrolling in step from here
        // on.
        tabLayoutMediator.attach();






        return root;
    }
}
