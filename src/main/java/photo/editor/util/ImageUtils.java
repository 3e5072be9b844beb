/*
 * Two static helpers for history images. saveBitmap writes a JPEG synchronously on the calling
 * thread. restoreStep decodes on a new thread and delivers the result on the main looper.
 */
package photo.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Writes bitmap as a JPEG into the folder dir under the external storage root (dir starts
     * with "/"). Returns the file's path, or "" when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String dir) {
        // The name comes from the current millisecond. If the folder does not exist,
        // FileOutputStream throws FileNotFoundException, an IOException, and the method returns
        // "".
        File file = new File(Environment.getExternalStorageDirectory() + dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads the history step fileName from the app's files folder off the UI thread and hands it
     * to the listener on the UI thread, with null when it could not be read.
     */
    public static void restoreStep(final int oldId, final int newId, final String fileName, final Context context,
                                   final OnBitmapUpdateListener listener) {
        // Bound to the main looper, so the listener runs on the UI thread whichever thread called
        // restoreStep.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // decodeFile returns null for a missing or undecodable file; that null is passed on as
            // it is.
            final Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), fileName).getPath());
            // oldId and newId are passed through unchanged, so the listener can tell which step
            // change this result belongs to.
            handler.post(() -> listener.onBitmapUpdated(bitmap, oldId, newId));
        }).start();
    }

    public interface OnBitmapUpdateListener {
        void onBitmapUpdated(Bitmap bitmap, int oldId, int newId);
    }
}
