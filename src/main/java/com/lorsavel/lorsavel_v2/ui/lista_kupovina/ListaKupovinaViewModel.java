/*
 * Holds one LiveData string, set to a fixed text in the constructor and exposed read-only through
 * getText.
 */
package com.lorsavel.lorsavel_v2.ui.lista_kupovina;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ListaKupovinaViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ListaKupovinaViewModel()
    {
        mText = new MutableLiveData<>();
        mText.setValue("This is lista_kupovina fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
