/*
 * Callback through which an ingredient download hands back its parsed list; the search screen
 * implements it.
 */
package com.lorsavel.lorsavel_v2.ui.pretraga;

import com.lorsavel.lorsavel_v2.Sastojak;

import java.util.ArrayList;

public interface PomocAsync {
    void onDownloadSuccess (ArrayList<Sastojak> sastojciS);
}
