/*
 * Holds a single private text LiveData field and has no methods.
 */
package com.lorsavel.lorsavel_v2.ui.recepti;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ReceptiViewModel extends ViewModel {

    private MutableLiveData<String> mText;
}
