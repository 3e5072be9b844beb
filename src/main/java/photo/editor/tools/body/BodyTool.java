/*
 * Base for SlimBodyActivity's body tools. The constructor wires the shared panel views and shows
 * the panel; touches on the image are mapped to bitmap pixels and passed to onTouchPoint. process
 * builds a full-size result by remapping the pixels inside area(), which subclasses define with
 * mapPoint, or they override process or onTouchPoint. preview holds the latest result until done
 * passes it to applyOverlay or cancel drops it, and hiding the tool also clears the activity's
 * tools.
 */
package photo.editor.tools.body;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.blend.me.photo.maker.R;

/**
 * What the body tools share: the tool panel shown in place of the tool menu, touches on the photo
 * turned into photo pixels, a preview of the result, and done, which hands the result to the
 * activity as a new history step. A tool works on the activity's current bitmap.
 */
public abstract class BodyTool implements SlimBodyActivity.ToolPanel, View.OnTouchListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    public SlimBodyActivity activity;
    public ScaleImage imageView;
    // the result shown while the tool is open; done hands it over
    public Bitmap preview;
    public View panel;
    public SeekBar seekBar;
    // the point last touched, in photo pixels
    public float pointX, pointY;

    public BodyTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView, int titleRes) {
        this.activity = activity;
        this.imageView = imageView;
        // Starts at the bitmap's centre, so a tool has a point before the first touch.
        pointX = bitmap.getWidth() / 2f;
        pointY = bitmap.getHeight() / 2f;
        panel = activity.findViewById(R.id.slim_tool_panel);
        ((TextView) activity.findViewById(R.id.slim_tool_title)).setText(titleRes);
        seekBar = activity.findViewById(R.id.slim_tool_seekbar);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setOnSeekBarChangeListener(this);
        activity.findViewById(R.id.slim_color_options).setVisibility(View.GONE);
        // Done and cancel both go to onClick, which tells them apart by id.
        activity.findViewById(R.id.slim_tool_done).setOnClickListener(this);
        activity.findViewById(R.id.slim_tool_cancel).setOnClickListener(this);
        setShown(true);
    }

    /**
     * Shown: the panel replaces the tool menu and the top bar (so back closes the tool), and
     * touches on the photo go to the tool. Hidden: the menu comes back with the photo as it is.
     * In hair-colour mode the tool is the whole screen, so the top bar stays.
     */
    @Override
    public void setShown(boolean shown) {
        panel.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (!activity.hairColorMode) {
            activity.topUtils.setVisibility(shown ? View.GONE : View.VISIBLE);
            activity.findViewById(R.id.containerMenuHome).setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        // When hidden, touches on the image stop reaching this tool.
        imageView.setOnTouchListener(shown ? this : null);
        if (!shown) {
            preview = null;
            imageView.setImageBitmap(activity.bitmap);
            activity.clearTools();
        }
        activity.busy = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.slim_tool_done) {
            apply();
        } else {
            // Cancel drops the preview; in hair-colour mode the panel stays open because
            // setShown(false) is skipped.
            preview = null;
            imageView.setImageBitmap(activity.bitmap);
        }
        if (!activity.hairColorMode) {
            setShown(false);
        }
    }

    /** Hands the previewed result to the activity as a new history step. */
    public void apply() {
        if (preview == null) {
            return;
        }
        Bitmap result = preview;
        // Cleared before handing over, so a second done cannot apply the same result twice.
        preview = null;
        activity.applyOverlay(result);
        // Matches a fresh history step: undo is enabled and redo disabled.
        activity.undoButton.setEnabled(true);
        activity.redoButton.setEnabled(false);
        imageView.setImageBitmap(activity.bitmap);
        imageView.refresh();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tools work in bitmap pixels whatever the image's zoom.
        float[] point = imageView.toBitmapPoint(event.getX(), event.getY());
        onTouchPoint(event.getActionMasked(), point[0], point[1]);
        // Returning true keeps the rest of the gesture coming to this tool.
        return true;
    }

    /** By default the touched point becomes the centre of the tool's area. */
    public void onTouchPoint(int action, float x, float y) {
        // Up and other actions leave the point and the preview unchanged.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            pointX = x;
            pointY = y;
            // Each touch reprocesses activity.bitmap rather than the previous preview, so results
            // do not pile up.
            showPreview(process(activity.bitmap));
        }
    }

    public void showPreview(Bitmap result) {
        preview = result;
        imageView.setImageBitmap(result);
    }

    /** The slider's value, 0 to 1. */
    public float strength() {
        return seekBar.getProgress() / 100f;
    }

    /** The tool's result on source: by default each pixel of area() is moved as mapPoint says. */
    public Bitmap process(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        // Pixels outside the area, or refused by mapPoint, keep their source colour.
        int[] out = in.clone();
        Rect area = area();
        // intersect clips the area to the bitmap and returns false when they do not overlap, so
        // the empty default area changes nothing.
        if (area.intersect(0, 0, w, h)) {
            float[] from = new float[2];
            for (int y = area.top; y < area.bottom; y++) {
                for (int x = area.left; x < area.right; x++) {
                    if (mapPoint(x, y, from)) {
                        // Reads from in, never out, so every mapped pixel sees the untouched
                        // source.
                        out[y * w + x] = sample(in, w, h, from[0], from[1]);
                    }
                }
            }
        }
        // A new bitmap, so the source is never changed.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** The pixels the tool may move; also where a tool works out its sizes for mapPoint. */
    public Rect area() {
        return new Rect();
    }

    /** Puts into from the source point whose colour the pixel (x, y) takes; false leaves it as it is. */
    public boolean mapPoint(float x, float y, float[] from) {
        return false;
    }

    /** The colour at (x, y) between pixels, mixed from its four neighbours. */
    public static int sample(int[] pixels, int w, int h, float x, float y) {
        // Clamped so a point off the bitmap takes the nearest edge colour.
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        int x0 = (int) x;
        int y0 = (int) y;
        // At the last column or row, the neighbour is the pixel itself.
        int x1 = Math.min(x0 + 1, w - 1);
        int y1 = Math.min(y0 + 1, h - 1);
        float fx = x - x0;
        float fy = y - y0;
        int c00 = pixels[y0 * w + x0], c10 = pixels[y0 * w + x1], c01 = pixels[y1 * w + x0], c11 = pixels[y1 * w + x1];
        int color = 0;
        // Each 8-bit channel, alpha included, is mixed separately: across x on the top and bottom
        // rows, then between them across y. For example, fx 0.25 between 0 and 200 gives 50.
        for (int shift = 0; shift < 32; shift += 8) {
            float top = ((c00 >>> shift) & 255) * (1 - fx) + ((c10 >>> shift) & 255) * fx;
            float bottom = ((c01 >>> shift) & 255) * (1 - fx) + ((c11 >>> shift) & 255) * fx;
            // Adding 0.5 before the cast rounds to the nearest value.
            color |= ((int) (top + (bottom - top) * fy + 0.5f)) << shift;
        }
        return color;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves count, and only once a preview exists, so dragging the slider before
        // touching the photo starts none.
        if (fromUser && preview != null) {
            showPreview(process(activity.bitmap));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
