/*
 * Robolectric tests for the frame editor's adjust screen (a tabbed FilterFragment), its overlay
 * list and PiP, each started from the home screen with one installed sample photo. The tab, list
 * and position a test passes to adjust select the filter, and rendered waits for that filter's
 * background render. Brightness checks use FilterFragmentTest's mean on both the drawn canvas and
 * the file saveToFile writes, so the shown result and the saved result must both move. Cancel,
 * back and pixel checks compare whole canvas snapshots taken after open.
 */
package art.luxury.activity;

import static art.luxury.activity.FilterFragmentTest.mean;
import static art.luxury.activity.FrameEditorActivityTest.settle;
import static art.luxury.activity.FrameEditorActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.fragment.FilterFragment;
import art.luxury.SamplePhotos;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;

/** Adjust, the filter lists, overlay patterns and PiP in the frame editor as the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FrameFilterTest {
    FrameEditorActivity activity;

    void open(int entry) throws Exception {
        // Installs the default sample photo; unlike FrameEffectsTest, nothing is written over it.
        SamplePhotos.install(1);
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        home.entry = entry;
        home.onSelectionFinished(new long[]{1}, new int[]{0}, false, false, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        settle();
    }

    void click(View view) {
        view.performClick();
        settle();
    }

    void tap(RecyclerView list, int position) {
        // A RecyclerView binds view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    void rendered(FilterFragment filter) throws InterruptedException {
        // A null task means no render was started; otherwise the test blocks until the AsyncTask
        // finishes, and settle then runs what it posted.
        waitFor(() -> filter.renderTask == null || filter.renderTask.getStatus() == AsyncTask.Status.FINISHED);
        settle();
    }

    Bitmap canvas() {
        Bitmap bitmap = Bitmap.createBitmap(activity.canvasView.getWidth(), activity.canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.canvasView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Opens adjust and picks the item at position (1 is the first) of the list on the given tab of the filter screen. */
    FilterFragment adjust(int tab, int listId, int position) throws Exception {
        click(activity.findViewById(R.id.button_pip_adj));
        assertTrue(activity.effectFilterFragment.isVisible());
        FilterFragment filter = activity.effectFilterFragment.editorFragment;
        ((TabLayout) filter.getView().findViewById(R.id.tabLayoutFilter)).getTabAt(tab).select();
        settle();
        tap(filter.getView().findViewById(listId), position);
        rendered(filter);
        return filter;
    }

    /** Picks the first item of a list, applies it, and checks the canvas and the saved image moved by sign. */
    void filterListChangesTheCanvasAndTheSavedImage(int tab, int listId, int sign) throws Exception {
        open(R.id.btn_home_frame);
        // Baselines from both the screen and the saved file, taken before any filter is applied.
        float before = mean(canvas());
        float saved = mean(BitmapFactory.decodeFile(activity.canvasView.saveToFile()));
        adjust(tab, listId, 1);
        click(activity.effectFilterFragment.getView().findViewById(R.id.button_apply_filter));
        assertFalse(activity.effectFilterFragment.isVisible());
        // sign sets the direction: with sign -1, a mean falling from 100 to 94 gives (94 - 100) *
        // -1 = 6 > 5 and passes, and a smaller drop fails.
        assertTrue((mean(canvas()) - before) * sign > 5);
        assertTrue((mean(BitmapFactory.decodeFile(activity.canvasView.saveToFile())) - saved) * sign > 5);
    }

    @Test
    public void beautyFilterBrightens() throws Exception {
        // Tab 0 is the beauty list; its first item must brighten the image.
        filterListChangesTheCanvasAndTheSavedImage(0, R.id.beauty_RecyclerView, 1);
    }

    @Test
    public void textureDarkens() throws Exception {
        // Tab 1's first texture must darken the image.
        filterListChangesTheCanvasAndTheSavedImage(1, R.id.texture_RecyclerView, -1);
    }

    @Test
    public void lightBrightens() throws Exception {
        filterListChangesTheCanvasAndTheSavedImage(2, R.id.overlay_RecyclerView, 1);
    }

    @Test
    public void cancelAndBackLeaveTheCanvas() throws Exception {
        open(R.id.btn_home_frame);
        Bitmap before = canvas();
        // Cancel comes first, then back on a second filter; neither may change the canvas or leave
        // the screen visible.
        adjust(1, R.id.texture_RecyclerView, 1);
        click(activity.effectFilterFragment.getView().findViewById(R.id.button_lib_cancel));
        assertFalse(activity.effectFilterFragment.isVisible());
        adjust(2, R.id.overlay_RecyclerView, 1);
        activity.onBackPressed();
        settle();
        assertFalse(activity.effectFilterFragment.isVisible());
        assertTrue(before.sameAs(canvas()));

        click(activity.findViewById(R.id.button_pip_pip));
        // PiP opens asynchronously, so the back button is pressed only once the view and its
        // window exist.
        waitFor(() -> activity.pipFragment.pipView != null && activity.pipFragment.pipView.window != null);
        click(activity.pipFragment.getView().findViewById(R.id.btnBack_pip));
        assertFalse(activity.pipFragment.isAdded());
        assertTrue(before.sameAs(canvas()));
    }

    /** The centre pixel of the file that save writes. */
    int savedCentre() {
        // saveToFile returns a path, which is decoded again so the check covers what was written
        // rather than what is on screen.
        Bitmap saved = BitmapFactory.decodeFile(activity.canvasView.saveToFile());
        return saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
    }

    /** Beauty list positions 3 and 4 are Mono and Warm. */
    @Test
    public void filtersReplaceOneAnotherAndCancelLeavesTheCanvas() throws Exception {
        open(R.id.btn_home_frame);
        adjust(0, R.id.beauty_RecyclerView, 3);
        click(activity.effectFilterFragment.getView().findViewById(R.id.button_apply_filter));
        adjust(0, R.id.beauty_RecyclerView, 4);
        // Read from lastBitmap before apply, so the value is what Warm produced in the preview.
        int warm = activity.effectFilterFragment.lastBitmap.getPixel(5, 5);
        click(activity.effectFilterFragment.getView().findViewById(R.id.button_apply_filter));
        int saved = savedCentre();
        // Red and green of the saved centre must equal Warm's within 3, so Warm replaced Mono
        // rather than being stacked on it.
        assertEquals(Color.red(warm), Color.red(saved), 3);
        assertEquals(Color.green(warm), Color.green(saved), 3);
        Bitmap before = canvas();
        adjust(0, R.id.beauty_RecyclerView, 3);
        click(activity.effectFilterFragment.getView().findViewById(R.id.button_lib_cancel));
        // A cancelled Mono pick after two applies must leave the canvas as it was.
        assertTrue(before.sameAs(canvas()));
    }

    @Test
    public void cropKeepsTheAppliedFilter() throws Exception {
        open(R.id.btn_home_frame);
        adjust(0, R.id.beauty_RecyclerView, 3);
        click(activity.effectFilterFragment.getView().findViewById(R.id.button_apply_filter));
        click(activity.findViewById(R.id.button_pip_crop));
        View crop = activity.getSupportFragmentManager().findFragmentByTag("crop_fragment").getView();
        click(crop.findViewById(R.id.button3));
        click(crop.findViewById(R.id.button_apply_action));
        int saved = savedCentre();
        // Mono makes red equal green; the crop's result must keep that within 3.
        assertEquals(Color.red(saved), Color.green(saved), 3);
    }

    @Test
    public void overlayPatternAndItsStrength() throws Exception {
        open(R.id.btn_home_frame);
        float before = mean(canvas());
        click(activity.findViewById(R.id.button_overlay));
        // The overlay button switches the flipper to child 8, where the overlay list and strength
        // bar live.
        assertEquals(8, activity.viewFlipper.getDisplayedChild());
        tap(activity.findViewById(R.id.rcv_overlay_list), 1);
        rendered(activity.filterFragment);
        Bitmap full = canvas();
        assertTrue(mean(full) > before + 5);
        SeekBar strength = activity.findViewById(R.id.skb_overlay_transparent);
        // The strength starts at 255, so the first render is at full strength.
        assertEquals(255, strength.getProgress());
        strength.setProgress(0);
        // setProgress does not fire onStopTrackingTouch, so the test calls the listener itself, as
        // a finished drag would.
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        rendered(activity.filterFragment);
        // At strength 0 the mean must come back within 1 of the canvas before the overlay.
        assertEquals(before, mean(canvas()), 1);
        strength.setProgress(strength.getMax());
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        rendered(activity.filterFragment);
        // Back at the maximum, the canvas must equal the first full-strength render pixel for
        // pixel.
        assertTrue(full.sameAs(canvas()));
    }

    @Test
    public void pipFromTheButtonAndFromHomeFramesTheCanvas() throws Exception {
        for (int entry : new int[]{R.id.btn_home_frame, R.id.btn_home_pip}) {
            // The home pip entry opens PiP without the button, so the wait also allows pipFragment
            // itself to still be null.
            open(entry);
            Bitmap before = canvas();
            if (entry == R.id.btn_home_frame) {
                click(activity.findViewById(R.id.button_pip_pip));
            }
            waitFor(() -> activity.pipFragment != null && activity.pipFragment.pipView != null && activity.pipFragment.pipView.window != null);
            settle();
            click(activity.pipFragment.getView().findViewById(R.id.btnSave_pip));
            assertFalse(activity.pipFragment.isAdded());
            // Saving must close PiP and change the canvas.
            assertFalse(before.sameAs(canvas()));
        }
    }
}
