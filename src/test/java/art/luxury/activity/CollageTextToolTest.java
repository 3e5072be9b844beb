/*
 * Tests the collage's text tool: the editing fragment's field, grids, bars and keyboard panel, and
 * the text stickers it places on the collage. setUp opens a two-photo collage and the editor, and
 * TextTool.find returns the open editor fragment or null once it closes. submit types the words,
 * confirms, and returns the last sticker added, and the later tests then move, turn, copy, delete,
 * restore and save that sticker. The static helpers from CollageArtActivityTest do the launching,
 * waiting, settling and touching.
 */
package art.luxury.activity;

import static art.luxury.activity.CollageArtActivityTest.open;
import static art.luxury.activity.CollageArtActivityTest.settle;
import static art.luxury.activity.CollageArtActivityTest.touch;
import static art.luxury.activity.CollageArtActivityTest.waitFor;
import static art.luxury.activity.FrameStickerTest.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.editor.sticker.text.TextSticker;
import app.fragment.TextEditFragment;
import app.widget.StickerView;
import core.app.text.tool.TextTool;
import luxury.art.blend.me.photo.maker.R;

/** The collage's text tool: TextEditFragment's jobs, and the text stickers it lays on the collage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CollageTextToolTest {
    CollageArtActivity activity;
    TextEditFragment editor;

    @Before
    public void setUp() throws Exception {
        activity = open(2);
        openEditor();
    }

    void openEditor() {
        activity.findViewById(R.id.button_mirror_text).performClick();
        settle();
        // Found again after every opening, because each press may create a new fragment.
        editor = TextTool.find(activity);
    }

    void click(int id) {
        // Ids are looked up in the fragment's own view, not the activity's.
        editor.getView().findViewById(id).performClick();
        settle();
    }

    void pick(int gridId, int position) {
        GridView grid = editor.getView().findViewById(gridId);
        // No item view is passed, and the id equals the position, so the grid's listener acts on
        // the position alone.
        grid.performItemClick(null, position, position);
    }

    StickerView submit(String text) {
        editor.editText.setText(text);
        click(R.id.text_lib_ok);
        // The new sticker is the last child of the container.
        return (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
    }

    @Test
    public void typingFillsTheTextAndAnEmptyFieldStandsForThePlaceholder() {
        editor.editText.setText("Hi");
        assertEquals("Hi", editor.textData.text);
        editor.editText.setText("");
        // An empty field makes the text data fall back to "Preview Text".
        assertEquals("Preview Text", editor.textData.text);
    }

    @Test
    public void emptyOrPlaceholderTextAsksForTextAndAddsNothing() {
        click(R.id.text_lib_ok);
        assertEquals(activity.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The placeholder in lower case is refused too, so the check ignores case.
        editor.editText.setText("preview text");
        click(R.id.text_lib_ok);
        assertEquals(activity.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.stickerContainer.getChildCount());
    }

    @Test
    public void fontGridSetsTheTypefaceOfTheFieldAndTheText() {
        click(R.id.text_lib_font);
        assertEquals(View.VISIBLE, editor.fontGrid.getVisibility());
        pick(R.id.gridview_font, 0);
        assertEquals("font_text/ahundredmiles.ttf", editor.textData.getFontPath());
        Paint plain = new Paint();
        plain.setTextSize(editor.editText.getTextSize());
        // The chosen font changes the width of the same words by more than half a pixel against a
        // default paint of equal size, and this is checked for both the field and the text paint.
        assertNotEquals(plain.measureText("Wide words"), editor.editText.getPaint().measureText("Wide words"), 0.5f);
        plain.setTextSize(editor.textData.paint.getTextSize());
        assertNotEquals(plain.measureText("Wide words"), editor.textData.paint.measureText("Wide words"), 0.5f);
    }

    @Test
    public void colourGridsColourTheTextAndItsBackground() {
        click(R.id.text_lib_color);
        assertEquals(View.VISIBLE, editor.colorContainer.getVisibility());
        pick(R.id.gridViewColor, 3);
        // The test expects grid position 3 to give COLORS[2], and the field's colour to follow it.
        assertEquals(TextSticker.COLORS[2], editor.textData.paint.getColor());
        assertEquals(TextSticker.COLORS[2], editor.editText.getCurrentTextColor());
        click(R.id.text_lib_bg_color);
        // Opening the background grid hides the text colour grid.
        assertEquals(View.GONE, editor.colorContainer.getVisibility());
        pick(R.id.gridViewBackgroundColor, 7);
        assertEquals(Color.BLUE, editor.textData.getBackgroundColor());
        assertEquals(Color.BLUE, ((ColorDrawable) editor.editText.getBackground()).getColor());
    }

    @Test
    public void opacityBarsFadeTheTextAndItsBackground() {
        // Background grid position 2 is expected to be pure red, which the argb check below relies
        // on.
        pick(R.id.gridViewBackgroundColor, 2);
        ((SeekBar) editor.getView().findViewById(R.id.seekbar_text_color_opacity)).setProgress(100);
        ((SeekBar) editor.getView().findViewById(R.id.seekbar_text_background_color_opacity)).setProgress(51);
        assertEquals(100, Color.alpha(editor.editText.getCurrentTextColor()));
        assertEquals(100, editor.textData.paint.getAlpha());
        // Opacity 51 replaces only the alpha and leaves red, green and blue as they were.
        assertEquals(Color.argb(51, 255, 0, 0), editor.textData.getBackgroundColor());
    }

    @Test
    public void alignmentCyclesCentreRightLeft() {
        int[] gravities = {Gravity.CENTER_HORIZONTAL, Gravity.RIGHT, Gravity.LEFT};
        Paint.Align[] aligns = {Paint.Align.CENTER, Paint.Align.RIGHT, Paint.Align.LEFT};
        for (int i = 0; i < 3; i++) {
            click(R.id.text_lib_align);
            // The first press gives centre, so the cycle runs centre, right, left, and the field's
            // gravity and the paint's align change together.
            assertEquals(gravities[i], editor.editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            assertEquals(aligns[i], editor.textData.paint.getTextAlign());
        }
    }

    @Test
    public void keyboardPanelTakesTheHeightTheKeyboardCovers() {
        View main = editor.getView().findViewById(R.id.text_lib_main_layout);
        View panel = editor.getView().findViewById(R.id.text_lib_container);
        Rect visible = new Rect();
        main.getWindowVisibleDisplayFrame(visible);
        // The layout is made 300 px taller than the visible frame, which looks to the listener
        // like a keyboard covering 300 px.
        main.layout(0, 0, main.getWidth(), visible.height() + 300);
        // The global layout listener is fired by hand, as no real keyboard is shown.
        main.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(300, panel.getLayoutParams().height);
    }

    @Test
    public void backClosesAGridThenTheEditor() {
        click(R.id.text_lib_font);
        activity.onBackPressed();
        // The first back only hides the open grid and leaves the editor.
        assertEquals(View.GONE, editor.fontGrid.getVisibility());
        activity.onBackPressed();
        settle();
        assertNull(TextTool.find(activity));
    }

    @Test
    public void textLandsAsAStickerThatMovesTurnsCopiesAndDeletes() {
        StickerView text = submit("Hi");
        assertNull(TextTool.find(activity));
        assertEquals("Hi", ((TextSticker) text.getTag()).text);
        float[] c = text.corners();
        // The corners come as x, y pairs, so items 0 and 4 are opposite corners and their mean is
        // the centre.
        float cx = (c[0] + c[4]) / 2;
        float cy = (c[1] + c[5]) / 2;
        touch(text, MotionEvent.ACTION_DOWN, cx, cy);
        touch(text, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(text, MotionEvent.ACTION_UP, cx + 30, cy + 20);
        // A drag from the centre moves the whole sticker by the finger's 30 and 20 px.
        assertEquals(c[0] + 30, text.corners()[0], 0.01f);
        assertEquals(c[1] + 20, text.corners()[1], 0.01f);

        c = text.corners();
        cx = (c[0] + c[4]) / 2;
        cy = (c[1] + c[5]) / 2;
        touch(text, MotionEvent.ACTION_DOWN, c[4], c[5]);
        // The handle at corners 4 and 5 is dragged to its point turned a quarter turn about the
        // centre: offset (dx, dy) becomes (-dy, dx).
        touch(text, MotionEvent.ACTION_MOVE, cx - (c[5] - cy), cy + (c[4] - cx));
        touch(text, MotionEvent.ACTION_UP, cx - (c[5] - cy), cy + (c[4] - cx));
        float[] values = new float[9];
        text.getData().matrix.getValues(values);
        // The angle is read back from the matrix as atan2 of sine over cosine.
        assertEquals(90, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.5);

        touch(text, MotionEvent.ACTION_DOWN, cx, cy);
        touch(text, MotionEvent.ACTION_UP, cx, cy);
        // The second tap comes 100 ms after the first, within the window that treats two taps as a
        // double tap and copies the sticker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(text, MotionEvent.ACTION_DOWN, cx, cy);
        touch(text, MotionEvent.ACTION_UP, cx, cy);
        assertEquals(2, activity.stickerContainer.getChildCount());
        StickerView copy = (StickerView) activity.stickerContainer.getChildAt(1);
        // The copy shares the original's TextSticker, not a copy of it, and sits 100 px to its
        // right.
        assertSame(text.getTag(), copy.getTag());
        assertEquals(text.corners()[0] + 100, copy.corners()[0], 0.01f);

        float[] corners = text.corners();
        // A touch on the first corner deletes the original, leaving the copy as the only child.
        touch(text, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertSame(copy, activity.stickerContainer.getChildAt(0));
    }

    @Test
    public void textsSurviveARestartAndTheOpenEditorStillAddsText() throws Exception {
        // A separately controlled instance, so recreate can run on it.
        ActivityController<CollageArtActivity> controller = Robolectric.buildActivity(CollageArtActivity.class, activity.getIntent()).setup();
        activity = controller.get();
        waitFor(() -> activity.collageView != null);
        settle();
        openEditor();
        StickerView text = submit("Kept");
        touch(text, MotionEvent.ACTION_DOWN, text.corners()[0] + 5, text.corners()[1] + 5);
        // No ACTION_UP is sent: the sticker has moved by the time of the move, which is the place
        // read next.
        touch(text, MotionEvent.ACTION_MOVE, text.corners()[0] + 45, text.corners()[1] + 5);
        float[] place = text.corners();
        // The editor is open again when recreate runs, so the restored activity must bring it back
        // still able to add text.
        openEditor();
        controller.recreate();
        activity = controller.get();
        waitFor(() -> activity.collageView != null);
        settle();
        StickerView restored = (StickerView) activity.stickerContainer.getChildAt(0);
        assertEquals("Kept", ((TextSticker) restored.getTag()).text);
        assertEquals(place[0], restored.corners()[0], 0.01f);
        assertEquals(place[1], restored.corners()[1], 0.01f);
        // Found again, as recreation replaced the fragment.
        editor = TextTool.find(activity);
        submit("New");
        assertEquals(2, activity.stickerContainer.getChildCount());
    }

    /** Saves the collage and tells whether its file is blue at the point x, y of text. */
    boolean savedBlueAt(StickerView text, float x, float y) throws Exception {
        float[] inside = {x, y};
        // The point is in the text's own coordinates, and its matrix maps it to the screen.
        text.getData().matrix.mapPoints(inside);
        activity.findViewById(R.id.button_save_collage_image).performClick();
        settle();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        Bitmap saved = BitmapFactory.decodeFile(started.getStringExtra("KEY_CHOOSE"));
        // Only positive view offsets are taken off, since the saved image starts at the collage's
        // corner and not at the view's.
        int pixel = saved.getPixel((int) inside[0] - Math.max(0, activity.collageView.offsetX), (int) inside[1] - Math.max(0, activity.collageView.offsetY));
        // A pixel counts as blue when blue is above 200 and red and green are below 50.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50;
    }

    @Test
    public void savedCollageHoldsTheText() throws Exception {
        pick(R.id.gridViewBackgroundColor, 7);
        // Point (3, 3) near the text's corner is on its blue background, so the saved file must
        // hold the text there.
        assertTrue(savedBlueAt(submit("Hi"), 3, 3));
    }

    @Test
    public void longPressEditsALaidTextAndTheSavedCollageHoldsTheNewWords() throws Exception {
        pick(R.id.gridViewBackgroundColor, 7);
        StickerView text = submit("Hi");
        // Width of the text before the edit.
        float end = text.contentWidth();
        longPress(text, text.corners()[0] + 3, text.corners()[1] + 3);
        editor = TextTool.find(activity);
        assertEquals("Hi", editor.editText.getText().toString());
        StickerView edited = submit("Hi there, all");
        // Editing replaces the long-pressed sticker instead of adding a new one.
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertEquals("Hi there, all", ((TextSticker) edited.getTag()).text);
        // 30 px past the old width is inside the text only if the longer words widened the sticker
        // in the saved file.
        assertTrue(savedBlueAt(edited, end + 30, 3));
    }
}
