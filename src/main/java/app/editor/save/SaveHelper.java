/*
 * Gates the frame editor's save behind the external storage write permission. save either runs the
 * save at once, or records the caller's code in pendingCode and asks the system. The activity must
 * pass the system's answer to onRequestPermissionsResult, which calls save again with the same
 * code and now finds the permission granted. The activity handed in must be a FrameEditorActivity,
 * because save casts it.
 */
package app.editor.save;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import art.luxury.activity.FrameEditorActivity;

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

    /**
     * The storage permission's rationale dialog answers through this: go on asking, or drop it.
     */
    public interface PermissionRequest {
        void proceed();

        void cancel();
    }

    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shared by every caller: the request code of the latest save still waiting for permission. A
     * later save without permission overwrites it, so only the newest waiting save can resume.
     */
    public static int pendingCode;

    /**
     * The frame editor's save with the storage permission: with it the editor's save runs at
     * once with code; without it the rationale dialog comes first when the system asks for one,
     * then the permission is requested and the save waits for the answer.
     */
    public static void save(Activity activity, int code) {
        FrameEditorActivity editor = (FrameEditorActivity) activity;
        if (ContextCompat.checkSelfPermission(activity, STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            onSave(activity);
            editor.onSaveAction(code);
            return;
        }
        // Kept before asking, so the answer can be matched to this save in
        // onRequestPermissionsResult.
        pendingCode = code;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE[0])) {
            editor.showPermissionDialog(new PermissionRequest() {
                @Override
                public void proceed() {
                    // The request code is the save's own code, which is what comes back as
                    // requestCode.
                    ActivityCompat.requestPermissions(activity, STORAGE, code);
                }

                // Declining in the dialog asks nothing, so the save never runs and pendingCode
                // keeps its value.
                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE, code);
        }
    }

    /**
     * The answer to the request: granted, the waiting save runs.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // All three must hold: a matching code, a non-empty result (it is empty when the request
        // is interrupted), and the one requested permission granted. A denial leaves the save
        // undone.
        if (requestCode == pendingCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save(activity, requestCode);
        }
    }
}
