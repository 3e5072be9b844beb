/*
 * Builds the background panel's two lists and passes each pick to the listener. load decodes every
 * image in assets/patterns, makes a PatternAdapter whose position 0 swaps the pattern container
 * for the colour container, and attaches to colorRecycler a ColorAdapter filled from a colour
 * resource array. prepare switches back to the pattern list, and onResult decodes a gallery image
 * sampled down to about 1024 px on its longer side. load must run before the adapters are used,
 * and calling it again rebuilds both.
 */
package app.editor.pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.editor.adapter.ColorAdapter;
import app.editor.adapter.PatternAdapter;
import app.editor.model.ColorItem;
import luxury.art.blend.me.photo.maker.R;

/**
 * The collage background panel: a list of patterns (from assets/patterns) led by a "colour" item
 * that swaps the list for the colour list, and a background image of one's own picked from the
 * gallery (bitmap). The picks go to the listener.
 */
public class PatternPanel {
    public interface Listener {
        void onColorSelected(int color);

        void onPatternSelected(Bitmap tile);

        void onImageSelected(Bitmap image);
    }

    public static final String PATTERN_FOLDER = "patterns";
    /**
     * Limit on the longer side of a gallery image after sampling.
     */
    public static final int MAX_IMAGE_SIZE = 1024;

    public Activity activity;
    public Listener listener;
    public LinearLayout patternContainer;
    public LinearLayout colorContainer;
    public RecyclerView colorRecycler;
    public PatternAdapter patternAdapter;
    public ColorAdapter colorAdapter;
    public List<Bitmap> patterns = new ArrayList<>();
    /**
     * The last gallery image decoded; it stays null until one is decoded.
     */
    public Bitmap bitmap;

    public PatternPanel(Activity activity, Listener listener, LinearLayout patternContainer, LinearLayout colorContainer,
                        RecyclerView colorRecycler, int normalColor, int selectedColor) {
        this.activity = activity;
        this.listener = listener;
        this.patternContainer = patternContainer;
        this.colorContainer = colorContainer;
        this.colorRecycler = colorRecycler;
    }

    public void load(Activity activity, int normalColor, int selectedColor) {
        // Cleared first, so a second load doesn't list the patterns twice.
        patterns.clear();
        try {
            String[] names = activity.getAssets().list(PATTERN_FOLDER);
            for (String name : names) {
                // Each stream is closed after decoding; a file that isn't an image decodes to null
                // and is skipped.
                try (InputStream in = activity.getAssets().open(PATTERN_FOLDER + "/" + name)) {
                    Bitmap tile = BitmapFactory.decodeStream(in);
                    if (tile != null) {
                        patterns.add(tile);
                    }
                }
            }
        } catch (IOException e) {
            // A failed listing or open ends the loop, and the patterns read so far stay.
            e.printStackTrace();
        }
        // 56 dp tiles, for example 112 px at density 2.
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        patternAdapter = new PatternAdapter(patterns, activity.getString(R.string.collage_background_color), normalColor,
                selectedColor, size, position -> {
            if (position == 0) {
                // INVISIBLE keeps the pattern list's space in the layout.
                patternContainer.setVisibility(View.INVISIBLE);
                colorContainer.setVisibility(View.VISIBLE);
            } else {
                // Adapter position i maps to pattern i - 1.
                listener.onPatternSelected(patterns.get(position - 1));
            }
        });
        final ArrayList<ColorItem> colors = new ArrayList<>();
        for (String code : activity.getResources().getStringArray(R.array.list_colors_pen)) {
            colors.add(new ColorItem(code, false));
        }
        // The adapter marks the tapped swatch first, then this turns its code into a colour int.
        colorAdapter = new ColorAdapter(colors, activity, position -> listener.onColorSelected(Color.parseColor(colors.get(position).getColorCode())));
        // An existing layout manager is kept, so calling load again doesn't replace it.
        if (colorRecycler.getLayoutManager() == null) {
            colorRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        colorRecycler.setAdapter(colorAdapter);
    }

    /**
     * Before the gallery opens: back to the pattern list.
     */
    public void prepare() {
        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The gallery's answer: its image becomes the background image.
     */
    public void onResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, and no pixels are allocated.
            options.inJustDecodeBounds = true;
            // A second stream is opened below because this one is used up.
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // 4000x3000 tries samples 1, 2 and 4; 4000/4 = 1000 fits, giving about 1000x750. Input
            // that can't be decoded leaves outWidth at -1 and the sample at 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                Bitmap image = BitmapFactory.decodeStream(in, null, options);
                // A null decode leaves bitmap unchanged and the listener uncalled.
                if (image != null) {
                    bitmap = image;
                    listener.onImageSelected(image);
                }
            }
        } catch (IOException e) {
            // A uri that can't be opened throws FileNotFoundException, which also ends up here.
            e.printStackTrace();
        }
    }

    /**
     * Whether a step of the panel covers the screen and takes back for itself; the panel shows none.
     */
    public static boolean isAdjustShowing(Activity activity) {
        return false;
    }
}
