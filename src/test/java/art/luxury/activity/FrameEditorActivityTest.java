/*
 * Robolectric tests of FrameEditorActivity on a 360×640 dp screen cover photo loading, frames,
 * background patterns, rotate and flip, the blend bars, touch gestures, the watermark, saving and
 * sharing, back and cancel, and recreation. homeIntent gets a real launch intent by driving the
 * home screen's frame entry. open keeps the controller so a test can recreate the activity. settle
 * and waitFor run the main looper by hand, and other test classes import them. Most checks compare
 * bitmaps drawn from canvasView or files written by its saveToFile.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import art.luxury.SamplePhotos;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FrameEditorActivityTest {
    ActivityController<FrameEditorActivity> controller;
    FrameEditorActivity activity;

    /** The intent the home screen's frame entry sends with one picked photo. */
    static Intent homeIntent() throws Exception {
        // One sample photo is installed before the home screen is built, so there is something to
        // pick.
        SamplePhotos.install(1);
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        // entry is set to the frame button so that onSelectionFinished starts the frame editor,
        // whose intent is then taken from the shadow.
        home.entry = R.id.btn_home_frame;
        home.onSelectionFinished(new long[]{1}, new int[]{0}, false, false, false);
        return shadowOf(home).getNextStartedActivity();
    }

    FrameEditorActivity open(Intent intent) {
        // The controller is kept so screenRotationKeepsTheEditor can recreate the activity.
        controller = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    static void settle() {
        // idleFor moves the looper clock 400 ms ahead and runs every task due by then, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms real sleep, about 5 seconds, which gives background
        // threads time to work. Each round idles the main looper so their posted results land. The
        // final assert fails the test if the condition never holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Taps the list's item at position. */
    void tap(RecyclerView list, int position) {
        // Measuring and laying out at the list's current size makes the RecyclerView bind holders
        // for its adapter's current items; findViewHolderForAdapterPosition returns null for an
        // unbound position.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** The canvas as it is drawn on screen. */
    Bitmap canvas() {
        Bitmap bitmap = Bitmap.createBitmap(activity.canvasView.getWidth(), activity.canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.canvasView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Picks the first frame of the first frame folder. */
    void pickFrame() {
        click(R.id.button_frame_overlay);
        // The first tap opens the first folder and the second picks its first frame, so both taps
        // hit position 0.
        tap(activity.frameOverlayRecycler, 0);
        tap(activity.frameOverlayRecycler, 0);
    }

    static MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair, with ids counting up from 0; an odd trailing value is dropped
        // by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. Meta state, button state, device, edge
        // flags, source and flags are 0, and both precisions are 1.
        return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void photoLoadsTurnedByItsOrientation() throws Exception {
        Intent intent = homeIntent().putExtra("orientationImage", 90);
        open(intent);
        // The photo on disk is decoded again so its shape can be compared with the loaded one.
        Bitmap photo = BitmapFactory.decodeFile(intent.getStringExtra("selectedImagePath"));
        // Cross-multiplying checks that width and height swapped places. For example, a 64×48
        // photo loaded as 96×128 gives 64·96 = 48·128 = 6144. The tolerance of twice the photo
        // width allows for rounding of the loaded size.
        assertEquals(photo.getWidth() * activity.sourceBitmap.getWidth(), photo.getHeight() * activity.sourceBitmap.getHeight(), photo.getWidth() * 2);
        assertTrue(activity.sourceBitmap.getHeight() > activity.sourceBitmap.getWidth());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingPhotoSaysSoAndCloses() throws Exception {
        // The path points to a file that does not exist.
        open(homeIntent().putExtra("selectedImagePath", "/nowhere/photo.png"));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameRedrawsTheCanvasInsideIt() throws Exception {
        open(homeIntent());
        Bitmap before = canvas();
        pickFrame();
        // selectedIndex 0 and a non-null overlay show the first frame took effect, and the drawn
        // canvas must differ from the one before.
        assertEquals(0, activity.selectedIndex);
        assertNotNull(activity.overlayBitmap);
        assertFalse(before.sameAs(canvas()));
    }

    @Test
    public void backgroundsListFoldersThenPatterns() throws Exception {
        open(homeIntent());
        Bitmap photo = activity.sourceBitmap;
        click(R.id.button_pip);
        // The background button shows the flipper's child 1, whose list starts with two folder
        // entries.
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        RecyclerView list = activity.findViewById(R.id.recyclerView_pattern);
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list, 0);
        assertEquals(View.VISIBLE, activity.backFrameButton.getVisibility());
        // The second tap on position 0 picks the folder's first pattern; the new source bitmap
        // arrives later, hence waitFor.
        tap(list, 0);
        waitFor(() -> activity.sourceBitmap != photo);
        click(R.id.back_frame);
        // The back button must return the list to its two folders.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void rotateAndFlipTurnThePhoto() throws Exception {
        open(homeIntent());
        int width = activity.sourceBitmap.getWidth();
        int height = activity.sourceBitmap.getHeight();
        click(R.id.button_straighten_rotate_left);
        // Turning left swaps width and height, and turning right restores the width.
        assertEquals(height, activity.sourceBitmap.getWidth());
        click(R.id.button_straighten_rotate_right);
        assertEquals(width, activity.sourceBitmap.getWidth());
        Bitmap before = activity.sourceBitmap;
        click(R.id.button_straighten_flip_horizontal);
        click(R.id.button_straighten_flip_vertical);
        // Both flips together move the top-left pixel to the bottom-right corner, as a half turn
        // would.
        assertEquals(before.getPixel(0, 0), activity.sourceBitmap.getPixel(width - 1, height - 1));
    }

    @Test
    public void photoSavedCentredInItsFrame() throws Exception {
        Intent intent = homeIntent();
        Bitmap halves = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.CYAN);
        // A default Paint draws opaque black, so the left half is cyan (green 255) and the right
        // half black (green 0).
        new Canvas(halves).drawRect(300, 0, 600, 400, new Paint());
        halves.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(intent.getStringExtra("selectedImagePath")));
        open(intent);
        pickFrame();
        Bitmap saved = BitmapFactory.decodeFile(activity.canvasView.saveToFile());
        // step is 2% of the saved width; sampling just left and right of centre shows whether the
        // photo's colour boundary stays in the middle of the frame.
        int x = saved.getWidth() / 2, y = saved.getHeight() / 2, step = saved.getWidth() / 50;
        assertTrue(Color.green(saved.getPixel(x - step, y)) > 200);
        assertTrue(Color.green(saved.getPixel(x + step, y)) < 50);
    }

    @Test
    public void blendBarsChangeTheLayersOpacity() throws Exception {
        open(homeIntent());
        pickFrame();
        Bitmap before = canvas();
        ((SeekBar) activity.findViewById(R.id.skb_pip_foreground)).setProgress(60);
        // The bar's progress becomes the paint alpha unchanged: 60 gives alpha 60, and later 90
        // gives 90.
        assertEquals(60, activity.canvasView.bitmapPaint.getAlpha());
        ((SeekBar) activity.findViewById(R.id.skb_pip_background)).setProgress(90);
        assertEquals(90, activity.canvasView.maskPaint.getAlpha());
        assertFalse(before.sameAs(canvas()));
    }

    @Test
    public void gesturesMoveAndTurnThePhotoInsideTheFrame() throws Exception {
        open(homeIntent());
        pickFrame();
        // Touches start at the mask's centre so they land on the photo inside the frame.
        float cx = activity.canvasView.maskRect.centerX();
        float cy = activity.canvasView.maskRect.centerY();
        Matrix start = new Matrix(activity.imageMatrix);
        activity.canvasView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        activity.canvasView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + 20, cy + 10));
        activity.canvasView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + 20, cy + 10));
        float[] values = new float[9];
        activity.imageMatrix.getValues(values);
        float[] was = new float[9];
        start.getValues(was);
        // A 20-pixel drag to the right must add 20 to the horizontal translation, within one
        // pixel.
        assertEquals(was[Matrix.MTRANS_X] + 20, values[Matrix.MTRANS_X], 1);
        // two fingers turned by 87 degrees snap to a right angle
        activity.canvasView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 50, cy));
        // ACTION_POINTER_DOWN with index 1 shifted into the action marks the second finger going
        // down; the two fingers sit 50 px either side of centre.
        activity.canvasView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy));
        double r = Math.toRadians(87);
        // Both fingers stay 50 px from centre on a line turned 87 degrees, so the span is
        // unchanged and only the angle moves.
        activity.canvasView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 50 * (float) Math.cos(r), cy - 50 * (float) Math.sin(r), cx + 50 * (float) Math.cos(r), cy + 50 * (float) Math.sin(r)));
        assertEquals(90, Math.abs(activity.canvasView.extractRotation(activity.imageMatrix)), 0);
    }

    @Test
    public void pinchZoomsThePhoto() throws Exception {
        open(homeIntent());
        pickFrame();
        float cx = activity.canvasView.maskRect.centerX();
        float cy = activity.canvasView.maskRect.centerY();
        // mapRadius(100) measures how much the matrix scales a length of 100.
        float before = activity.imageMatrix.mapRadius(100);
        activity.canvasView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy - 100));
        // The fingers begin 200 px apart, vertically about the centre.
        activity.canvasView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 100, cx, cy + 100));
        for (int step = 1; step <= 10; step++) {
            // Each move widens the span by 20 px, ending at 400 px, twice the start, while the
            // test only asks for 1.2 times. The sleep advances the clock so each event is stamped
            // later.
            SystemClock.sleep(20);
            activity.canvasView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx, cy - 100 - 10 * step, cx, cy + 100 + 10 * step));
        }
        assertTrue(activity.imageMatrix.mapRadius(100) > before * 1.2f);
    }

    @Test
    public void watermarkPickedRemovedToggledAndSaved() throws Exception {
        open(homeIntent());
        // The watermark starts visible; the None choice hides it, and the first list item brings
        // it back.
        assertFalse(activity.watermarkView.isHidden());
        click(R.id.button_pip_watermark);
        click(R.id.imvNone);
        assertTrue(activity.watermarkView.isHidden());
        RecyclerView list = activity.findViewById(R.id.recyclerView_Watermark);
        tap(list, 0);
        assertFalse(activity.watermarkView.isHidden());
        // Running the view's click action twice switches the flipper to child 9 and then to child
        // 6.
        activity.watermarkView.onClick.run();
        assertEquals(9, activity.viewFlipper.getDisplayedChild());
        activity.watermarkView.onClick.run();
        assertEquals(6, activity.viewFlipper.getDisplayedChild());
        Bitmap with = BitmapFactory.decodeFile(activity.canvasView.saveToFile());
        // Saving before and after removeWatermark must give different images.
        activity.watermarkView.removeWatermark();
        Bitmap without = BitmapFactory.decodeFile(activity.canvasView.saveToFile());
        assertFalse(with.sameAs(without));
    }

    @Test
    public void saveWritesTheImageInItsFolderAndOpensSaveAndShare() throws Exception {
        // Storage permission is granted first so the save can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(homeIntent());
        click(R.id.button_save_pip_image);
        // The save finishes on another thread, so the test waits for the started activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("KEY_CHOOSE");
        // The file must sit directly in the folder named by R.string.directory under external
        // storage, and must be a decodable JPEG.
        assertEquals(new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory)), new File(path).getParentFile());
        assertTrue(path.endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void saveThatCannotWriteSaysSoAndOpensNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(homeIntent());
        File folder = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory));
        folder.getParentFile().mkdirs();
        // A plain file is created where the save folder belongs, so the folder cannot be used.
        new FileOutputStream(folder).close();
        click(R.id.button_save_pip_image);
        // The wait stops on either outcome, so a wrongly started activity fails the asserts
        // instead of timing out.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void transparentLayersSaveAsPng() throws Exception {
        open(homeIntent());
        pickFrame();
        ((SeekBar) activity.findViewById(R.id.skb_pip_background)).setProgress(100);
        // With the background bar at 100, the saved file must be a PNG rather than a JPEG.
        assertTrue(activity.canvasView.saveToFile().endsWith(".png"));
    }

    @Test
    public void instagramShareFallsBackToTheChooser() throws Exception {
        // checkActivities(true) makes startActivity fail for intents that no installed activity
        // handles, as when no Instagram app is present.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open(homeIntent());
        // SaveImageTask runs directly with the Instagram share action, without going through a
        // button.
        activity.new SaveImageTask().execute(activity.shareInstagramAction);
        // The test expects both a started activity, the fallback chooser, and the missing-app
        // toast.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.no_instagram_app_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesThePanelThenAsksToDiscard() throws Exception {
        open(homeIntent());
        click(R.id.button_pip);
        // The first back closes the background panel and shows child 9. The second back opens the
        // discard dialog, whose positive button finishes the editor.
        activity.onBackPressed();
        settle();
        assertEquals(9, activity.viewFlipper.getDisplayedChild());
        activity.onBackPressed();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAsksToDiscard() throws Exception {
        open(homeIntent());
        click(R.id.button_cancel_pip_image);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenRotationKeepsTheEditor() throws Exception {
        open(homeIntent());
        ((SeekBar) activity.findViewById(R.id.skb_pip_foreground)).setProgress(70);
        // recreate destroys this instance and builds a new one, so activity has to be read from
        // the controller again.
        controller.recreate();
        activity = controller.get();
        settle();
        assertNotNull(activity.sourceBitmap);
        assertNotNull(activity.canvasView);
        // The foreground bar's progress of 70 must survive the recreation.
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.skb_pip_foreground)).getProgress());
    }
}
