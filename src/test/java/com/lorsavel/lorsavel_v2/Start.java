package com.lorsavel.lorsavel_v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host: the stub server, then MainActivity until home has
 * its ingredients. Prints the title and home's buttons and writes the window to target/pocetna.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Domacin {

    @Test
    public void start() throws Exception {
        pokreni("");
        System.out.println("Naslov: " + MainActivity.toolbar.getTitle());
        for (int id : new int[]{R.id.btn_poc_svi_recepti, R.id.btn_poc_pretrazi, R.id.btn_poc_moji_recepti,
                R.id.btn_poc_lista_kup, R.id.btn_poc_dodaj_recept}) {
            Button dugme = activity.findViewById(id);
            System.out.println(dugme.getText() + ": " + (dugme.isEnabled() ? "uključeno" : "isključeno"));
        }
        View prozor = activity.getWindow().getDecorView();
        Bitmap slika = Bitmap.createBitmap(prozor.getWidth(), prozor.getHeight(), Bitmap.Config.ARGB_8888);
        prozor.draw(new Canvas(slika));
        File png = new File("target", "pocetna.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            slika.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Slika: " + png.getAbsolutePath());
    }
}
