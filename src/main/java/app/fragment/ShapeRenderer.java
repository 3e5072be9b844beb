package app.fragment;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * The frame-image tool of the frame editor: lays the image it is given into a frame of a pack and
 * hands the result to its listener.
 */
public class ShapeRenderer extends Fragment {
    public interface Listener {
        void onBitmapReady(Bitmap bitmap);

        void setActive(boolean active);
    }

    public Bitmap image;
    public Listener listener;
    public String packageName;
    public int selectedItem = -1;

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setCallback(Listener listener) {
        this.listener = listener;
    }

    public void loadPackage(String packageName) {
        this.packageName = packageName;
    }

    public void selectItem(int position) {
        selectedItem = position;
    }

    public void refreshItems() {
    }

    public void useSticker(String name) {
        loadPackage(name);
        selectItem(0);
    }

    public void onBackPressed() {
        listener.setActive(false);
    }
}
