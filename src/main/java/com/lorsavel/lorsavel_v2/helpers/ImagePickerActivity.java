/*
 * Runs as a short-lived activity. onCreate starts one camera or gallery request, and
 * onActivityResult turns the answer into a bitmap. obradi shapes that bitmap using the extras of
 * the intent that started this activity, then the result is written as a JPEG at quality 90 and
 * the activity finishes. Callers first offer the choice through showImagePickerOptions, whose
 * listener decides which option to start.
 */
package com.lorsavel.lorsavel_v2.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets a picture from the camera (image_picker_option 0) or the gallery (1), crops it to the
 * asked ratio and scales it down within the asked size, saves it in the app's cache and returns
 * that file's Uri under "path".
 */
public class ImagePickerActivity extends Activity {

    /**
     * Gets the choice from showImagePickerOptions: item 0 (Kamera) calls onTakeCameraSelected, and
     * any other item calls onChooseGallerySelected.
     */
    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_GALLERY_IMAGE = 1;

    public static void showImagePickerOptions(Context context, PickerOptionListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Izaberi sliku")
                .setItems(new String[]{"Kamera", "Galerija"}, (dialog, which) -> {
                    if (which == 0) {
                        listener.onTakeCameraSelected();
                    } else {
                        listener.onChooseGallerySelected();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has its request out; starting it again would open a second
        // camera or gallery.
        if (savedInstanceState != null) {
            return;
        }
        // Only option 0 means camera; a missing extra (-1) or any other value opens the gallery.
        if (getIntent().getIntExtra("image_picker_option", -1) == 0) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set first, so a cancel, missing data or any exception below all report RESULT_CANCELED
        // with no path.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap;
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // The camera returns only its small preview bitmap in the data extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                File file = new File(getCacheDir(), "slika_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    obradi(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(RESULT_OK, new Intent().putExtra("path", Uri.fromFile(file)));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Cuts the middle of the picture to aspect_ratio_x : aspect_ratio_Y, then scales it down, keeping
     * that ratio, until it fits max_width × max_height.
     */
    private Bitmap obradi(Bitmap bitmap) {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("lock_aspect_ratio", false)) {
            int x = intent.getIntExtra("aspect_ratio_x", 1);
            int y = intent.getIntExtra("aspect_ratio_Y", 1);
            // Width is the largest that fits both the picture and the ratio, and height follows
            // from it by integer division: 300×400 at 2:1 gives min(300, 800) = 300 by 150, cut
            // from y = 125.
            int sirina = Math.min(bitmap.getWidth(), bitmap.getHeight() * x / y);
            int visina = sirina * y / x;
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - sirina) / 2, (bitmap.getHeight() - visina) / 2, sirina, visina);
        }
        if (intent.getBooleanExtra("set_bitmap_max_width_height", false)) {
            // A missing limit defaults to the current size, which gives a factor of 1 on that
            // side, and the smaller factor wins: 300×150 into 100×100 gives min(0.333, 0.667), so
            // 100×50. A factor of 1 or more leaves the picture as it is, so it is never enlarged.
            float razmera = Math.min((float) intent.getIntExtra("max_width", bitmap.getWidth()) / bitmap.getWidth(),
                    (float) intent.getIntExtra("max_height", bitmap.getHeight()) / bitmap.getHeight());
            if (razmera < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * razmera),
                        Math.round(bitmap.getHeight() * razmera), true);
            }
        }
        return bitmap;
    }
}
