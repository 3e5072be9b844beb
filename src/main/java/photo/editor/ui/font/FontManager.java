/*
 * Loads one typeface from the app's assets and shares it through a static instance created on the
 * first getInstance call. The application context is used, so the instance holds no activity.
 */
package photo.editor.ui.font;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    /**
     * Null until the first getInstance call; calling the constructor directly makes a separate
     * typeface.
     */
    public static FontManager instance;
    public Typeface typeface;

    public FontManager(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NanamiPro-Regular2.otf");
    }

    public static FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context.getApplicationContext());
        }
        return instance;
    }
}
