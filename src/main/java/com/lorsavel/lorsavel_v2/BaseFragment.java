package com.lorsavel.lorsavel_v2;

import androidx.fragment.app.Fragment;

/**
 * A screen that MainActivity tells about Back before it leaves the screen on top. Overrides set the
 * title and remove their own screen.
 */
public class BaseFragment extends Fragment {

    public boolean onBackPressed() {
        return false;
    }
}
