/*
 * Drives the PiP editing fragment inside a bare FragmentActivity and checks the pixels it
 * produces. setUp builds a 60×40 photo that is red on the left half and blue on the right. It
 * hands the photo to the fragment with a listener that stores every finished bitmap in saved, then
 * waits until the PiP view has its window. The helpers click, tab and pick act on the fragment's
 * views and then settle, and save presses the save button and returns whatever the listener last
 * received. Each test then reads pixels or bitmaps from pipView to see what frames, effects, blur
 * and picked photos did.
 */
package art.luxury.activity;

import static art.luxury.activity.CollageArtActivityTest.settle;
import static art.luxury.activity.CollageArtActivityTest.waitFor;
import static art.luxury.activity.FilterFragmentTest.mean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.OutputStream;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.cropper.ui.CropFragment;
import app.core.view.pip.PipView;
import app.fragment.PipFragment;
import art.luxury.SamplePhotos;
import luxury.art.blend.me.photo.maker.R;

/** The PiP screen's frames, effect lists, blur and picked photos, which FrameFilterTest does not reach. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipFragmentTest {
    FragmentActivity activity;
    PipFragment pip;
    Bitmap photo;
    /**
     * Only the listener's onBitmapReady writes this field, so it stays null until the fragment
     * finishes a save; save() reads it right after the click.
     */
    Bitmap saved;

    @Before
    public void setUp() throws Exception {
        SamplePhotos.install(1);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Columns 30 to 59 turn blue and columns 0 to 29 stay red, so later pixel checks can tell
        // which half of the photo landed where.
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // The image and the callback are set before the transaction commits, so both are in place
        // by the time the fragment is attached.
        pip = new PipFragment();
        pip.setImage(photo);
        pip.setCallback(new CropFragment.CropListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                saved = bitmap;
            }

            @Override
            public void setActive(boolean value) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pip, "pip_fragment").commit();
        // setUp waits for the PiP view and its window before any test touches them.
        framed();
    }

    void framed() throws InterruptedException {
        // Both pipView and its window must be non-null. Choosing a new frame or photo gives
        // pipView a new instance, so tests call framed again before reading it.
        waitFor(() -> pip.pipView != null && pip.pipView.window != null);
        settle();
    }

    void click(int id) {
        pip.getView().findViewById(id).performClick();
        settle();
    }

    void tab(int position) {
        ((TabLayout) pip.getView().findViewById(R.id.tablayout_pip)).getTabAt(position).select();
        settle();
    }

    void pick(int listId, int position) {
        RecyclerView list = pip.getView().findViewById(listId);
        // The scroll comes first so the RecyclerView lays out a holder for that position;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, and
        // the click would then throw.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    Bitmap save() {
        click(R.id.btnSave_pip);
        // This returns the field rather than anything from the click, so it relies on the listener
        // having run during the click's settle; otherwise it returns the previous save or null.
        return saved;
    }

    @Test
    public void framesThePhotoInTheWindowAndSaves() throws Exception {
        Bitmap frame = save();
        assertEquals(0xFFE0C080, frame.getPixel(20, 20));
        assertEquals(Color.RED, frame.getPixel(70, 84));
        assertEquals(Color.BLUE, frame.getPixel(90, 84));
        assertEquals(Color.RED, frame.getPixel(5, 5));

        // Choosing module 1 replaces the frame, so framed waits for the rebuilt view before the
        // second save.
        pick(R.id.rcyPip_module, 1);
        framed();
        assertEquals(0xFF4080C0, save().getPixel(15, 40));
        assertEquals(Color.BLUE, saved.getPixel(100, 100));
    }

    @Test
    public void foregroundAndBackgroundEffects() throws Exception {
        tab(1);
        pick(R.id.rcyPip_foreground, 1);
        // The foreground effect completes after the click, so the test waits until pipView holds a
        // different foreground bitmap than the setUp photo. The background's top-left pixel
        // staying red then shows that the effect left the background alone.
        waitFor(() -> pip.pipView.getForegroundBitmap() != photo);
        assertTrue(mean(pip.pipView.getForegroundBitmap()) > mean(photo) + 20);
        assertEquals(Color.RED, pip.pipView.getBackgroundBitmap().getPixel(0, 0));

        tab(2);
        pick(R.id.rcyPip_background, 3);
        // The background effect is done once the red channel at (0, 0) leaves 255. Equal red and
        // blue then mark a grey result, and the foreground check after it shows that the earlier
        // foreground effect survives the background change.
        waitFor(() -> Color.red(pip.pipView.getBackgroundBitmap().getPixel(0, 0)) != 255);
        int grey = pip.pipView.getBackgroundBitmap().getPixel(0, 0);
        assertEquals(Color.red(grey), Color.blue(grey));
        assertTrue(mean(pip.pipView.getForegroundBitmap()) > mean(photo) + 20);
    }

    @Test
    public void blurPanelBlursTheBackground() throws Exception {
        tab(2);
        click(R.id.blur_foreground);
        View panel = pip.getView().findViewById(R.id.layoutBlur);
        assertEquals(View.VISIBLE, panel.getVisibility());
        SeekBar bar = pip.getView().findViewById(R.id.seekbarBlur_pip);
        bar.setProgress(100);
        assertTrue(Color.blue(save().getPixel(76, 5)) > 40);

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the PiP view is enough to hide the blur panel again.
        pip.pipView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aPickedPhotoBecomesTheBackground() throws Exception {
        tab(2);
        click(R.id.imvChose_background);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        PipView before = pip.pipView;
        // The ACTION_GET_CONTENT request is answered with a MediaStore image URI ending in id 1.
        // This rebuilds the PiP view with the picked image as background, while the foreground
        // stays the red-left photo.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        framed();
        assertNotSame(before, pip.pipView);
        assertEquals(Color.HSVToColor(new float[]{0, 0.7f, 0.9f}), pip.pipView.getBackgroundBitmap().getPixel(0, 0));
        assertEquals(Color.RED, pip.pipView.getForegroundBitmap().getPixel(0, 0));
    }

    @Test
    public void anEffectAfterANewPhotoStartsFromThatPhoto() throws Exception {
        click(R.id.imvChose_module);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        // The picked image is 64 px wide and the setUp photo is 60 px wide, so the width tells
        // them apart. Because the width is still 64 after the foreground effect, the effect
        // started from the picked image.
        waitFor(() -> pip.pipView.getForegroundBitmap().getWidth() == 64);
        Bitmap picked = pip.pipView.getForegroundBitmap();
        tab(1);
        pick(R.id.rcyPip_foreground, 1);
        waitFor(() -> pip.pipView.getForegroundBitmap() != picked);
        assertEquals(64, pip.pipView.getForegroundBitmap().getWidth());
    }

    @Test
    public void aCutPhotoReplacesTheFrameView() throws Exception {
        // The PNG goes into internal storage under this name before the result arrives. The call
        // must then swap the frame view, so contentLayout keeps its child count instead of gaining
        // one.
        try (OutputStream out = activity.openFileOutput("tmp191119", 0)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int views = pip.contentLayout.getChildCount();
        pip.onActivityResult(999, Activity.RESULT_OK, new Intent().putExtra("position", 1));
        framed();
        assertEquals(views, pip.contentLayout.getChildCount());
    }
}
