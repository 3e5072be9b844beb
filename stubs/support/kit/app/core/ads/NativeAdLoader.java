package support.kit.app.core.ads;

import android.app.Activity;

/**
 * Stands in for the maker's native-ad loader. No ad is ever loaded: each request answers "no ad".
 */
public class NativeAdLoader {
    public static void load(Activity activity, String adUnit, Listener listener) {
        listener.onAdFailed();
    }

    public interface Listener {
        void onAdFailed();

        void onAdLoaded(Object ad);
    }
}
