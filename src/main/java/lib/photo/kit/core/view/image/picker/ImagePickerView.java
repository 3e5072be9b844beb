package lib.photo.kit.core.view.image.picker;

import android.app.Activity;
import android.content.Intent;

import editor.core.util.UriUtils;

/**
 * Takes a picked picture from an image chooser's result: finds its file (path) and tells the
 * callback when it is ready.
 */
public class ImagePickerView {
    public interface Callback {
        void onImageReady();

        void onLoadingStart();

        void onLoadingFinish();
    }

    public final Activity activity;
    public Callback callback;
    public String path;

    public ImagePickerView(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void handleResult(Intent data, int requestCode) {
        callback.onLoadingStart();
        path = UriUtils.getPath(activity, data.getData());
        callback.onLoadingFinish();
        if (path != null) {
            callback.onImageReady();
        }
    }
}
