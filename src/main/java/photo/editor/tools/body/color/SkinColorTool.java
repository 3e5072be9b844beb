/*
 * Tints brushed areas of the photo with a colour picked from a palette. The constructor builds a
 * transparent mask the size of the photo and routes palette swatches and the draw and erase
 * buttons to onClick. Each touch draws round strokes into the mask's alpha, then re-runs process
 * on activity.bitmap and shows the result. process pulls every painted pixel toward the chosen
 * colour moved to that pixel's own lightness, weighted by mask alpha times TINT. apply and cancel
 * both empty the mask, so the next painting starts blank.
 */
package photo.editor.tools.body.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.blend.me.photo.maker.R;
import photo.editor.tools.body.BodyTool;

/**
 * Skin colour, or hair colour in hair mode: the user paints over the skin (hair) with a brush
 * and the painted area takes the chosen colour, keeping its own light and shade. Erase takes
 * paint away again. apply() hands the tinted photo to the activity.
 */
public class SkinColorTool extends BodyTool {

    // how much of the chosen colour a fully painted pixel takes
    public static final float TINT = 0.7f;

    // where the user painted (its alpha)
    public Bitmap mask;
    /**
     * Draws into mask; strokes pile up there until the mask is erased.
     */
    public Canvas maskCanvas;
    /**
     * Anti-aliased, round-capped stroke; onClick swaps its xfermode between null (normal painting)
     * and CLEAR, which zeroes mask alpha wherever it draws.
     */
    public Paint brush;
    public SeekBar brushSize;
    public View drawButton, eraseButton;
    /**
     * RGB of the picked swatch, parsed from its tag.
     */
    public int color;
    ViewGroup palette;
    /**
     * Previous touch point, used directly as mask pixel coordinates since strokes go straight onto
     * maskCanvas.
     */
    public float lastX, lastY;

    public SkinColorTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, activity.hairColorMode ? R.string.slim_hair_color : R.string.skin_color);
        seekBar.setVisibility(View.GONE);
        activity.findViewById(R.id.slim_color_options).setVisibility(View.VISIBLE);
        // process reads the mask with the source's width and height, so the source it gets must
        // not be larger than this bitmap.
        mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(mask);
        brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brushSize = activity.findViewById(R.id.slim_brush_size);
        palette = activity.findViewById(activity.hairColorMode ? R.id.slim_hair_palette : R.id.slim_skin_palette);
        // Every palette child reports clicks here; onClick tells swatches from other views by
        // their non-null tag.
        for (int i = 0; i < palette.getChildCount(); i++) {
            palette.getChildAt(i).setOnClickListener(this);
        }
        // Preselecting the first swatch sets color before any stroke; the palette needs at least
        // one child whose tag is a colour string.
        pick(palette.getChildAt(0));
        drawButton = activity.findViewById(R.id.slim_color_draw);
        eraseButton = activity.findViewById(R.id.slim_color_erase);
        drawButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        drawButton.setSelected(true);
        eraseButton.setSelected(false);
    }

    /** Takes the swatch's colour; the picked swatch shows framed. */
    void pick(View swatch) {
        // The tag must be a String that Color.parseColor accepts, such as "#RRGGBB"; anything else
        // throws IllegalArgumentException.
        color = Color.parseColor((String) swatch.getTag());
        // Every swatch's selected state is rewritten, so exactly the picked one ends up selected.
        for (int i = 0; i < palette.getChildCount(); i++) {
            palette.getChildAt(i).setSelected(palette.getChildAt(i) == swatch);
        }
    }

    @Override
    public void onClick(View v) {
        // Order matters: draw and erase first, then tagged views (swatches), and only the rest
        // reach the base class.
        if (v == drawButton || v == eraseButton) {
            drawButton.setSelected(v == drawButton);
            eraseButton.setSelected(v == eraseButton);
            brush.setXfermode(v == eraseButton ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        } else if (v.getTag() != null) {
            pick(v);
            // The mask keeps its strokes, so a new colour re-tints the whole painted area, but
            // only once a preview is showing.
            if (preview != null) {
                showPreview(process(activity.bitmap));
            }
        } else {
            // Cancel also wipes the mask before the base class handles the click.
            if (v.getId() == R.id.slim_tool_cancel) {
                mask.eraseColor(Color.TRANSPARENT);
            }
            super.onClick(v);
        }
    }

    @Override
    public void onTouchPoint(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Brush width is 2% of the shorter side plus up to 15% more from the slider; for a
            // 1000×800 photo at progress 50: 800 × 0.095 = 76 px.
            float width = Math.min(mask.getWidth(), mask.getHeight()) * (0.02f + 0.15f * brushSize.getProgress() / 100f);
            brush.setStrokeWidth(width);
            if (action == MotionEvent.ACTION_DOWN) {
                // A filled dot of that diameter makes a tap without movement leave paint; the
                // style goes back to STROKE for the lines that follow.
                brush.setStyle(Paint.Style.FILL);
                maskCanvas.drawCircle(x, y, width / 2, brush);
                brush.setStyle(Paint.Style.STROKE);
            } else {
                // Round caps let consecutive segments join without gaps.
                maskCanvas.drawLine(lastX, lastY, x, y, brush);
            }
            lastX = x;
            lastY = y;
            // Tinting always starts from activity.bitmap, not the previous preview, so repeated
            // moves never compound the tint.
            showPreview(process(activity.bitmap));
        }
    }

    /** Hands the painted colour over as a new history step and starts a new painting. */
    @Override
    public void apply() {
        super.apply();
        // Clearing after the base apply keeps the mask's strokes in effect while it runs.
        mask.eraseColor(Color.TRANSPARENT);
    }

    /** source with the painted area in the chosen colour, each pixel keeping its own lightness. */
    @Override
    public Bitmap process(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] paint = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        mask.getPixels(paint, 0, w, 0, 0, w, h);
        int cr = Color.red(color);
        int cg = Color.green(color);
        int cb = Color.blue(color);
        // Weighted lightness of the colour; the weights sum to 1000, so the result stays in
        // 0..255.
        int colorLight = (cr * 299 + cg * 587 + cb * 114) / 1000;
        for (int i = 0; i < pixels.length; i++) {
            // Mask alpha 0..255 becomes a weight of 0..TINT; unpainted pixels are left untouched.
            float k = (paint[i] >>> 24) / 255f * TINT;
            if (k == 0) {
                continue;
            }
            int p = pixels[i];
            int r = (p >> 16) & 255;
            int g = (p >> 8) & 255;
            int b = p & 255;
            int light = (r * 299 + g * 587 + b * 114) / 1000;
            // Target is the pixel's lightness plus the colour's offset from its own lightness.
            // Colour (200,150,120) has lightness 161; a grey pixel (100,100,100) targets
            // (139,89,59) and at full paint becomes (127,92,71).
            r = mix(r, light + cr - colorLight, k);
            g = mix(g, light + cg - colorLight, k);
            b = mix(b, light + cb - colorLight, k);
            // The source pixel's alpha is kept.
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    public static int mix(int from, int to, float k) {
        // The target is clamped to 0..255 before interpolating; from and k stay in range, so the
        // result does too. Example: mix(250, 300, 0.5) → 250 + 5 × 0.5 = 252.5 → 253.
        return Math.round(from + (Math.max(0, Math.min(255, to)) - from) * k);
    }
}
