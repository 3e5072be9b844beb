/*
 * Tests stickers and texts laid on FrameEditorActivity. Covered tools: the sticker panel, copy and
 * delete taps, opacity, blur, motion blur, focal zoom, hair colour, skew, eraser, echo and the
 * text tool. open() builds the editor from homeIntent through a kept controller, so a test can
 * recreate it. The helpers add a sticker, send raw touch sequences, and decode the file saveToFile
 * writes, so assertions see the composed output. pixels and centre count and locate pixels that
 * match a colour predicate. done() presses ✓ and waits for sourceBitmap to be replaced. Several
 * helpers are static and are also used by FrameOverlayBlurTest.
 */
package art.luxury.activity;

import static art.luxury.activity.FrameEditorActivityTest.homeIntent;
import static art.luxury.activity.FrameEditorActivityTest.settle;
import static art.luxury.activity.FrameEditorActivityTest.touch;
import static art.luxury.activity.FrameEditorActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.editor.sticker.EraserView;
import app.fragment.EchoFragment;
import app.core.util.AppUtils;
import app.editor.ui.ImageSticker;
import app.widget.StickerView;
import core.app.text.tool.TextTool;
import app.fragment.TextEditFragment;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FrameStickerTest {
    /**
     * Kept so the text test can recreate the activity and read the new instance from it.
     */
    ActivityController<FrameEditorActivity> controller;
    FrameEditorActivity activity;

    void open() throws Exception {
        controller = Robolectric.buildActivity(FrameEditorActivity.class, homeIntent()).setup();
        activity = controller.get();
        settle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Opens the sticker panel and taps the first sticker of its grid. */
    StickerView addSticker() throws Exception {
        open();
        click(R.id.button_pip_sticker);
        return pickSticker();
    }

    /** Taps the first sticker of the open sticker panel's grid. */
    StickerView pickSticker() {
        // Searches the panel's touchables for a child of a RecyclerView with id rcv_data whose
        // grandparent is not ll_sticker_header, which skips the header list sharing that id. The
        // last match wins; if none matches, stickers stays null and the click throws.
        ViewGroup grid = activity.findViewById(R.id.fml_sticker_shop_container);
        RecyclerView stickers = null;
        for (View view : grid.getTouchables()) {
            if (view.getParent() instanceof RecyclerView && ((View) view.getParent()).getId() == R.id.rcv_data
                    && ((View) view.getParent().getParent()).getId() != R.id.ll_sticker_header) {
                stickers = (RecyclerView) view.getParent();
            }
        }
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        // A picked sticker is added as the last child of stickerContainer.
        return (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
    }

    @Test
    public void pickedStickerLandsOnTheCanvasWithItsTools() throws Exception {
        StickerView sticker = addSticker();
        assertNotNull(sticker);
        assertSame(sticker, activity.stickerView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_sticker_edit).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_option).getVisibility());
    }

    /** A finger down and up at x, y on the view. */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        // Advances the main looper 100 ms so work delayed by the tap runs before the next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Sends a single MOVE, with no looper idling in between; callers settle or save afterwards.
     */
    static void drag(View view, float x, float y, float toX, float toY) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    @Test
    public void stickerCopiedBesideItselfThenDeleted() throws Exception {
        StickerView sticker = addSticker();
        // corners() yields x, y pairs; the mean of the pairs at indices 0–1 and 4–5 is taken as
        // the sticker's centre.
        float[] corners = sticker.corners();
        float x = (corners[0] + corners[4]) / 2, y = (corners[1] + corners[5]) / 2;
        // Two taps on the centre must add a copy placed 100 px to the right; a tap on the first
        // corner then deletes the original, clears the selection and hides the edit options.
        tap(sticker, x, y);
        tap(sticker, x, y);
        assertEquals(2, activity.stickerContainer.getChildCount());
        StickerView copy = (StickerView) activity.stickerContainer.getChildAt(1);
        assertEquals(corners[0] + 100, copy.corners()[0], 0.5f);
        tap(sticker, corners[0], corners[1]);
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertSame(copy, activity.stickerContainer.getChildAt(0));
        assertNull(activity.stickerView);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sticker_edit_option).getVisibility());
    }

    Bitmap saved() {
        // Decodes the file saveToFile writes, so the assertions check the composed image rather
        // than the views.
        return BitmapFactory.decodeFile(activity.canvasView.saveToFile());
    }

    /**
     * setProgress does not call onStopTrackingTouch, so the activity's listener is called by hand
     * to run its on-release handling.
     */
    SeekBar bar(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        activity.seekBarChangeListener.onStopTrackingTouch(bar);
        return bar;
    }

    /** The saved file's pixels that colour says yes to. */
    static int pixels(Bitmap saved, IntPredicate colour) {
        // Reads every pixel in one getPixels call, row by row with a stride of the width.
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        return (int) Arrays.stream(pixels).filter(colour).count();
    }

    /** The mean x and y of the saved file's pixels that colour says yes to. */
    static float[] centre(Bitmap saved, IntPredicate colour) {
        float x = 0, y = 0;
        int count = 0;
        // Index i maps to x = i % width and y = i / width. If nothing matches, count stays 0 and
        // both results are NaN.
        for (int i = 0; i < saved.getWidth() * saved.getHeight(); i++) {
            if (colour.test(saved.getPixel(i % saved.getWidth(), i / saved.getWidth()))) {
                x += i % saved.getWidth();
                y += i / saved.getWidth();
                count++;
            }
        }
        return new float[]{x / count, y / count};
    }

    @Test
    public void zoomAfterADragKeepsItsSizeThroughTheTick() throws Exception {
        StickerView sticker = addSticker();
        float[] c = sticker.corners();
        // Moves the sticker 20 px right from its centre, then drags the corner at indices 4–5 out
        // by 40 px in both directions to zoom it.
        drag(sticker, (c[0] + c[4]) / 2, (c[1] + c[5]) / 2, (c[0] + c[4]) / 2 + 20, (c[1] + c[5]) / 2);
        c = sticker.corners();
        drag(sticker, c[4], c[5], c[4] + 40, c[5] + 40);
        IntPredicate green = pixel -> Color.green(pixel) > Color.red(pixel);
        int shown = pixels(saved(), green);
        done();
        // The greenish pixel count must survive done() within 2 %, e.g. 5000 pixels allow a
        // difference of 100.
        assertEquals(shown, pixels(saved(), green), shown / 50);
    }

    @Test
    public void opacityBlurMotionAndFocalZoomReachTheSavedImage() throws Exception {
        StickerView sticker = addSticker();
        Bitmap before = saved();
        click(R.id.btn_sticker_transparent);
        // Each tool is opened, set through bar(), read back from the sticker, then closed with its
        // done button; the last save must differ from the faded one.
        bar(R.id.seekbar_sticker_opacity, 100);
        assertEquals(100, sticker.getBitmapAlpha());
        click(R.id.btn_transparent_sticker_done);
        Bitmap faded = saved();
        assertFalse(before.sameAs(faded));

        click(R.id.btn_sticker_blur);
        bar(R.id.seekbar_sticker_blur, 40);
        assertTrue(sticker.getBlurSticker() > 0);
        click(R.id.btn_blur_sticker_done);
        click(R.id.btn_sticker_motion_blur);
        // The assertions below fix progress 50 to an angle of 180 and distance progress 30 to a
        // distance of 30.
        bar(R.id.seekbar_sticker_motion_blur_angle, 50);
        bar(R.id.seekbar_sticker_motion_blur_distance, 30);
        assertEquals(30f, sticker.getMotionBlurDistance(), 0.001f);
        assertEquals(180f, sticker.getMotionBlurAngle(), 0.001f);
        click(R.id.btn_motion_blur_sticker_done);
        click(R.id.btn_sticker_focal_zoom);
        bar(R.id.seekbar_sticker_focal_zoom_horizontal, 70);
        assertEquals(70, sticker.getFocalZoomHorizontal());
        click(R.id.btn_focal_zoom_sticker_done);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_option).getVisibility());
        assertFalse(faded.sameAs(saved()));
    }

    /** Taps the hair colour palette's swatch at position. */
    void hairColour(int position) {
        // Lays the palette out 1000 px wide so view holders exist for the tapped positions;
        // positions not laid out give null.
        RecyclerView palette = activity.findViewById(R.id.rcv_frame_hair_color);
        palette.measure(0, 0);
        palette.layout(0, 0, 1000, 100);
        palette.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void hairColourTintsTheStickerAndNoneTakesItBack() throws Exception {
        StickerView sticker = addSticker();
        Bitmap picture = sticker.sourceBitmap;
        Bitmap before = saved();
        click(R.id.btn_frame_hair_color);
        hairColour(3);
        settle();
        // A swatch replaces sourceBitmap with a tinted bitmap, and "none" must put back the very
        // same bitmap instance.
        assertFalse(picture.sameAs(sticker.sourceBitmap));
        assertFalse(before.sameAs(saved()));
        click(R.id.btn_frame_hair_color_none);
        assertSame(picture, sticker.sourceBitmap);
        click(R.id.btn_frame_hair_color_back);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_option).getVisibility());
    }

    @Test
    public void eachHairColourTintsTheStickersOwnPicture() throws Exception {
        StickerView sticker = addSticker();
        int x = sticker.sourceBitmap.getWidth() / 2, y = sticker.sourceBitmap.getHeight() / 2;
        click(R.id.btn_frame_hair_color);
        // Swatch 3, then 5, then 3 again must give the first pixel back, so each tint starts from
        // the sticker's own picture, not the last tint.
        hairColour(3);
        int first = sticker.sourceBitmap.getPixel(x, y);
        hairColour(5);
        assertNotEquals(Color.WHITE, sticker.sourceBitmap.getPixel(x, y));
        hairColour(3);
        assertEquals(first, sticker.sourceBitmap.getPixel(x, y));
    }

    @Test
    public void skewSlantsTheStickerResetAndApply() throws Exception {
        StickerView sticker = addSticker();
        int width = sticker.sourceBitmap.getWidth();
        click(R.id.btn_sticker_skew);
        ImageSticker skew = activity.activeImageSticker;
        // A 50 px horizontal drag slants the sticker; resetSkew must return the skew matrix to
        // identity before a second drag is applied.
        skew.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        skew.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 100));
        click(R.id.resetSkew);
        assertTrue(skew.skew.isIdentity());
        skew.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        skew.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 100));
        Bitmap before = saved();
        click(R.id.apply_skew);
        // Applying the skew widens the picture and must keep full opacity (alpha 255).
        assertTrue(sticker.sourceBitmap.getWidth() > width);
        assertEquals(255, sticker.getBitmapAlpha());
        assertFalse(before.sameAs(saved()));
    }

    /** A finger drawn on the screen from x, y of the view, 5 px to the right. */
    static void stroke(View view, float x, float y) {
        // Converts view-local points to window coordinates and dispatches to the root view, so the
        // event reaches the view through normal hit-testing.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        drag(view.getRootView(), at[0] + x, at[1] + y, at[0] + x + 5, at[1] + y);
    }

    /** Strokes the eraser across the middle of the sticker's picture. */
    static void erase(EraserView eraser) {
        // The middle of the edited bitmap is mapped through viewMatrix into view coordinates
        // before stroking.
        float[] middle = {eraser.edited.getWidth() / 2f, eraser.edited.getHeight() / 2f};
        eraser.viewMatrix.mapPoints(middle);
        stroke(eraser, middle[0], middle[1]);
    }

    @Test
    public void skewDoneKeepsTheSlantedStickerInPlace() throws Exception {
        StickerView sticker = addSticker();
        IntPredicate green = pixel -> Color.green(pixel) > Color.red(pixel);
        float[] before = centre(saved(), green);
        float[] c = sticker.corners();
        click(R.id.btn_sticker_skew);
        drag(activity.activeImageSticker, (c[0] + c[4]) / 2, (c[1] + c[5]) / 2, (c[0] + c[4]) / 2 + 60, (c[1] + c[5]) / 2);
        click(R.id.apply_skew);
        done();
        // After a 60 px skew drag and done(), the centre of the green pixels must stay within 3 px
        // of where it was.
        assertArrayEquals(before, centre(saved(), green), 3);
    }

    @Test
    public void eraserCancelsOrErasesWithUndoRedoAndKeepsItsSettings() throws Exception {
        StickerView sticker = addSticker();
        Bitmap picture = sticker.sourceBitmap;
        click(R.id.btn_sticker_eraser);
        ((SeekBar) activity.findViewById(R.id.seekbar_size_cut)).setProgress(30);
        ((SeekBar) activity.findViewById(R.id.seekbar_hardness_cut)).setProgress(90);
        assertEquals(90, activity.eraserView.getHardness());
        erase(activity.eraserView);
        click(R.id.btnBackEraser);
        assertSame(picture, sticker.sourceBitmap);
        assertNull(activity.eraserView);

        click(R.id.btn_sticker_eraser);
        EraserView eraser = activity.eraserView;
        // On reopening, the size bar keeps 30 and hardness 90 is stored under "hardnessEraser".
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.seekbar_size_cut)).getProgress());
        assertEquals(90, AppUtils.getInt(activity, "hardnessEraser", 0));
        // The mode buttons set eraser.mode to 3 for redraw, 4 for zoom and 2 for erase; erasing
        // needs mode 2.
        click(R.id.layout_redraw);
        assertEquals(3, eraser.mode);
        click(R.id.layout_zoom);
        assertEquals(4, eraser.mode);
        click(R.id.layout_eraser);
        assertEquals(2, eraser.mode);
        erase(eraser);
        int x = eraser.edited.getWidth() / 2, y = eraser.edited.getHeight() / 2;
        assertTrue(Color.alpha(eraser.edited.getPixel(x, y)) < 50);
        // After one stroke, undo is enabled and redo is not; after an undo, the middle pixel is
        // fully opaque again and redo becomes enabled.
        assertTrue(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_eraser_redo).isEnabled());
        click(R.id.btn_eraser_undo);
        assertEquals(255, Color.alpha(eraser.edited.getPixel(x, y)));
        assertTrue(activity.findViewById(R.id.btn_eraser_redo).isEnabled());
        click(R.id.btn_eraser_redo);
        Bitmap before = saved();
        click(R.id.btn_eraser_sticker_done);
        // Done copies the erased pixels into the sticker's sourceBitmap and returns to the edit
        // options.
        assertTrue(Color.alpha(sticker.sourceBitmap.getPixel(x, y)) < 50);
        assertFalse(before.sameAs(saved()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_option).getVisibility());
    }

    @Test
    public void eraserAndSkewStrokesOnTheStickerEditIt() throws Exception {
        StickerView sticker = addSticker();
        float[] place = sticker.corners();
        click(R.id.btn_sticker_eraser);
        EraserView eraser = activity.eraserView;
        erase(eraser);
        assertTrue(Color.alpha(eraser.edited.getPixel(eraser.edited.getWidth() / 2, eraser.edited.getHeight() / 2)) < 50);
        click(R.id.btn_eraser_sticker_done);
        click(R.id.btn_sticker_skew);
        // The skew stroke is aimed at the sticker's centre as it was before erasing; the sticker's
        // first corner must not move by more than 0.01.
        stroke(activity.activeImageSticker, (place[0] + place[4]) / 2, (place[1] + place[5]) / 2);
        assertFalse(activity.activeImageSticker.skew.isIdentity());
        assertEquals(place[0], sticker.corners()[0], 0.01f);
    }

    @Test
    public void echoReplacesTheStickerWithItsTrail() throws Exception {
        StickerView sticker = addSticker();
        Bitmap before = saved();
        click(R.id.btn_sticker_echo);
        EchoFragment echo = (EchoFragment) activity.getSupportFragmentManager().findFragmentByTag("echoFragment");
        // button1 sets the echo view to mode 1. Saving must close the fragment and put one new
        // sticker in place of the old one, with a taller bitmap holding the trail.
        echo.getView().findViewById(R.id.button1).performClick();
        assertEquals(1, echo.stickerView.getMode());
        echo.getView().findViewById(R.id.btnSave).performClick();
        settle();
        assertFalse(echo.isAdded());
        assertEquals(1, activity.stickerContainer.getChildCount());
        StickerView echoed = (StickerView) activity.stickerContainer.getChildAt(0);
        assertNotSame(sticker, echoed);
        assertTrue(echoed.sourceBitmap.getHeight() > sticker.sourceBitmap.getHeight());
        assertFalse(before.sameAs(saved()));
    }

    @Test
    public void textLaidInTheFrameEditorIsSavedAndSurvivesARestart() throws Exception {
        open();
        Bitmap before = saved();
        click(R.id.button_pip_text);
        TextEditFragment editor = TextTool.find(activity);
        editor.editText.setText("Hello");
        editor.getView().findViewById(R.id.text_lib_ok).performClick();
        settle();
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertFalse(before.sameAs(saved()));
        // After recreate, the text must come back as a child whose tag is a TextSticker holding
        // "Hello".
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertEquals("Hello", ((app.editor.sticker.text.TextSticker) activity.stickerContainer.getChildAt(0).getTag()).text);
    }

    /** Presses ✓ and waits for the stickers to be rendered into the photo. */
    void done() throws Exception {
        // Compared by identity, so waitFor ends only once a new bitmap has been assigned.
        Bitmap photo = activity.sourceBitmap;
        click(R.id.button_save_pip_image);
        waitFor(() -> activity.sourceBitmap != photo);
    }

    @Test
    public void stickerRoundAfterADoneKeepsThePhotosFit() throws Exception {
        addSticker();
        done();
        // mapRadius(100) measures the photo's scale. A new sticker that is then cancelled must
        // leave it within 1 % of the scale after done().
        float fit = activity.imageMatrix.mapRadius(100);
        pickSticker();
        click(R.id.button_cancel_pip_image);
        assertEquals(fit, activity.imageMatrix.mapRadius(100), fit / 100);
    }

    @Test
    public void stickerDoneKeepsLaidTextsAsTexts() throws Exception {
        open();
        click(R.id.button_pip_text);
        TextTool.find(activity).editText.setText("Hello");
        TextTool.find(activity).getView().findViewById(R.id.text_lib_ok).performClick();
        click(R.id.button_pip_sticker);
        pickSticker();
        // done() renders the picked sticker into the photo, but the laid text must stay as the
        // only child, still tagged TextSticker.
        done();
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertTrue(activity.stickerContainer.getChildAt(0).getTag() instanceof app.editor.sticker.text.TextSticker);
    }

    /**
     * Matches strongly blue pixels with little red, used to find the text's background in saved
     * images.
     */
    static final IntPredicate BLUE = pixel -> Color.blue(pixel) > 200 && Color.red(pixel) < 50;

    /** Lays words on a blue background with the TEXT tool and returns the laid text. */
    StickerView layBlueText(String words) {
        click(R.id.button_pip_text);
        TextEditFragment editor = TextTool.find(activity);
        ((GridView) editor.getView().findViewById(R.id.gridViewBackgroundColor)).performItemClick(null, 7, 7);
        editor.editText.setText(words);
        editor.getView().findViewById(R.id.text_lib_ok).performClick();
        settle();
        return (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
    }

    @Test
    public void aDraggedTextKeepsItsSizeAndPlaceThroughAStickersTick() throws Exception {
        open();
        StickerView text = layBlueText("World");
        // Drags the text 150 px down by a point just inside its first corner. Its blue pixel count
        // (within 2 %) and blue centre (within 2 px) must then survive a sticker being added and
        // done.
        drag(text, text.corners()[0] + 3, text.corners()[1] + 3, text.corners()[0] + 3, text.corners()[1] + 150);
        Bitmap before = saved();
        click(R.id.button_pip_sticker);
        pickSticker();
        done();
        Bitmap after = saved();
        assertEquals(pixels(before, BLUE), pixels(after, BLUE), pixels(before, BLUE) / 50);
        assertArrayEquals(centre(before, BLUE), centre(after, BLUE), 2);
    }

    /** A finger held still on x, y of the view for a second. */
    static void longPress(View view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // Holds the finger down for one second of looper time, so the long-press timeout passes
        // before UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        settle();
    }

    @Test
    public void longPressEditsALaidTextAndDoneReplacesIt() throws Exception {
        open();
        StickerView text = layBlueText("Hi");
        int before = pixels(saved(), BLUE);
        // A long press must open the text editor holding the laid words. Saving longer words
        // replaces the text in place: one child, same first-corner x, and over three times as many
        // blue pixels.
        longPress(text, text.corners()[0] + 3, text.corners()[1] + 3);
        TextEditFragment editor = TextTool.find(activity);
        assertEquals("Hi", editor.editText.getText().toString());
        editor.editText.setText("Hi there, all");
        editor.getView().findViewById(R.id.text_lib_ok).performClick();
        settle();
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertEquals(text.corners()[0], ((StickerView) activity.stickerContainer.getChildAt(0)).corners()[0], 0.01f);
        assertTrue(pixels(saved(), BLUE) > before * 3);
    }
}
