/*
 * Robolectric tests that drive the frame editor's blur effect, brush, glitch and crop tools and
 * check what each does to the canvas. Each test writes a 64x48 half-red, half-blue PNG as the only
 * sample photo and starts the home screen. It fakes a photo selection so that home launches
 * FrameEditorActivity, then works a tool and saves or backs out. open snapshots the drawn canvas
 * and a copy of sourceBitmap into before and photo, so open must run before changed or any canvas
 * comparison. bothWays runs each scenario twice: once from the editor's button and once from the
 * home entry that opens the tool directly.
 */
package art.luxury.activity;

import static art.luxury.activity.FrameEditorActivityTest.settle;
import static art.luxury.activity.FrameEditorActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.editor.tools.brush.BrushFragment;
import app.fensazo.FensaZoView;
import art.luxury.SamplePhotos;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;

/** The frame editor's blur effects, brush, glitch and crop, opened from its buttons and the home entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FrameEffectsTest {
    FrameEditorActivity activity;
    /**
     * Both snapshots are taken again at the end of every open, so each pass of bothWays compares
     * against its own starting state.
     */
    Bitmap before;
    Bitmap photo;

    /** Starts the editor as the home screen's entry does, with one picked photo, half red and half blue. */
    void open(int entry) throws Exception {
        Bitmap halves = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Canvas canvas = new Canvas(halves);
        // The clip limits drawColor to x 32..63, which gives the photo a hard red/blue edge for
        // blur and glitch to change.
        canvas.clipRect(32, 0, 64, 48);
        canvas.drawColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(new File(SamplePhotos.install(1), "photo0.png"))) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        home.entry = entry;
        // Home answers the fake selection by starting an activity; the next line takes that intent
        // from the shadow, so the editor gets exactly what home sent.
        home.onSelectionFinished(new long[]{1}, new int[]{0}, false, false, false);
        activity = Robolectric.buildActivity(FrameEditorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        // Taken after settle, so the baseline is the canvas once opening has finished.
        before = canvas();
        // A copy rather than the reference, so a later change to sourceBitmap, whether it is
        // replaced or drawn on, still differs from this snapshot.
        photo = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    Bitmap canvas() {
        // Draws canvasView at its laid-out size, so assertions see what the view renders rather
        // than any single bitmap.
        Bitmap bitmap = Bitmap.createBitmap(activity.canvasView.getWidth(), activity.canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.canvasView.draw(new Canvas(bitmap));
        return bitmap;
    }

    Fragment tool(String tag) {
        // Returns null once the tool's fragment is removed, which changed relies on to tell that a
        // tool has closed.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    void press(String tag, int id) {
        // Throws if the tool is already closed, because tool returns null and getView cannot be
        // called on it.
        tool(tag).getView().findViewById(id).performClick();
        settle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The tool under tag is closed and the canvas shows its result. */
    void changed(String tag) {
        assertNull(tool(tag));
        assertFalse(before.sameAs(canvas()));
        assertFalse(photo.sameAs(activity.sourceBitmap));
    }

    /** Opens blur effects from the editor's button, picks the motion blur and presses button. */
    void motionBlur(int button) throws Exception {
        open(R.id.btn_home_frame);
        click(R.id.button_pip_blur_effect);
        press("effect_fragment", R.id.imvMotion);
        press("effect_fragment", button);
    }

    @Test
    public void blurEffectsBlurTheCanvas() throws Exception {
        motionBlur(R.id.btnSave);
        changed("effect_fragment");
    }

    /** The eraser shows the effect's result over the photo; save hands the erased picture to the canvas (the effect screen stays open). */
    @Test
    public void blurEffectsEraserErasesTheBlurAndSavesToTheCanvas() throws Exception {
        motionBlur(R.id.btnEraser);
        FensaZoView view = activity.blurToolFragment.canvasView;
        assertEquals("effect", activity.blurToolFragment.mode);
        // The middle column is where the two halves meet, so blurring mixes red and blue there and
        // sharp differs from blurred; for a 64x48 bitmap the point is (32, 6).
        int x = view.bitmap.getWidth() / 2, y = view.bitmap.getHeight() / 8, sharp = view.bitmap.getPixel(x, y);
        int blurred = view.getOriginalBitmap().getPixel(x, y);
        assertNotEquals(sharp, blurred);
        float[] at = {x, y};
        // Touches arrive in view coordinates, so the bitmap point is mapped through the view's
        // matrix before the stroke is built.
        view.matrix.mapPoints(at);
        // A 20 px horizontal stroke centred on the point, so the erased path covers it whichever
        // way it is rounded.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] - 10, at[1]));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0] + 10, at[1]));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 10, at[1]));
        // Erasing brings the sharp pixel back into the picture the view returns.
        assertEquals(sharp, view.getOriginalBitmap().getPixel(x, y));
        press("blur_fragment", R.id.btnSave);
        changed("blur_fragment");
        assertEquals(sharp, activity.sourceBitmap.getPixel(x, y));
        // Saving the eraser closes only blur_fragment; the effect screen below it is still
        // attached.
        assertNotNull(tool("effect_fragment"));
    }

    /** Opens the tool from the editor's button, then from its home entry; each time use works it and saves. */
    void bothWays(int button, int entry, String tag, Runnable use) throws Exception {
        for (int start : new int[]{R.id.btn_home_frame, entry}) {
            open(start);
            // Only the editor path needs the tool button; the home entry opens the tool itself.
            if (start == R.id.btn_home_frame) {
                click(button);
            }
            use.run();
            changed(tag);
        }
    }

    @Test
    public void brushPaintsOnTheCanvas() throws Exception {
        bothWays(R.id.button_pip_brush, R.id.btn_home_brush, "brushFragment", () -> {
            View brush = ((BrushFragment) tool("brushFragment")).brushView;
            // A diagonal drag inset 10 px from the corners, sent through dispatchTouchEvent so the
            // view's own dispatch handles it.
            brush.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
            brush.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, brush.getWidth() - 10, brush.getHeight() - 10));
            brush.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, brush.getWidth() - 10, brush.getHeight() - 10));
            press("brushFragment", R.id.brush_apply);
        });
    }

    @Test
    public void glitchShiftsTheColours() throws Exception {
        bothWays(R.id.button_pip_glitch, R.id.btn_home_glitch, "glitch_fragment", () -> {
            ((SeekBar) tool("glitch_fragment").getView().findViewById(R.id.glitch_strength)).setProgress(80);
            press("glitch_fragment", R.id.glitch_save);
        });
    }

    @Test
    public void cropCutsTheCanvas() throws Exception {
        bothWays(R.id.button_pip_crop, R.id.btn_home_crop, "crop_fragment", () -> {
            // button3 is pressed before apply; changed then requires the crop to differ from the
            // opened canvas.
            press("crop_fragment", R.id.button3);
            press("crop_fragment", R.id.button_apply_action);
        });
    }

    @Test
    public void backAndCancelLeaveTheCanvas() throws Exception {
        open(R.id.btn_home_frame);
        click(R.id.button_pip_blur_effect);
        // Each tool is left a different way: back for the effect and the brush, and its own back
        // or cancel button for the glitch and the crop.
        activity.onBackPressed();
        settle();
        click(R.id.button_pip_glitch);
        press("glitch_fragment", R.id.glitch_back);
        click(R.id.button_pip_brush);
        activity.onBackPressed();
        settle();
        click(R.id.button_pip_crop);
        press("crop_fragment", R.id.button_cancel_action);
        for (String tag : new String[]{"effect_fragment", "glitch_fragment", "brushFragment", "crop_fragment"}) {
            assertNull(tool(tag));
        }
        // The canvas has to match the opening snapshot pixel for pixel, so any leftover preview
        // fails.
        assertTrue(before.sameAs(canvas()));
    }
}
