/*
 * Static helpers the editors share: the save folder and the downloaded-material folders, asset
 * listing, recursive delete, bitmap resizing and EXIF rotation, slider styling and scaling,
 * keyboard hiding and opening links. Each method stands alone, and none keeps state between calls.
 */
package app.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;

import luxury.art.blend.me.photo.maker.R;

/**
 * Files, folders and small conversions the editors share.
 */
public class FileUtils {
    public static boolean hasConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is read as offline, the same as having no active network.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The folder saved pictures go to, the one the save messages name, made if missing.
     */
    public static File ensureDir(Context context) {
        // The storage root and the string resource are joined as plain text, so the resource has
        // to begin with a path separator.
        File dir = new File(Environment.getExternalStorageDirectory() + context.getString(R.string.directory));
        // mkdirs also makes missing parent folders; an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }

    /**
     * Brings the save folder back if it was removed while the screen was open.
     */
    public static void refresh(Context context) {
        ensureDir(context);
    }

    /**
     * The app's accent colour on the slider's track and thumb.
     */
    public static void styleSeekBar(Activity activity, SeekBar seekBar) {
        // One colour list serves both the track and the thumb, in every state.
        ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.red_main));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    /**
     * Blur radius (0..25) from the blur slider's progress (0..100), and back.
     */
    public static float scaleProgress(int progress) {
        // Progress 100 gives 25 and 10 gives 2.5; callers round the result as they need.
        return progress / 4f;
    }

    public static int blurToProgress(int radius) {
        // Radius 25 gives progress 100, so whole radii go back and forth exactly.
        return radius * 4;
    }

    /**
     * The direction from (cx, cy) to (x, y) in degrees, 0 to the right, 90 down.
     */
    public static float computeAngle(float x, float y, float cx, float cy) {
        // atan2 takes dy first, and y grows downward on screen, so (cx, cy + 10) gives 90 and (cx
        // - 10, cy) gives 180; results run from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    /**
     * A folder of downloaded materials under the app's files, made if missing.
     */
    public static File getDirectory(Context context, String folder, String name) {
        // folder and name are joined with no separator, so folder must end in one when name is a
        // subfolder.
        File dir = new File(context.getExternalFilesDir(null), folder + name);
        dir.mkdirs();
        return dir;
    }

    public static boolean isValidName(String name) {
        // Names starting with a dot, such as hidden files, are rejected.
        return name != null && !name.isEmpty() && !name.startsWith(".");
    }

    /**
     * A downloaded pack is complete once its picture "<folder>.dat" stands beside it.
     */
    public static boolean isComplete(File folder) {
        // For the folder /x/pack the check is /x/pack.dat, a file beside the folder rather than
        // inside it.
        return new File(folder.getAbsolutePath() + ".dat").exists();
    }

    public static boolean isImageFile(String name) {
        // Lower-casing lets PHOTO.JPG match; only the extension is checked.
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    /**
     * The entries (files and folders) of an asset folder. Some hosts list a folder with the paths of
     * all the files below it ("pack/a.png"); those are cut to their first part, once each.
     */
    public static String[] listAssets(Context context, String folder) throws IOException {
        LinkedHashSet<String> entries = new LinkedHashSet<>();
        for (String name : context.getAssets().list(folder)) {
            // ["pack/a.png", "pack/b.png", "c.png"] gives ["pack", "c.png"]; the LinkedHashSet
            // drops the repeated pack and keeps first-seen order.
            entries.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        }
        return entries.toArray(new String[0]);
    }

    public static void removeDirectory(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, which is where the recursion
        // stops.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are removed first because File.delete fails on a folder that still has
                // entries.
                removeDirectory(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so a second call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A photo narrower than 500 px brought up to 500 px wide, its sides in proportion.
     */
    public static Bitmap scaleUp(Bitmap bitmap) {
        // The width is set to 500 whatever it was; 250x400 becomes 500x800, with the height
        // rounded from the ratio.
        return Bitmap.createScaledBitmap(bitmap, 500, Math.round(bitmap.getHeight() * 500f / bitmap.getWidth()), true);
    }

    /**
     * A photo wider than 1500 px brought down to 1500 px wide, its sides in proportion.
     */
    public static Bitmap scaleDown(Bitmap bitmap) {
        // 3000x2000 becomes 1500x1000.
        return Bitmap.createScaledBitmap(bitmap, 1500, Math.round(bitmap.getHeight() * 1500f / bitmap.getWidth()), true);
    }

    /**
     * The photo turned upright: by orientation degrees, or when that is 0 by the EXIF orientation
     * of the file at path.
     */
    public static Bitmap applyOrientation(Bitmap bitmap, String path, int orientation) {
        // 0 means the caller gave no turn, so the file's EXIF data is asked instead.
        if (orientation == 0) {
            try {
                orientation = readOrientation(path);
            } catch (IOException e) {
                // A file that can't be read counts as needing no turn.
                orientation = 0;
            }
        }
        if (orientation == 0) {
            // With no turn, the same bitmap object comes back, not a copy.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // A new bitmap is made through the rotation matrix; 90 or 270 swaps width and height, and
        // true filters the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The turn in degrees that the EXIF orientation of the file at path asks for.
     */
    public static int readOrientation(String path) throws IOException {
        // A missing tag, and the flip and transpose orientations, all fall to the default of 0.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The file name in the folder (folder + sub) of the app's external files; nothing is made. */
    public static File getFile(String name, Context context, String folder, String sub) {
        // folder and sub are joined as plain text, and nothing checks that the file exists.
        return new File(new File(context.getExternalFilesDir(null), folder + sub), name);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The uri another app is handed to read a saved file.
     */
    public static Uri getShareUri(Context context, File file, boolean internal) {
        return Uri.fromFile(file);
    }

    /** Opens the app's page in the store. */
    public static void openApp(String packageName, Activity activity) {
        openUrl("market://details?id=" + packageName, activity);
    }

    public static void openUrl(String url, Activity activity) {
        // startActivity throws ActivityNotFoundException when no app handles the uri, for example
        // the market scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
