/*
 * Prepares the device photo library for tests. PhotoLibraryProvider is registered under
 * MediaStore's authority, then solid-colour PNGs are written under DCIM/Camera of external
 * storage, where the app's picker finds them.
 */
package art.luxury;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.Robolectric;

import app.photo.library.PhotoLibraryProvider;

/**
 * The device's photo library for the start run and the tests: registers its stand-in
 * (PhotoLibraryProvider, authority "media") and puts photos of its own there. Needs
 * GraphicsMode NATIVE (real PNG files).
 */
public class SamplePhotos {

    /** Writes count solid-colour PNGs to DCIM/Camera of external storage, one hue each; returns the folder. */
    public static File install(int count) throws IOException {
        // The provider is registered before any files are written.
        Robolectric.setupContentProvider(PhotoLibraryProvider.class, MediaStore.AUTHORITY);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // A small 64×48 image is enough for list thumbnails.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // Hues are evenly spaced: count 6 gives 0°, 60° … 300°, so every photo looks
            // different.
            bitmap.eraseColor(Color.HSVToColor(new float[]{i * 360f / count, 0.7f, 0.9f}));
            // Fixed names photo0, photo1 … are overwritten on a rerun.
            try (OutputStream out = new FileOutputStream(new File(dir, "photo" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return dir;
    }
}
