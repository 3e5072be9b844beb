/*
 * Tests how the frame editor reaches the shop and starts from a shop pack. setUp builds the editor
 * from homeIntent and then starts MaterialsServer, serving the stubs/materials/packs folder on the
 * port parsed from the materials_server string resource; tearDown stops it. downloadAndUse opens
 * ShopActivity from an editor button and drives it with ShopActivityTest's helpers. It then hands
 * the shop's result code and intent back to the editor through receiveResult, as if the shop had
 * finished. The tests check that the pack shows up in the matching editor list, or on the canvas.
 */
package art.luxury.activity;

import static art.luxury.activity.FrameEditorActivityTest.homeIntent;
import static art.luxury.activity.FrameEditorActivityTest.settle;
import static art.luxury.activity.FrameEditorActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.fragment.ShapeRenderer;
import app.sticker.adapter.StickerPagerAdapter;
import materials.server.MaterialsServer;
import luxury.art.blend.me.photo.maker.R;

/** The frame editor's shop buttons and its start with a shop pack, on the stand-in materials server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FrameShopTest {
    /**
     * Replaced in the frame-pack test by an editor started with shop extras.
     */
    FrameEditorActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = open(homeIntent());
        // The port comes from the app's own resource, so the app's requests reach this server; the
        // activity is built first because getString needs it.
        MaterialsServer.start(new File("stubs/materials/packs"), Uri.parse(activity.getString(R.string.materials_server)).getPort());
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, once per test.
        MaterialsServer.stop();
    }

    /**
     * Static so a test can start a fresh editor with any intent; settle() lets its start-up work
     * finish.
     */
    static FrameEditorActivity open(Intent intent) {
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    /** From the editor's shop button: downloads the pack in the shop, uses it and hands the result back. */
    void downloadAndUse(int button, String pack) throws Exception {
        activity.findViewById(button).performClick();
        // The editor's button must start ShopActivity for a result; this intent both starts the
        // shop and routes its result back.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        ShopActivity shop = ShopActivityTest.start(intent);
        RecyclerView list = shop.findViewById(R.id.rcvShopMaterial);
        ShopActivityTest.tapRow(list, pack);
        // Preview pages are tagged "preview" plus the pack's row index in the shop list; this
        // finds the download/use label on the page for this pack.
        TextView action = shop.findViewById(R.id.vpg_preview_img).findViewWithTag("preview" + ShopActivityTest.names(list).indexOf(pack)).findViewById(R.id.txt_preview_download);
        // Presses the label several times, then waits until it reads USE, which marks the download
        // as finished; the next press picks the pack.
        for (int i = 0; i < 5; i++) {
            action.performClick();
        }
        waitFor(() -> "USE".contentEquals(action.getText()));
        action.performClick();
        shadowOf(activity).receiveResult(intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        settle();
    }

    /**
     * Lays the list out at exactly 720 × 400; without a layout, findViewHolderForAdapterPosition
     * returns null and the click would throw.
     */
    static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void aStickerPackFromTheShopReachesTheStickerList() throws Exception {
        activity.findViewById(R.id.button_pip_sticker).performClick();
        settle();
        // The pager must move to the downloaded pack's page, whose grid shows the 3 stickers
        // served for "circles".
        downloadAndUse(R.id.btn_sticker_shop, "circles");
        ViewPager pager = activity.findViewById(R.id.vpg_fragment_sticker_frame);
        StickerPagerAdapter pages = (StickerPagerAdapter) pager.getAdapter();
        assertEquals(pages.findPosition("circles"), pager.getCurrentItem());
        RecyclerView grid = pages.getItem(pager.getCurrentItem()).getView().findViewById(R.id.rcv_data);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void aBackgroundPackFromTheShopReachesTheBackgroundListAndTheCanvas() throws Exception {
        activity.findViewById(R.id.button_pip).performClick();
        settle();
        Bitmap photo = activity.sourceBitmap;
        // After the download the background list has 2 items; tapping position 1 must replace
        // sourceBitmap, checked by identity against the photo kept above.
        downloadAndUse(R.id.btnAddBackground, "ocean");
        RecyclerView list = activity.findViewById(R.id.recyclerView_pattern);
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list, 1);
        waitFor(() -> activity.sourceBitmap != photo);
        // The second entry of currentStickers must come from the downloaded pack's /bg/ocean/
        // folder.
        assertTrue(activity.currentStickers.get(1).getPath().contains("/bg/ocean/"));
    }

    @Test
    public void aFramePackStartFramesTheImageThroughShapeRenderer() throws Exception {
        // Writes a 10 × 10 red PNG as 1.png in the external f/borders folder. The editor is then
        // reopened with shop extras naming that pack.
        File pack = new File(activity.getExternalFilesDir(null), "f/borders");
        pack.mkdirs();
        Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(pack, "1.png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = open(homeIntent().putExtra("shop", true).putExtra("typeItem", "frame").putExtra("package", "borders"));
        ShapeRenderer renderer = activity.frameImageFragment;
        // The shop start must open frameImageFragment with the pack's single item; applying it
        // closes the fragment and leaves a red corner pixel on sourceBitmap.
        assertTrue(renderer.isAdded());
        assertEquals(1, renderer.items.size());
        renderer.getView().findViewById(R.id.button_apply_action).performClick();
        settle();
        assertFalse(renderer.isAdded());
        assertEquals(Color.RED, activity.sourceBitmap.getPixel(0, 0));
    }
}
