/*
 * An empty ViewModel that MojiReceptiFragment obtains; it holds no state.
 */
package com.lorsavel.lorsavel_v2.ui.moji_recepti;

import androidx.lifecycle.ViewModel;

public class MojiReceptiViewModel extends ViewModel {

}
