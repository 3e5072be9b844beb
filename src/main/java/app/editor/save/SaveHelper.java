package app.editor.save;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

import luxury.art.blend.me.photo.maker.R;

public class SaveHelper {

    /**
     * Runs as an editor starts a save: makes the app's folder under the external storage root,
     * which the image is then written into.
     */
    public static void onSave(Activity activity) {
        new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory)).mkdirs();
    }
}
