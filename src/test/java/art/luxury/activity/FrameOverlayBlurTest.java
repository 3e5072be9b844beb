/*
 * Robolectric tests that drive FrameEditorActivity through the home screen's entries and check its
 * blur, colour-splash and overlay tools. open() gets the launch intent from StartHomeActivity and
 * overwrites the picked file with a striped JPEG. It then builds the editor and fills the activity
 * and intent fields that every other helper and test reads. Each test changes the picture through
 * tool buttons or raw touch events, calling settle() after each step so posted work runs. It then
 * compares a rendering of canvasView, or single pixels of the tool bitmaps, against values
 * captured earlier.
 */
package art.luxury.activity;

import static art.luxury.activity.FrameEditorActivityTest.settle;
import static art.luxury.activity.FrameEditorActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.core.editor.sticker.EraserView;
import app.fensazo.FensaZoView;
import app.overlay.OverlayFragment;
import art.luxury.SamplePhotos;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FrameOverlayBlurTest {
    /**
     * Set by open(); null until a test calls it.
     */
    FrameEditorActivity activity;
    /**
     * Kept so a test can hand the same photo file back as a picked result.
     */
    Intent intent;

    /** Starts the editor as the home screen's entry does with one picked photo. */
    void open(int entry) throws Exception {
        // The selection below passes one id and one position, so one sample photo is installed
        // first.
        SamplePhotos.install(1);
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        // Set before onSelectionFinished so the started intent carries the chosen home entry;
        // tests pass btn_home_* ids.
        home.entry = entry;
        home.onSelectionFinished(new long[]{1}, new int[]{0}, false, false, false);
        // This intent names selectedImagePath, the file open() overwrites before the editor is
        // built.
        intent = shadowOf(home).getNextStartedActivity();
        // Stripes, so that a blur changes the photo.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // x / 4 % 2 flips every four columns: columns 0 to 3 are red, 4 to 7 blue, and so on,
        // giving 16 stripes across 64 pixels.
        for (int x = 0; x < 64; x++) {
            new Canvas(photo).drawRect(x, 0, x + 1, 48, paint(x / 4 % 2 == 0 ? Color.RED : Color.BLUE));
        }
        // Written before the editor starts, so the editor loads these stripes rather than the
        // installed sample.
        try (OutputStream out = new FileOutputStream(intent.getStringExtra("selectedImagePath"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        settle();
    }

    static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Renders canvasView at its laid-out size, so it needs the layout done by open(); before/after
     * copies are compared with sameAs.
     */
    Bitmap canvas() {
        Bitmap bitmap = Bitmap.createBitmap(activity.canvasView.getWidth(), activity.canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.canvasView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Looks the id up inside the blur fragment's own view, so ids shared with other panels, such
     * as btnSave, resolve to the blur panel.
     */
    void clickInBlur(int id) {
        activity.blurToolFragment.getView().findViewById(id).performClick();
        settle();
    }

    /** Opens the tool by the editor's button (or it is open already), saves, and checks the canvas changed. */
    void savesChangedCanvas(int entry, int button) throws Exception {
        open(entry);
        Bitmap before = canvas();
        if (button != 0) {
            activity.findViewById(button).performClick();
            settle();
        }
        clickInBlur(R.id.btnSave);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
        assertFalse(before.sameAs(canvas()));
    }

    @Test
    public void blurFromButtonAndHomeEntryChangesTheCanvas() throws Exception {
        // Covers both routes: the frame entry plus the tool button, then the blur entry on its
        // own.
        savesChangedCanvas(R.id.btn_home_frame, R.id.button_pip_blur);
        savesChangedCanvas(R.id.btn_home_blur, 0);
    }

    @Test
    public void colourSplashFromButtonAndHomeEntryChangesTheCanvas() throws Exception {
        savesChangedCanvas(R.id.btn_home_frame, R.id.button_pip_color);
        savesChangedCanvas(R.id.btn_home_splash, 0);
    }

    @Test
    public void eraseStrokeShowsThePhotoAndRestoreBringsTheBlurBack() throws Exception {
        open(R.id.btn_home_blur);
        // Hardness 100 is set next; the last assertion shows it is kept in the "setting"
        // preferences under "hardness".
        FensaZoView view = activity.blurToolFragment.canvasView;
        ((SeekBar) activity.blurToolFragment.getView().findViewById(R.id.sb_brush_hardness)).setProgress(100);
        // Maps the screen point (100, 100) through the inverse of view.matrix into bitmap
        // coordinates, so the same pixel can be read from view.bitmap and getOriginalBitmap().
        float[] at = {100, 100};
        Matrix inverse = new Matrix();
        view.matrix.invert(inverse);
        inverse.mapPoints(at);
        // getOriginalBitmap() holds what is shown. Before the stroke it holds the blurred value,
        // afterwards the same pixel as view.bitmap, and after a restore stroke the blurred value
        // again.
        int blurred = view.getOriginalBitmap().getPixel((int) at[0], (int) at[1]);
        stroke(view);
        assertEquals(view.bitmap.getPixel((int) at[0], (int) at[1]), view.getOriginalBitmap().getPixel((int) at[0], (int) at[1]));
        assertNotEquals(blurred, view.bitmap.getPixel((int) at[0], (int) at[1]));
        clickInBlur(R.id.btn_brush_restore);
        stroke(view);
        assertEquals(blurred, view.getOriginalBitmap().getPixel((int) at[0], (int) at[1]));
        assertEquals(100, activity.getSharedPreferences("setting", 0).getInt("hardness", 0));
    }

    /**
     * Calls onTouchEvent directly, skipping dispatch; the path from x 90 to 110 at y 100 crosses
     * the sampled point (100, 100).
     */
    void stroke(FensaZoView view) {
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 90, 100));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 100));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 110, 100));
    }

    @Test
    public void overlayPhotoButtonAddsAStickerAndSaveChangesTheCanvas() throws Exception {
        open(R.id.btn_home_overlay);
        Bitmap before = canvas();
        OverlayFragment overlay = activity.overlayFragment;
        int stickers = overlay.stickerContainer.getChildCount();
        // The Photo option starts an activity for a result; the test checks its request code and
        // answers with the editor's own photo file.
        overlay.getView().findViewById(R.id.llPhoto).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8228, request.requestCode);
        Uri photo = Uri.fromFile(new File(intent.getStringExtra("selectedImagePath")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
        settle();
        assertEquals(stickers + 1, overlay.stickerContainer.getChildCount());
        overlay.getView().findViewById(R.id.btnSave).performClick();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("overlayFragment"));
        assertFalse(before.sameAs(canvas()));
    }

    /** Opens the home OVERLAY entry's eraser on the photo and strokes it once. */
    OverlayFragment eraseInOverlay() throws Exception {
        open(R.id.btn_home_overlay);
        OverlayFragment overlay = activity.overlayFragment;
        overlay.getView().findViewById(R.id.llEraser).performClick();
        settle();
        FrameStickerTest.erase(overlay.eraserView);
        return overlay;
    }

    @Test
    public void overlayEraserUndoTakesBackTheStrokeAndRedoBringsItBack() throws Exception {
        OverlayFragment overlay = eraseInOverlay();
        EraserView eraser = overlay.eraserView;
        // The middle pixel is where erase() strokes; alpha below 50 counts as erased, 255 as
        // untouched.
        int x = eraser.edited.getWidth() / 2, y = eraser.edited.getHeight() / 2;
        assertTrue(Color.alpha(eraser.edited.getPixel(x, y)) < 50);
        overlay.getView().findViewById(R.id.btn_eraser_undo).performClick();
        assertEquals(255, Color.alpha(eraser.edited.getPixel(x, y)));
        overlay.getView().findViewById(R.id.btn_eraser_redo).performClick();
        assertTrue(Color.alpha(eraser.edited.getPixel(x, y)) < 50);
    }

    /**
     * Closes the eraser, sets opacity to 100 and blur to 0, then saves. The saved file must have
     * fewer than 10 near-black pixels (r + g + b under 40), so the erased hole does not come out
     * dark.
     */
    @Test
    public void overlayEraseShowsTheBackgroundInTheSavedFile() throws Exception {
        OverlayFragment overlay = eraseInOverlay();
        overlay.eraserDoneButton.performClick();
        overlay.opacitySeekBar.setProgress(100);
        overlay.blurSeekBar.setProgress(0);
        overlay.saveButton.performClick();
        settle();
        Bitmap saved = BitmapFactory.decodeFile(activity.canvasView.saveToFile());
        assertTrue(FrameStickerTest.pixels(saved, pixel -> Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 40) < 10);
    }

    /**
     * Back must close the overlay opened by the home entry, then a blur panel opened by button,
     * leaving the canvas pixel-identical to the start.
     */
    @Test
    public void backClosesOverlayAndBlurLeavingTheCanvas() throws Exception {
        open(R.id.btn_home_overlay);
        Bitmap before = canvas();
        assertTrue(activity.overlayFragment.isAdded());
        activity.onBackPressed();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("overlayFragment"));
        activity.findViewById(R.id.button_pip_blur).performClick();
        settle();
        activity.onBackPressed();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
        assertTrue(before.sameAs(canvas()));
    }
}
