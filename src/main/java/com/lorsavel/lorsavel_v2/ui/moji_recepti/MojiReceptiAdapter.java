/*
 * Supplies the two pages of the "my recipes" ViewPager2: the user's own recipes at position 0 and
 * favourites at position 1. The tab titles in MojiReceptiFragment follow this order.
 */
package com.lorsavel.lorsavel_v2.ui.moji_recepti;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class MojiReceptiAdapter extends FragmentStateAdapter {

    public MojiReceptiAdapter(FragmentActivity fa)
    {
        super(fa);
    }

    /**
     * The constructor MojiReceptiFragment uses; pages become child fragments tied to that
     * fragment's lifecycle.
     */
    public MojiReceptiAdapter(Fragment f)
    {
        super(f);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position)
    {

        switch (position)
        {
            case 1:
                return new MojiOmiljeniFragment();

            // getItemCount is 2, so only positions 0 and 1 are asked for; default sends any other
            // position to the own-recipes page.
            case 0:
            default:

                return new MojiNapravljeniFragment();
        }

    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
