/*
 * Holds a LiveData string that the constructor sets once to fixed text, exposed read-only through
 * getText.
 */
package com.lorsavel.lorsavel_v2.ui.dodaj_recept;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DodajReceptViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public DodajReceptViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is dodaj recept fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
