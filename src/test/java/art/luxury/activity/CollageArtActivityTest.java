/*
 * Robolectric tests that drive the collage editor through its real screens, covering layout,
 * ratio, screen modes, cascade, touch gestures, cell menus, stickers, pen, grid lock, saving and
 * back. Each test starts from open, which launches the collage the way the home screen does and
 * polls until its collage view exists. Every click or tap is followed by settle, which advances
 * the main looper's clock so posted work and layout run before the assertions. Geometry is checked
 * through the pieces of the current page, and colours through render or the saved file.
 * Coordinates in collage space are mapped through animMatrix to reach view pixels.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.editor.sticker.EraserView;
import app.crop.CropFragment;
import app.widget.StickerView;
import art.luxury.SamplePhotos;
import art.luxury.mainHome.StartHomeActivity;
import collage.kit.frame.design.data.model.Piece;
import collagekit.frame.layout.model.draw.style.CollageStyle;
import lib.collage.engine.grid.layout.piece.Layer;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CollageArtActivityTest {
    /**
     * Replaced by tests that open a different collage or recreate it, so piece and click always
     * act on the latest instance.
     */
    CollageArtActivity activity;

    @Before
    public void setUp() throws Exception {
        // These fields are static, so a value set by one test would stay in the JVM for the next;
        // resetting them gives every test an unlocked grid and no border.
        CollageArtActivity.gridLocked = false;
        CollageStyle.borderWidth = 0;
        // Three photos are the default; tests that need one photo or a fresh instance reassign
        // activity themselves.
        activity = open(3);
    }

    /** Starts the collage as the home screen does with count picked photos, and waits for them. */
    static CollageArtActivity open(int count) throws Exception {
        SamplePhotos.install(count);
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            // Ids run 1..count, which matches the picks the home screen would report, so picked id
            // 2 later refers to the second photo, bitmaps[1].
            ids[i] = i + 1;
        }
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        // The home activity branches on entry, and this value sends the selection to the collage
        // rather than to another editor.
        home.entry = R.id.btn_home_collage;
        home.onSelectionFinished(ids, new int[count], false, false, false);
        // Taking the started intent rather than building one makes the collage receive exactly the
        // extras the home screen packs.
        Intent intent = shadowOf(home).getNextStartedActivity();
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        // The collage view appears only after the photos finish loading, so the test cannot go on
        // until it exists.
        waitFor(() -> collage.collageView != null);
        settle();
        return collage;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms real sleep plus a looper idle gives about five seconds,
        // which lets background work finish and its posted results run on the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition still false at the timeout fails the
        // test here rather than later with a null.
        assertTrue(condition.getAsBoolean());
    }

    /** Runs what is posted, frames (layout) included. */
    static void settle() {
        // Robolectric's paused looper runs only what is due, so advancing the clock by 400 ms also
        // runs delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Taps the list's item at position (after the list was laid out). */
    static void clickItem(RecyclerView list, int position) {
        settle();
        // The view holder exists only for a laid-out position, so the settle above must run first
        // or this returns null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event with down and event time both set to now, which is enough for
        // click and drag handling.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Sends an event of as many fingers as there are x, y pairs. */
    static void fingers(View view, int action, float... xy) {
        // Each x, y pair becomes one pointer, so six values make three fingers. Pointer ids are
        // simply 0, 1 and 2 in order.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments give no meta or button state, a precision of 1 in x and y, and no
        // device, edge flags, source or flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers 120 px apart around (x, y), their line turned degrees clockwise. */
    static float[] across(float x, float y, double degrees) {
        // For degrees 0 the fingers are (x-60, y) and (x+60, y). For 90 they are (x, y-60) and (x,
        // y+60), which turns clockwise on screen because y grows downward.
        float dx = (float) (60 * Math.cos(Math.toRadians(degrees)));
        float dy = (float) (60 * Math.sin(Math.toRadians(degrees)));
        return new float[]{x - dx, y - dy, x + dx, y + dy};
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    Piece piece(int index) {
        // Piece bounds are in collage coordinates and do not include animMatrix or the view
        // offsets.
        return activity.collageView.pages.get(activity.collageView.currentPage).pieces[index];
    }

    /** Taps the middle of a cell, which selects it. */
    void select(int index) {
        // Bounds are passed without mapping through animMatrix, so this hits the middle only while
        // that matrix leaves the cell centres in place.
        tap(activity.collageView, piece(index).bounds.centerX(), piece(index).bounds.centerY());
    }

    Bitmap render() {
        // The bitmap matches the view's size, so pixels read from it line up with view coordinates
        // after mapping through animMatrix.
        Bitmap bitmap = Bitmap.createBitmap(activity.collageView.getWidth(), activity.collageView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.collageView.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void positive(AlertDialog dialog) {
        // Clicking the positive button runs the dialog's callback, and settle lets any work it
        // posts finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static float[] values(Matrix matrix) {
        // Values come in row-major order, so Matrix.MSCALE_X, MSKEW_Y and the like index straight
        // into the array.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void changeLayoutShowsThePickedGrid() {
        // Item 2 of the grid list should become page 2, where all three cells are more than twice
        // as wide as tall.
        click(R.id.button_collage_layout);
        clickItem(activity.findViewById(R.id.recyclerView_grid), 2);
        assertEquals(2, activity.collageView.currentPage);
        for (int i = 0; i < 3; i++) {
            assertTrue(piece(i).bounds.width() > 2 * piece(i).bounds.height());
        }
    }

    @Test
    public void ratioButtonsReshapeTheCollage() {
        click(R.id.button_collage_ratio);
        click(R.id.button169);
        // The cells are joined as a union so the check measures the whole collage's outline rather
        // than any one cell.
        RectF all = new RectF(piece(0).cellRect);
        for (int i = 1; i < 3; i++) {
            all.union(piece(i).cellRect);
        }
        assertEquals(16 / 9f, all.width() / all.height(), 0.05f);
    }

    @Test
    public void screenModeGoesOriginalSquareInstagramAndBackToTheChosenSize() throws Exception {
        // One photo, so the original mode has a single image whose shape the bounds can follow.
        activity = open(1);
        click(R.id.button_collage_custom);
        ((SeekBar) activity.findViewById(R.id.seekbar_size)).setProgress(60);
        // The test expects size progress 60 to shrink the collage's draw matrix to 0.7.
        assertEquals(0.7f, values(activity.collageView.animMatrix)[Matrix.MSCALE_X], 0.001f);

        Button mode = activity.findViewById(R.id.button_collage_screen_mode);
        click(R.id.button_collage_screen_mode);
        // Each press moves the mode to the next entry, and the button label names the mode now
        // shown.
        assertEquals(activity.getString(R.string.hdr_fx_original), mode.getText().toString());
        assertEquals(64 / 48f, piece(0).bounds.width() / piece(0).bounds.height(), 0.01f);
        // Original mode draws the collage at full scale, whatever the size bar says.
        assertEquals(1f, values(activity.collageView.animMatrix)[Matrix.MSCALE_X], 0.001f);
        click(R.id.button_collage_screen_mode);
        assertEquals(activity.getString(R.string.square), mode.getText().toString());
        assertEquals(1f, piece(0).bounds.width() / piece(0).bounds.height(), 0.01f);
        click(R.id.button_collage_screen_mode);
        assertEquals(activity.getString(R.string.instagram), mode.getText().toString());
        // Going back to the last mode brings back the 0.7 scale and keeps the bar at 60, so the
        // chosen size outlives the trip through the other modes.
        assertEquals(0.7f, values(activity.collageView.animMatrix)[Matrix.MSCALE_X], 0.001f);
        assertEquals(60, activity.zoomSeekBar.getProgress());
    }

    @Test
    public void cascadeRepeatsTheBlurredBackgroundInNestedFrames() throws Exception {
        activity = open(1);
        click(R.id.button_collage_cascade);
        // Cascade shows the flipper's seventh panel and switches the background to mode 2.
        assertEquals(6, activity.viewFlipper.getDisplayedChild());
        assertEquals(2, activity.collageView.backgroundMode);
        ((SeekBar) activity.findViewById(R.id.seekbar_cascade_number)).setProgress(5);
        // A draw pass runs before spacing and nestedRects are read, so their values are the ones
        // the drawing left.
        render();
        assertEquals(6, activity.collageView.spacing);
        RectF innermost = activity.collageView.nestedRects[5];
        // With progress 5 the sixth rectangle must be non-empty and lie inside the outermost one,
        // which shows the frames nest.
        assertTrue(!innermost.isEmpty() && activity.collageView.nestedRects[0].contains(innermost));

        SeekBar blur = activity.findViewById(R.id.seekbar_collage_blur_cascade);
        blur.setProgress(80);
        // setProgress reports only a progress change and never the start or stop of tracking. The
        // stop callback is called by hand because the blur is applied there.
        activity.seekBarListener.onStopTrackingTouch(blur);
        // The cascade bar and the main blur bar are kept in step.
        assertEquals(80, activity.blurSeekBar.getProgress());
        assertEquals(2, activity.collageView.backgroundMode);
        // The test expects the cache entry under key 20 for progress 80, and checks the same
        // instance is drawn rather than a new one.
        assertSame(activity.collageView.bitmapCache.blurred.get(20), activity.collageView.backgroundBitmap);
    }

    @Test
    public void fingersDragPinchAndTurnAPhotoAndMoveACellBorder() {
        CollageArtActivity.CollageView view = activity.collageView;
        float[] middle = {piece(0).bounds.centerX(), piece(0).bounds.centerY()};
        // Screen point of the first cell's centre. Touches arrive in view pixels, so they must
        // pass through animMatrix to hit the cell.
        view.animMatrix.mapPoints(middle);
        float x = middle[0];
        float y = middle[1];
        float left = piece(0).imageRect().left;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 10, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 20, y);
        touch(view, MotionEvent.ACTION_UP, x + 20, y);
        // A 20 px finger drag moves the image 20 px in collage space.
        assertEquals(left + 20, piece(0).imageRect().left, 0.01f);

        float scale = piece(0).getScale();
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Index 1 in the bits above 8 marks the second pointer as the one going down. The first
        // finger stays on the cell centre.
        fingers(view, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, x, y, x + 180, y);
        for (int i = 1; i <= 5; i++) {
            fingers(view, MotionEvent.ACTION_MOVE, x, y, x + 180 + 20 * i, y);
        }
        // The fingers end 280 px apart after starting 180 apart, a spread of about 1.56, so the
        // scale must grow by more than 1.2.
        fingers(view, MotionEvent.ACTION_POINTER_UP | 1 << 8, x, y, x + 280, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        assertTrue(piece(0).getScale() > 1.2f * scale);

        // A quarter turn right and 10 degrees back; two fingers turn it 8 degrees on: it snaps to the quarter.
        click(R.id.button_collage_context_rotate_right);
        click(R.id.button_collage_context_rotate_negative);
        float[] line = across(x, y, 30);
        touch(view, MotionEvent.ACTION_DOWN, line[0], line[1]);
        fingers(view, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, line);
        for (int degrees = 32; degrees <= 38; degrees += 2) {
            line = across(x, y, degrees);
            fingers(view, MotionEvent.ACTION_MOVE, line);
        }
        fingers(view, MotionEvent.ACTION_POINTER_UP | 1 << 8, line);
        touch(view, MotionEvent.ACTION_UP, line[0], line[1]);
        assertEquals(-90f, piece(0).rotation, 0.01f);
        // MSCALE_X divided by the scale is the cosine of the turn, and it is zero only at an exact
        // quarter turn.
        assertEquals(0f, values(piece(0).matrix)[Matrix.MSCALE_X] / piece(0).getScale(), 0.001f);

        Layer border = view.layerGroups.get(0).layers.get(0);
        // The border handle's centre is in layout coordinates, so it needs the view offsets and
        // then animMatrix to become a touch point.
        float[] handle = {border.center.x + view.offsetX, border.center.y + view.offsetY};
        view.animMatrix.mapPoints(handle);
        float width = piece(0).bounds.width();
        float both = width + piece(1).bounds.width();
        touch(view, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        touch(view, MotionEvent.ACTION_MOVE, handle[0] + 15, handle[1]);
        touch(view, MotionEvent.ACTION_MOVE, handle[0] + 30, handle[1]);
        touch(view, MotionEvent.ACTION_UP, handle[0] + 30, handle[1]);
        assertTrue(piece(0).bounds.width() > width + 20);
        // The border takes from one neighbour what it gives the other, so the two widths still add
        // up to the same total within half a pixel.
        assertEquals(both, piece(0).bounds.width() + piece(1).bounds.width(), 0.5f);
    }

    @Test
    public void recreatedCollageComesBackWithItsPhotosAndGridLock() throws Exception {
        // A second, separately controlled instance is built from the same intent so the test can
        // call recreate on its controller.
        ActivityController<CollageArtActivity> controller = Robolectric.buildActivity(CollageArtActivity.class, activity.getIntent()).setup();
        activity = controller.get();
        waitFor(() -> activity.collageView != null);
        settle();
        click(R.id.button_collage_grid_lock);
        // recreate runs the save and restore path, so the photos, the cell bitmaps and the lock
        // must all come back from saved state.
        controller.recreate();
        activity = controller.get();
        waitFor(() -> activity.collageView != null);
        settle();
        assertEquals(3, activity.bitmaps.length);
        // The restored cell holds the very bitmap in the activity's array, not a copy of it.
        assertSame(activity.bitmaps[2], piece(2).getBitmap());
        assertTrue(piece(2).locked);
        // The fit button stays hidden while the grid is locked, and this holds after recreation
        // too.
        assertEquals(View.GONE, activity.findViewById(R.id.button_collage_context_fit).getVisibility());
    }

    @Test
    public void borderCornerAndSpaceChangeTheCells() {
        click(R.id.button_collage_custom);
        ((SeekBar) activity.findViewById(R.id.seekbar_padding)).setProgress(20);
        // Copied before the sliders change anything, so the later probes all measure from the cell
        // as it first was.
        RectF cell = new RectF(piece(0).bounds);
        int photo = render().getPixel((int) cell.centerX(), (int) cell.centerY());
        Matrix zoom = activity.collageView.animMatrix;
        // Ten pixels right of the cell falls in the 20-step padding gap, which shows the white
        // background.
        float[] gapPoint = {cell.right + 10, cell.centerY()};
        zoom.mapPoints(gapPoint);
        assertEquals(Color.WHITE, render().getPixel((int) gapPoint[0], (int) gapPoint[1]));

        ((SeekBar) activity.findViewById(R.id.seekbar_round)).setProgress(60);
        // Two pixels in from the corner falls outside the rounded outline once the corner bar is
        // at 60.
        float[] corner = {cell.left + 2, cell.top + 2};
        zoom.mapPoints(corner);
        assertEquals(Color.WHITE, render().getPixel((int) corner[0], (int) corner[1]));

        click(R.id.button_collage_border);
        ((SeekBar) activity.findViewById(R.id.seekbar_collage_border)).setProgress(21);
        float[] edge = {cell.centerX(), cell.top + 2};
        zoom.mapPoints(edge);
        // A border of 21 covers the pixel two in from the top edge, while the photo at the centre
        // keeps its colour.
        assertEquals(Color.WHITE, render().getPixel((int) edge[0], (int) edge[1]));
        assertEquals(photo, render().getPixel((int) cell.centerX(), (int) cell.centerY()));
    }

    @Test
    public void backgroundColourAndPatternFillTheCollage() {
        click(R.id.button_collage_background);
        clickItem(activity.findViewById(R.id.recyclerView_pattern), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_container).getVisibility());
        clickItem(activity.findViewById(R.id.recyclerView_color), 2);
        // The view's top offset plus 2 px lies in the margin above the collage, where only the
        // background is drawn.
        int margin = activity.collageView.offsetY + 2;
        assertEquals(Color.parseColor("#fa326b"), render().getPixel(activity.collageView.getWidth() / 2, margin));

        click(R.id.hide_color_container);
        clickItem(activity.findViewById(R.id.recyclerView_pattern), 1);
        // A pattern paints through a shader, which replaces the plain colour in the same margin.
        assertNotNull(activity.collageView.backgroundPaint.getShader());
        assertNotEquals(Color.parseColor("#fa326b"), render().getPixel(activity.collageView.getWidth() / 2, margin));
    }

    @Test
    public void pickedImageBecomesTheBlurredBackground() {
        click(R.id.button_collage_background);
        click(R.id.button_collage_pattern_image);
        Intent picked = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2));
        // The result is handed in directly with request code 244 and a content URI for photo id 2,
        // as if the picker had returned it.
        activity.onActivityResult(244, Activity.RESULT_OK, picked);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_collage_blur).getVisibility());
        // After the pick the blur button appears and the flipper's sixth panel shows.
        assertEquals(5, activity.viewFlipper.getDisplayedChild());
        SeekBar blur = activity.findViewById(R.id.seekbar_collage_blur);
        blur.setProgress(100);
        activity.seekBarListener.onStopTrackingTouch(blur);
        // Mode 1 draws the picked image as the background.
        assertEquals(1, activity.collageView.backgroundMode);
        int margin = activity.collageView.offsetY + 2;
        // Id 2 was loaded as the second photo, so the margin must show that bitmap's colour.
        assertEquals(activity.bitmaps[1].getPixel(5, 5), render().getPixel(activity.collageView.getWidth() / 2, margin));
    }

    @Test
    public void tappingACellOpensItsMenu() {
        select(1);
        assertEquals(1, activity.collageView.selectedCell);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_context_menu).getVisibility());
        select(1);
        // A second tap on the selected cell clears the selection, and -1 stands for no cell.
        assertEquals(-1, activity.collageView.selectedCell);
    }

    @Test
    public void swapExchangesTwoPhotos() {
        Bitmap first = activity.bitmaps[0];
        Bitmap third = activity.bitmaps[2];
        select(0);
        click(R.id.button_collage_context_swap);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_image_swap).getVisibility());
        // While the swap indicator shows, the next tap picks the partner cell instead of changing
        // the selection.
        select(2);
        assertSame(third, piece(0).getBitmap());
        assertSame(first, piece(2).getBitmap());
        // The indicator goes back to invisible, not gone, when the swap ends.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_image_swap).getVisibility());
    }

    @Test
    public void deleteRemovesThePhotoButNotTheLastOne() throws Exception {
        select(1);
        click(R.id.button_collage_context_delete);
        // The newest dialog is the delete confirmation, and its positive button carries out the
        // removal.
        positive((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(2, activity.bitmaps.length);
        // The page is rebuilt with one cell fewer, so cells and bitmaps stay the same length.
        assertEquals(2, activity.collageView.pages.get(0).pieces.length);

        select(0);
        click(R.id.button_collage_context_delete);
        positive((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(1, activity.bitmaps.length);
        assertEquals(View.GONE, activity.findViewById(R.id.button_collage_context_delete).getVisibility());
        // performClick still runs on a gone view, which reaches the guard that refuses to delete
        // the last photo.
        click(R.id.button_collage_context_delete);
        assertEquals(activity.getString(R.string.collage_lib_delete_last_image_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.bitmaps.length);
    }

    @Test
    public void cropCutsThePhotoOfTheCell() {
        select(0);
        click(R.id.button_collage_context_crop);
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        assertNotNull(crop);
        // The test expects button3 to give a crop about twice as wide as tall.
        crop.getView().findViewById(R.id.button3).performClick();
        crop.getView().findViewById(R.id.button_apply_action).performClick();
        settle();
        assertEquals(2f, activity.bitmaps[0].getWidth() / (float) activity.bitmaps[0].getHeight(), 0.1f);
        assertSame(activity.bitmaps[0], piece(0).getBitmap());
        // Applying the crop also removes the crop fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment") == null);
    }

    @Test
    public void cropKeepsItsSelectionThroughAPauseAndResume() {
        select(0);
        click(R.id.button_collage_context_crop);
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        crop.getView().findViewById(R.id.button3).performClick();
        // Capping the fragment at STARTED and then lifting it back to RESUMED puts it through
        // onPause and onResume.
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(crop, Lifecycle.State.STARTED).commitNow();
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(crop, Lifecycle.State.RESUMED).commitNow();
        // The container still holds one crop view after the resume, rather than none or a second
        // one.
        assertEquals(1, ((ViewGroup) crop.getView().findViewById(R.id.crop_view_container)).getChildCount());
        crop.getView().findViewById(R.id.button_apply_action).performClick();
        settle();
        assertEquals(2f, activity.bitmaps[0].getWidth() / (float) activity.bitmaps[0].getHeight(), 0.1f);
    }

    @Test
    public void deleteKeepsOneCellToolPerPhoto() {
        select(0);
        click(R.id.button_collage_context_delete);
        positive((AlertDialog) ShadowDialog.getLatestDialog());
        // cellTools holds one entry per photo, so it must shrink along with bitmaps.
        assertEquals(activity.bitmaps.length, activity.cellTools.length);
    }

    @Test
    public void rotateAndFlipTurnThePhoto() {
        select(0);
        click(R.id.button_collage_context_rotate_right);
        float[] turned = values(piece(0).matrix);
        // After a quarter turn the cosine term is 0 and the sine term is positive.
        assertEquals(0f, turned[Matrix.MSCALE_X], 0.001f);
        assertTrue(turned[Matrix.MSKEW_Y] > 0);
        click(R.id.button_collage_context_rotate_left);
        click(R.id.button_collage_context_flip_horizontal);
        // The left turn undoes the right one, so the negative x scale comes from the flip alone.
        assertTrue(values(piece(0).matrix)[Matrix.MSCALE_X] < 0);
    }

    @Test
    public void zoomAndMoveStopAtTheirLimits() {
        select(0);
        float scale = piece(0).getScale();
        click(R.id.button_collage_context_zoom_in);
        assertTrue(piece(0).getScale() > scale);
        for (int i = 0; i < 20; i++) {
            // Twenty more presses go past the largest zoom, so the last toast reports the limit.
            click(R.id.button_collage_context_zoom_in);
        }
        assertEquals(activity.getString(R.string.collage_lib_maximum_zoom), ShadowToast.getTextOfLatestToast());

        click(R.id.button_collage_move);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_move).getVisibility());
        float left = piece(0).imageRect().left;
        click(R.id.button_collage_context_move_left);
        assertTrue(piece(0).imageRect().left < left);
        for (int i = 0; i < 60; i++) {
            // Sixty more presses push the image to its left limit.
            click(R.id.button_collage_context_move_left);
        }
        assertEquals(activity.getString(R.string.collage_lib_max_left), ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 40; i++) {
            click(R.id.button_collage_context_zoom_out);
        }
        assertEquals(activity.getString(R.string.collage_lib_minimum_zoom), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the sticker tool and taps the first sticker of its grid. */
    StickerView addSticker() {
        click(R.id.button_mirror_sticker);
        settle();
        ViewGroup grid = activity.findViewById(R.id.fml_collage_sticker_shop_container);
        RecyclerView stickers = null;
        // The shop holds two lists sharing the id rcv_data. The one under ll_sticker_header is
        // skipped, and the last match left is the sticker grid.
        for (View view : grid.getTouchables()) {
            if (view.getParent() instanceof RecyclerView && ((View) view.getParent()).getId() == R.id.rcv_data
                    && ((View) view.getParent().getParent()).getId() != R.id.ll_sticker_header) {
                stickers = (RecyclerView) view.getParent();
            }
        }
        clickItem(stickers, 0);
        // New stickers are added last, so the final child is the one just placed.
        return (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
    }

    @Test
    public void pickedStickerLandsOnTheCollageWithItsPanel() {
        StickerView sticker = addSticker();
        assertSame(sticker, activity.selectedSticker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_sticker_edit).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_option).getVisibility());
    }

    @Test
    public void stickerOpacityBlurMotionAndFocalZoomChangeItsPicture() {
        StickerView sticker = addSticker();
        click(R.id.btn_sticker_transparent);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
        // The test expects opacity progress 100 to become a bitmap alpha of 100.
        assertEquals(100, sticker.getBitmapAlpha());
        click(R.id.btn_transparent_sticker_done);

        click(R.id.btn_sticker_blur);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_blur)).setProgress(40);
        // Blur progress 40 is expected to become a blur value of 10.
        assertEquals(10, sticker.getBlurSticker());
        // The blurred picture is a new bitmap, so the source is kept for later edits.
        assertNotSame(sticker.sourceBitmap, sticker.getSavedStickerBitmap());
        click(R.id.btn_blur_sticker_done);

        click(R.id.btn_sticker_motion_blur);
        SeekBar distance = activity.findViewById(R.id.seekbar_sticker_motion_blur_distance);
        distance.setProgress(30);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_motion_blur_angle)).setProgress(100);
        activity.seekBarListener.onStopTrackingTouch(distance);
        // The test expects distance progress 30 to give 3 and angle progress 100 to give 45
        // degrees.
        assertEquals(3f, sticker.getMotionBlurDistance(), 0.001f);
        assertEquals(45f, sticker.getMotionBlurAngle(), 0.001f);
        click(R.id.btn_motion_blur_sticker_done);
        click(R.id.btn_sticker_motion_blur);
        // Reopening the panel and stopping on the distance bar again must keep the 45-degree angle
        // rather than reset it.
        activity.seekBarListener.onStopTrackingTouch(distance);
        assertEquals(45f, sticker.getMotionBlurAngle(), 0.001f);
        click(R.id.btn_motion_blur_sticker_done);

        click(R.id.btn_sticker_focal_zoom);
        SeekBar horizontal = activity.findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        horizontal.setProgress(70);
        activity.seekBarListener.onStopTrackingTouch(horizontal);
        assertEquals(70, sticker.getFocalZoomHorizontal());
        click(R.id.btn_focal_zoom_sticker_done);
        // Closing the focal zoom panel brings back the sticker's option bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_option).getVisibility());
    }

    @Test
    public void eraserClearsTheStickerWithUndoAndRedo() {
        StickerView sticker = addSticker();
        click(R.id.btn_sticker_eraser);
        // The eraser view is created when the tool opens, as the only child of the eraser
        // container.
        EraserView eraser = (EraserView) activity.eraserContainer.getChildAt(0);
        settle();
        float[] middle = {eraser.edited.getWidth() / 2f, eraser.edited.getHeight() / 2f};
        // The bitmap's centre is mapped through the eraser's view matrix to find where to touch.
        eraser.viewMatrix.mapPoints(middle);
        touch(eraser, MotionEvent.ACTION_DOWN, middle[0], middle[1]);
        touch(eraser, MotionEvent.ACTION_MOVE, middle[0] + 5, middle[1]);
        touch(eraser, MotionEvent.ACTION_UP, middle[0] + 5, middle[1]);
        int x = eraser.edited.getWidth() / 2;
        int y = eraser.edited.getHeight() / 2;
        // Alpha below 50 shows the stroke cleared the centre pixel.
        assertTrue(Color.alpha(eraser.edited.getPixel(x, y)) < 50);
        assertTrue(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(R.id.btn_eraser_undo);
        assertEquals(255, Color.alpha(eraser.edited.getPixel(x, y)));
        click(R.id.btn_eraser_redo);
        assertTrue(Color.alpha(eraser.edited.getPixel(x, y)) < 50);
        click(R.id.btn_eraser_sticker_done);
        // Done writes the erased bitmap back into the sticker's source and removes the eraser
        // view.
        assertTrue(Color.alpha(sticker.sourceBitmap.getPixel(x, y)) < 50);
        assertEquals(0, activity.eraserContainer.getChildCount());
    }

    @Test
    public void penDrawsStrokesWithUndoAndRedo() {
        click(R.id.button_mirror_pen);
        View pen = activity.findViewById(R.id.collage_pen_container);
        touch(pen, MotionEvent.ACTION_DOWN, 100, 200);
        // The settle after the first touch lets work posted on the down run before the stroke goes
        // on.
        settle();
        touch(pen, MotionEvent.ACTION_MOVE, 150, 200);
        touch(pen, MotionEvent.ACTION_MOVE, 200, 200);
        touch(pen, MotionEvent.ACTION_UP, 200, 200);
        settle();
        assertEquals(1, activity.strokeViews.size());
        // One stroke adds one view to the collage container and one entry to strokeViews.
        assertEquals(1, activity.collageContainer.getChildCount());
        assertNotEquals(0, Color.alpha(activity.strokeView.buffer.getPixel(150, 200)));
        click(R.id.btn_pen_left);
        // The test expects btn_pen_left to take the stroke view off the container and
        // btn_pen_right to put it back.
        assertEquals(0, activity.collageContainer.getChildCount());
        click(R.id.btn_pen_right);
        assertEquals(1, activity.collageContainer.getChildCount());
    }

    @Test
    public void gridLockKeepsPhotosCoveringTheirCells() {
        click(R.id.button_collage_grid_lock);
        assertTrue(CollageArtActivity.gridLocked);
        assertEquals(View.GONE, activity.findViewById(R.id.button_collage_context_fit).getVisibility());
        select(0);
        click(R.id.button_collage_context_zoom_out);
        // With the grid locked, a single zoom-out already hits the minimum, because the photo may
        // not shrink below covering its cell.
        assertEquals(activity.getString(R.string.collage_lib_minimum_zoom), ShadowToast.getTextOfLatestToast());

        click(R.id.button_collage_grid_lock);
        // Unlocking asks for confirmation first, while locking does not.
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        positive(unlock);
        assertFalse(CollageArtActivity.gridLocked);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_collage_context_fit).getVisibility());
    }

    @Test
    public void saveOpensSaveAndShareWhichSharesTheCollage() throws Exception {
        click(R.id.button_save_collage_image);
        // The file is written before the next screen starts, so the test polls for the started
        // activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), started.getComponent().getClassName());
        String path = started.getStringExtra("KEY_CHOOSE");
        // The file sits in the folder named by the directory string, under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory)), new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(activity.collageSize, saved.getWidth());
        // The saved image is square, collageSize on each side.
        assertEquals(activity.collageSize, saved.getHeight());

        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, started).setup().get();
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a file URI for the very path that was saved.
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backAsksBeforeDiscardingTheCollage() {
        activity.onBackPressed();
        settle();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(discard.isShowing());
        // Back only shows the dialog, and the activity finishes only after the positive button.
        assertFalse(activity.isFinishing());
        positive(discard);
        assertTrue(activity.isFinishing());
    }
}
