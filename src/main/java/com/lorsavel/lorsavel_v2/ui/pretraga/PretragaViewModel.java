/*
 * An empty ViewModel with no fields or logic; the search screen obtains it scoped to itself.
 */
package com.lorsavel.lorsavel_v2.ui.pretraga;

import androidx.lifecycle.ViewModel;

public class PretragaViewModel extends ViewModel {

    public PretragaViewModel() {
    }

}
