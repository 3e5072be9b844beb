/*
 * Copies a picked content uri into the app's cache and reports on a Callback: onLoadingStart, then
 * onLoadingFinish, then onImageReady only on success. The copy's path stays in path for the
 * callback to read.
 */
package lib.photo.kit.core.view.image.picker;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the image a content picker returned (ACTION_GET_CONTENT) and copies it to a file of the
 * app's cache, whose path it then holds.
 */
public class ImagePickerView {
    public interface Callback {
        void onImageReady();

        void onLoadingStart();

        void onLoadingFinish();
    }

    public Context context;
    public Callback callback;
    public String path;

    public ImagePickerView(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Copies the picked image to "picked<requestCode>" in the cache; the callback hears onImageReady
     * only when the copy worked.
     */
    public void handleResult(Intent data, int requestCode) {
        // setCallback must be called first, because every path through here calls back.
        callback.onLoadingStart();
        // Named by request code, so a later pick with the same code overwrites the earlier file.
        File file = new File(context.getCacheDir(), "picked" + requestCode);
        // Cleared first so a failed copy leaves path null rather than the previous pick's path.
        path = null;
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end; a read of 0 would also end the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            path = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.onLoadingFinish();
        if (path != null) {
            callback.onImageReady();
        }
    }
}
