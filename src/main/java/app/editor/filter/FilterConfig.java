/*
 * Keeps the filter screen's choices in static arrays that initialize resets, plus two memory
 * probes used to size the thumbnail caches. textureResIds and blendModes run in parallel: texture
 * i is blended with blendModes[i].
 */
package app.editor.filter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import luxury.art.blend.me.photo.maker.R;

/**
 * What the filter screen offers: its textures with how each is blended, and its light overlays
 * (index 0 of each is none), and the memory it may use.
 */
public class FilterConfig {
    public static final int BLEND_SCREEN = 0;
    public static final int BLEND_MULTIPLY = 1;
    public static final int BLEND_OVERLAY = 2;

    public static boolean fastMode;
    public static int[] textureResIds;
    public static int[] blendModes;
    public static int[] overlayResIds;

    public interface StartCallback {
        void onStart();
    }

    public interface EndCallback {
        void onEnd();
    }

    public interface DoneCallback {
        void onDone();
    }

    static {
        // initialize never reads its activity, so class loading can pass null.
        initialize(null);
    }

    /**
     * Sets the lists and the mode back to their start.
     */
    public static void initialize(Activity activity) {
        fastMode = false;
        textureResIds = new int[]{R.drawable.no_pattern_frame, R.drawable.filter_texture_1, R.drawable.filter_texture_2,
                R.drawable.filter_texture_3};
        // Same length as textureResIds; index 0 pairs with the no-pattern frame.
        blendModes = new int[]{BLEND_SCREEN, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN};
        overlayResIds = new int[]{R.drawable.no_pattern_frame, R.drawable.filter_light_1, R.drawable.filter_light_2,
                R.drawable.filter_light_3};
    }

    /**
     * Bytes the heap can still grow by.
     */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is total minus free: a 256 MB max with 100 MB total and 20 MB free leaves
        // 176 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /**
     * How many thumbnails a list keeps decoded: one for each 8 MB of the app's memory class.
     */
    public static int getBufferSize(Activity activity) {
        // The memory class is in megabytes: 192 gives 24, and anything below 8 gives 0, which
        // ThumbnailAdapter raises to 1.
        return ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 8;
    }
}
