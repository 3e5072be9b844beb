/*
 * Runs the body and hair editor on a generated 200×300 photo under external DCIM, started the way
 * the home screen starts it. intentFor finds the file's library id, lets StartHomeActivity finish
 * a selection with that id and an orientation, and returns the intent it started. start and
 * waitFor then step the main looper until busy clears or the screen finishes. useTool opens a menu
 * entry, drags on the photo in photo coordinates mapped through the image matrix, and taps done.
 * The tests compare pixel arrays for history, the before view, saving, hair colour, back handling,
 * and recreation from main_<n>.png and original.png.
 */
package art.luxury.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.photo.library.PhotoLibraryProvider;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlimBodyActivityTest {

    /** A folder of the photo library. */
    static File folder() {
        // The photo must sit under external storage, where idOf looks it up through the library
        // provider.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        return dir;
    }

    /** A 200×300 photo of 10 px squares in four colours. */
    String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.BLUE, Color.rgb(230, 200, 40), Color.rgb(30, 160, 60)};
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 200; x++) {
                // The colour index is (x/10 + 3·(y/10)) mod 4. So (5, 5) gives 0, red, and (105,
                // 150) gives (10 + 45) mod 4 = 3, the green rgb(30, 160, 60). Squares next to each
                // other, across or down, always differ, so any warp changes pixels.
                bitmap.setPixel(x, y, colors[(x / 10 + y / 10 * 3) % 4]);
            }
        }
        File file = new File(folder(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Starts the editor as the home screen does, once the photo was picked from the photo library. */
    SlimBodyActivity open(String path, int orientation, boolean hairColor) {
        return start(intentFor(path, orientation, hairColor));
    }

    static Intent intentFor(String path, int orientation, boolean hairColor) {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        // entry decides which home button the selection counts for: the hair button gives hair
        // colour mode and the body button gives the slim tools.
        home.entry = hairColor ? R.id.btn_home_hair : R.id.btn_home_body;
        // The selection is one picked id with its EXIF orientation; the three false flags are
        // passed as they are.
        home.onSelectionFinished(new long[]{idOf(home, path)}, new int[]{orientation}, false, false, false);
        return shadowOf(home).getNextStartedActivity();
    }

    static SlimBodyActivity start(Intent intent) {
        SlimBodyActivity activity = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup().get();
        // The wait ends when loading is done and busy clears, or when a photo that cannot be
        // loaded finishes the screen instead.
        waitFor(() -> !activity.busy || activity.isFinishing());
        return activity;
    }

    /** The photo library's id of a file under external storage. */
    static long idOf(StartHomeActivity home, String path) {
        // Registers the provider under MediaStore's authority so the content resolver query
        // reaches it.
        Robolectric.setupContentProvider(PhotoLibraryProvider.class, MediaStore.AUTHORITY);
        try (Cursor cursor = home.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Column 1 is _data and is compared with the whole path; column 0 is _id.
                if (cursor.getString(1).equals(path)) {
                    return cursor.getLong(0);
                }
            }
        }
        // A path with no matching row fails the test, with the path as the message.
        throw new AssertionError(path);
    }

    static void waitFor(BooleanSupplier done) {
        // Runs up to 1000 rounds. Each round moves the main looper 10 ms of simulated time and
        // sleeps 5 ms of real time so background threads can progress. The final assert fails if
        // the condition never held, after about 10 s of simulated time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride is the width, so pixel (x, y) sits at y·width + x; for example, (105, 150) of
        // the 200-wide photo is at 150·200 + 105.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Touches the photo at its centre and drags 15 px right (in photo pixels). */
    static void drag(SlimBodyActivity activity) {
        // The drag starts at the photo centre, (100, 150) for 200×300, and ends 15 px to the right
        // at (115, 150). Both points are mapped through the image matrix because touch events use
        // view pixels.
        float[] p = {activity.bitmap.getWidth() / 2f, activity.bitmap.getHeight() / 2f, activity.bitmap.getWidth() / 2f + 15, activity.bitmap.getHeight() / 2f};
        activity.imageView.getImageMatrix().mapPoints(p);
        activity.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        activity.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        activity.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[2], p[3], 0));
    }

    /** Picks tool index in the menu, drags on the photo and taps done. */
    static void useTool(SlimBodyActivity activity, int index) {
        activity.menuList.scrollToPosition(index);
        // Idling after the scroll lets the RecyclerView lay out the holder, which would otherwise
        // be null.
        shadowOf(Looper.getMainLooper()).idle();
        activity.menuList.findViewHolderForAdapterPosition(index).itemView.performClick();
        // The tool panel must be open before the drag, and done ends the step.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slim_tool_panel).getVisibility());
        drag(activity);
        activity.findViewById(R.id.slim_tool_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachToolChangesThePhoto() throws Exception {
        SlimBodyActivity activity = open(photo(), 0, false);
        for (int tool = 0; tool < 6; tool++) {
            int[] before = pixels(activity.bitmap);
            useTool(activity, tool);
            // Each of tools 0 to 5 must alter the pixels. currentId counts the applied steps, so
            // after tool n it is n + 1.
            assertFalse("tool " + tool, Arrays.equals(before, pixels(activity.bitmap)));
            assertEquals(tool + 1, activity.currentId);
            assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        }
    }

    @Test
    public void undoAndRedoStepThroughTheHistory() throws Exception {
        SlimBodyActivity activity = open(photo(), 0, false);
        int[] original = pixels(activity.bitmap);
        useTool(activity, 1);
        int[] step1 = pixels(activity.bitmap);
        useTool(activity, 3);
        int[] step2 = pixels(activity.bitmap);
        for (int step = 1; step <= 2; step++) {
            File file = new File(activity.getFilesDir(), "main_" + step + ".png");
            int[] expected = step == 1 ? step1 : step2;
            // The steps are written to main_1.png and main_2.png in the background; the loop waits
            // until each file decodes to exactly the pixels of its step.
            waitFor(() -> file.length() > 0 && BitmapFactory.decodeFile(file.getPath()) != null
                    && Arrays.equals(expected, pixels(BitmapFactory.decodeFile(file.getPath()))));
        }

        activity.undoButton.performClick();
        // Undo from step 2 returns to step 1. The second undo is checked without waiting, and at
        // the original the undo button is disabled. Redo then walks to 1 and 2, after which redo
        // is disabled.
        waitFor(() -> activity.currentId == 1);
        assertArrayEquals(step1, pixels(activity.bitmap));
        activity.undoButton.performClick();
        assertArrayEquals(original, pixels(activity.bitmap));
        assertFalse(activity.undoButton.isEnabled());

        activity.redoButton.performClick();
        waitFor(() -> activity.currentId == 1);
        assertArrayEquals(step1, pixels(activity.bitmap));
        activity.redoButton.performClick();
        waitFor(() -> activity.currentId == 2);
        assertArrayEquals(step2, pixels(activity.bitmap));
        assertFalse(activity.redoButton.isEnabled());
    }

    @Test
    public void holdingBeforeShowsTheOriginalUntilRelease() throws Exception {
        SlimBodyActivity activity = open(photo(), 0, false);
        int[] original = pixels(activity.bitmap);
        useTool(activity, 1);
        int[] edited = pixels(activity.bitmap);
        View before = activity.findViewById(R.id.mBefore);
        before.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A move while the button is held keeps showing the original; only ACTION_UP brings the
        // edited image back.
        before.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 6, 5, 0));
        assertArrayEquals(original, pixels(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap()));
        before.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 6, 5, 0));
        assertArrayEquals(edited, pixels(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap()));
    }

    @Test
    public void saveWritesTheImageAndOpensSaveAndShare() throws Exception {
        SlimBodyActivity activity = open(photo(), 0, false);
        activity.shareButton.performClick();
        // Saving completes after the click, so the test waits for the started activity. The saved
        // file keeps the photo's 200×300, and numberOfSavedPhoto goes from its default 0 to 1.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("KEY_CHOOSE"));
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertEquals(1, activity.getSharedPreferences(activity.getPackageName(), 0).getInt("numberOfSavedPhoto", 0));
    }

    @Test
    public void hairColourPaintsAndSaveAppliesTheColour() throws Exception {
        SlimBodyActivity activity = open(photo(), 0, true);
        // Hair mode changes the title and hides the tools menu.
        assertEquals("Hair Color", ((TextView) activity.findViewById(R.id.txt_slim_body_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.containerMenuHome).getVisibility());
        int[] original = pixels(activity.bitmap);
        drag(activity);
        activity.shareButton.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_CHOOSE"));
        // The centre sample (105, 150) lies on the drag path from 100 to 115 and was green; after
        // saving, its red and blue together must move by more than 60. The corner (5, 5) lies away
        // from the drag and was red, and its red must stay within 20.
        int centre = original[150 * 200 + 105];
        int savedCentre = saved.getPixel(105, 150);
        assertTrue(Math.abs(Color.red(centre) - Color.red(savedCentre)) + Math.abs(Color.blue(centre) - Color.blue(savedCentre)) > 60);
        int corner = saved.getPixel(5, 5);
        assertTrue(Math.abs(Color.red(original[5 * 200 + 5]) - Color.red(corner)) < 20);
    }

    @Test
    public void backClosesAToolThenAsksToDiscardAndFinishesOnYes() throws Exception {
        SlimBodyActivity activity = open(photo(), 0, false);
        activity.menuList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first back closes the open tool panel without a dialog. The second back asks before
        // discarding, and only the positive button finishes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.slim_tool_panel).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingOrUnreadablePhotoFinishesTheScreen() throws Exception {
        File broken = new File(folder(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        // Text bytes under a .jpg name cannot be decoded, so the screen finishes. The second case
        // builds the intent while the file still exists and deletes it before start, so the file
        // disappears between the pick and the load.
        assertTrue(open(broken.getPath(), 0, false).isFinishing());
        Intent removedAfterPick = intentFor(broken.getPath(), 0, false);
        broken.delete();
        assertTrue(start(removedAfterPick).isFinishing());
    }

    @Test
    public void exifOrientationTurnsThePhoto() throws Exception {
        // EXIF orientation 6 is a quarter turn, so the 200×300 photo loads as 300×200.
        SlimBodyActivity activity = open(photo(), 6, false);
        assertEquals(300, activity.bitmap.getWidth());
        assertEquals(200, activity.bitmap.getHeight());
    }

    /** Opens the editor, takes tool 1 and waits for its step and the original to be written. */
    ActivityController<SlimBodyActivity> editedOnce() throws Exception {
        // Returns the controller so tests can recreate the same activity.
        ActivityController<SlimBodyActivity> controller = Robolectric.buildActivity(SlimBodyActivity.class, intentFor(photo(), 0, false)).setup();
        SlimBodyActivity activity = controller.get();
        waitFor(() -> !activity.busy);
        useTool(activity, 1);
        File step = new File(activity.getFilesDir(), "main_1.png");
        File original = new File(activity.getFilesDir(), "original.png");
        // The wait needs both main_1.png and original.png on disk and main_1 matching the current
        // bitmap; the recreation tests depend on these files.
        waitFor(() -> BitmapFactory.decodeFile(step.getPath()) != null && BitmapFactory.decodeFile(original.getPath()) != null
                && Arrays.equals(pixels(activity.bitmap), pixels(BitmapFactory.decodeFile(step.getPath()))));
        return controller;
    }

    @Test
    public void turnedEditorComesBackAtItsStep() throws Exception {
        ActivityController<SlimBodyActivity> controller = editedOnce();
        int[] edited = pixels(controller.get().bitmap);
        // After recreation the editor must be back at step 1, with currentId 1 and the same
        // pixels.
        SlimBodyActivity activity = controller.recreate().get();
        waitFor(() -> !activity.busy || activity.isFinishing());
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.currentId);
        assertArrayEquals(edited, pixels(activity.bitmap));
    }

    @Test
    public void turnedEditorTakesAnotherTool() throws Exception {
        SlimBodyActivity activity = editedOnce().recreate().get();
        waitFor(() -> !activity.busy || activity.isFinishing());
        int[] before = pixels(activity.bitmap);
        useTool(activity, 3);
        // A tool used after recreation continues the history, so currentId reaches 2.
        assertEquals(2, activity.currentId);
        assertFalse(Arrays.equals(before, pixels(activity.bitmap)));
    }

    @Test
    public void turnedEditorWithoutItsOriginalFinishes() throws Exception {
        ActivityController<SlimBodyActivity> controller = editedOnce();
        // Without original.png, the recreated editor finishes.
        new File(controller.get().getFilesDir(), "original.png").delete();
        SlimBodyActivity activity = controller.recreate().get();
        waitFor(activity::isFinishing);
    }
}
