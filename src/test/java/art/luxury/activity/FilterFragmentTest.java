/*
 * Robolectric tests cover FilterFragment2 and the FilterFragment it exposes as editorFragment,
 * over a plain 60×40 photo of colour 0xFF806040. setUp adds the screen, applies default
 * FilterParams and waits for the first render. Each helper that changes a setting (pick, slide)
 * waits for the render again. Results are read from screen.lastBitmap and compared through mean.
 * The last test runs a FilterFragment subclass on its own to hold its render in the middle while
 * the source changes.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static art.luxury.activity.CollageArtActivityTest.settle;
import static art.luxury.activity.CollageArtActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.fragment.FilterFragment;
import app.fragment.FilterFragment2;
import lib.image.editor.core.data.params.FilterParams;
import luxury.art.blend.me.photo.maker.R;

/** The filter screen's bars, reset, fit/scale and ok/cancel, which FrameFilterTest does not reach. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFragmentTest {
    FragmentActivity activity;
    FilterFragment2 screen;
    FilterFragment filter;
    Bitmap photo;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF806040);
        screen = new FilterFragment2();
        screen.setOriginalBitmap(photo);
        // commit is asynchronous, so settle has to run before the fragment's views or fields are
        // used.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen, "FULL_FRAGMENT").commit();
        settle();
        screen.applyFilter(photo, new FilterParams());
        filter = screen.editorFragment;
        rendered();
    }

    void rendered() throws InterruptedException {
        // The wait ends when no render has started or the latest one has FINISHED; settle then
        // delivers whatever the finished task posted to the main thread.
        waitFor(() -> filter.renderTask == null || filter.renderTask.getStatus() == AsyncTask.Status.FINISHED);
        settle();
    }

    void tab(int position) {
        TabLayout tabs = filter.getView().findViewById(R.id.tabLayoutFilter);
        tabs.getTabAt(position).select();
        settle();
    }

    void pick(int listId, int position) throws InterruptedException {
        RecyclerView list = filter.getView().findViewById(listId);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // positions picked must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        rendered();
    }

    void slide(int seekBarId, int progress) throws InterruptedException {
        SeekBar bar = filter.getView().findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress from code does not call onStopTrackingTouch, so the listener is invoked by
        // hand to act like a finger lifting off the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        rendered();
    }

    public static float mean(Bitmap bitmap) {
        // A long sum cannot overflow here; each pixel adds at most 765.
        long sum = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                sum += (c >> 16 & 0xFF) + (c >> 8 & 0xFF) + (c & 0xFF);
            }
        }
        // Averages R, G and B over every pixel and ignores alpha; for the test photo 0x806040 that
        // is (128 + 96 + 64) / 3 = 96.
        return sum / (3f * bitmap.getWidth() * bitmap.getHeight());
    }

    @Test
    public void beautyBarFadesTheFilter() throws Exception {
        pick(R.id.beauty_RecyclerView, 1);
        slide(R.id.beauty_filter_transparent, 0);
        // >>> 24 takes the alpha byte unsigned, so 0 means the beauty bar at 0 left the preview
        // pixel transparent, while the source photo keeps its colour untouched.
        assertEquals(0, screen.lastBitmap.getPixel(5, 5) >>> 24);
        assertEquals(0xFF806040, photo.getPixel(5, 5));
    }

    @Test
    public void texturesAndLightsBlendOverThePhotoWithTheirBars() throws Exception {
        tab(1);
        pick(R.id.texture_RecyclerView, 1);
        // The first texture must lower the mean by more than 10 and a full bar must raise it
        // again. Reset must restore the photo to within half a level. The first light must raise
        // the mean by over 10 until its bar at 0 removes it.
        float textured = mean(screen.lastBitmap);
        assertTrue(textured < mean(photo) - 10);
        slide(R.id.texture_filter_transparent, 100);
        assertTrue(mean(screen.lastBitmap) > textured);

        filter.getView().findViewById(R.id.btn_toggle_reset).performClick();
        rendered();
        assertEquals(mean(photo), mean(screen.lastBitmap), 0.5f);

        tab(2);
        pick(R.id.overlay_RecyclerView, 1);
        assertTrue(mean(screen.lastBitmap) > mean(photo) + 10);
        slide(R.id.skb_filter_transparent, 0);
        assertEquals(mean(photo), mean(screen.lastBitmap), 0.5f);
    }

    @Test
    public void fitOrScaleChangesHowTheLightCovers() throws Exception {
        tab(2);
        pick(R.id.overlay_RecyclerView, 1);
        // (30, 38) sits near the bottom-centre edge of the 60×40 result, where the scaled and the
        // fitted light must differ.
        int scaled = screen.lastBitmap.getPixel(30, 38);
        screen.myClickHandler(filter.getView().findViewById(R.id.btn_filter_change_style));
        rendered();
        assertNotEquals(scaled, screen.lastBitmap.getPixel(30, 38));
    }

    @Test
    public void cancelRevertsAndOkKeeps() throws Exception {
        tab(1);
        pick(R.id.texture_RecyclerView, 2);
        // The ok and cancel ids go straight to onControlClicked, without the buttons themselves.
        filter.onControlClicked(R.id.button_lib_ok);
        assertEquals(2, filter.effectParams.textureIndex);

        tab(2);
        pick(R.id.overlay_RecyclerView, 1);
        filter.onControlClicked(R.id.button_lib_cancel);
        rendered();
        // Cancel reverts only the overlay picked after the last ok. The texture kept by ok stays
        // at 2, and the switcher shows its child 1.
        assertEquals(0, filter.effectParams.overlayIndex);
        assertEquals(2, filter.effectParams.textureIndex);
        assertEquals(1, filter.viewSwitcher.getDisplayedChild());
    }

    @Test
    public void aPhotoSetDuringARenderLeavesTheRenderItsOwnBitmap() throws Exception {
        CountDownLatch started = new CountDownLatch(1), go = new CountDownLatch(1);
        Bitmap[] preview = {null};
        // loadOverlayBitmap counts down started and then blocks on go. Because the test thread
        // waits on started, this has to run off the test thread, which holds the render in the
        // middle.
        FilterFragment late = new FilterFragment() {
            @Override
            public Bitmap loadOverlayBitmap(int resId) {
                started.countDown();
                try {
                    // An interrupt simply ends the wait; null is returned either way.
                    go.await();
                } catch (InterruptedException e) {
                }
                return null;
            }
        };
        late.attachActivity(activity);
        late.setPreviewEnabled(true);
        late.setSourceBitmap(photo);
        late.setResultListener(new FilterFragment.PreviewListener() {
            @Override
            public void onPreviewReady(Bitmap result) {
                preview[0] = result;
            }

            @Override
            public void onSourceReady(Bitmap bitmap) {
            }
        });
        late.startRender();
        started.await();
        // The new 30×20 source arrives while the render is held; counting down go then lets the
        // render finish.
        late.setSourceBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        go.countDown();
        waitFor(() -> late.renderTask.getStatus() == AsyncTask.Status.FINISHED);
        // (59, 39) exists only in the 60×40 photo, so getting its colour back shows the render
        // used the bitmap it started with.
        assertEquals(0xFF806040, preview[0].getPixel(59, 39));
    }
}
