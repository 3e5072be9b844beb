/*
 * Exercises the materials shop against MaterialsServer serving stubs/materials/packs on the port
 * of the app's materials_server URL, with a two-photo collage from CollageArtActivityTest as the
 * caller. openShop presses the collage's shop button, keeps the request in shopIntent and starts
 * the shop from it. returnToCollage later feeds the shop's result back through that same request,
 * and assertShowsPack reads the collage's sticker pager. install copies a pack from the server
 * folder into external storage, so tests can begin with packs already downloaded. names reads only
 * the rows laid out on the fixed w360dp-h640dp screen.
 */
package art.luxury.activity;

import static art.luxury.activity.CollageArtActivityTest.positive;
import static art.luxury.activity.CollageArtActivityTest.settle;
import static art.luxury.activity.CollageArtActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.core.helper.DialogHelper;
import app.core.material.model.Material;
import app.core.util.AppData;
import app.sticker.adapter.StickerPagerAdapter;
import art.luxury.mainHome.StartHomeActivity;
import materials.server.MaterialsServer;
import luxury.art.blend.me.photo.maker.R;

/** The materials shop as the collage's sticker shop button opens it, on the stand-in materials server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ShopActivityTest {
    /**
     * Each test opens a fresh collage, and install puts packs into its external files directory.
     */
    CollageArtActivity collage;
    /**
     * openShop sets this and returnToCollage needs it, so returnToCollage works only after
     * openShop, not after start alone.
     */
    Intent shopIntent;

    @Before
    public void setUp() throws Exception {
        collage = CollageArtActivityTest.open(2);
        // The server listens on the port of the app's own materials_server URL, so the shop's
        // requests reach it. tearDown stops it so the next test can start it again.
        MaterialsServer.start(new File("stubs/materials/packs"), Uri.parse(collage.getString(R.string.materials_server)).getPort());
    }

    @After
    public void tearDown() {
        MaterialsServer.stop();
    }

    ShopActivity openShop() throws Exception {
        collage.findViewById(R.id.btn_sticker_shop).performClick();
        shopIntent = shadowOf(collage).getNextStartedActivityForResult().intent;
        assertEquals(ShopActivity.class.getName(), shopIntent.getComponent().getClassName());
        return start(shopIntent);
    }

    static ShopActivity start(Intent intent) throws Exception {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // Tests look up views inside the shop right after this, so the wait covers both the
        // shopFragment and that fragment's view.
        waitFor(() -> shop.shopFragment != null && shop.shopFragment.getView() != null);
        settle();
        return shop;
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, not the adapter's items, so rows scrolled out of view
        // are missing and the order is the on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvMaterial)).getText().toString());
        }
        return names;
    }

    static void waitForNames(RecyclerView list, String... names) throws Exception {
        // With no names given, this waits for an empty list. Waiting instead of asserting once
        // lets a filter that finishes later still pass.
        waitFor(() -> names(list).equals(Arrays.asList(names)));
    }

    /** Taps the row of the material of that name. */
    static void tapRow(RecyclerView list, String name) {
        // A name that is not on screen gives index -1; getChildAt then returns null and the click
        // throws.
        list.getChildAt(names(list).indexOf(name)).performClick();
        settle();
    }

    /** The shop's result handed back to the collage, as the shop closes. */
    void returnToCollage(ShopActivity shop) {
        assertTrue(shop.isFinishing());
        ViewPager pager = collage.findViewById(R.id.vpg_fragment_sticker_frame);
        // The pager is moved to its last page before the result is delivered. The collage then
        // gets the shop's own result code and intent under the original request.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(collage).receiveResult(shopIntent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        settle();
    }

    /** The collage's sticker list shows the pack's page. */
    void assertShowsPack(String name) {
        ViewPager pager = collage.findViewById(R.id.vpg_fragment_sticker_frame);
        // The last test expects -1 here for a pack the adapter no longer holds.
        int position = ((StickerPagerAdapter) pager.getAdapter()).findPosition(name);
        assertTrue(position >= 0);
        assertEquals(position, pager.getCurrentItem());
    }

    static File pack(Context context, String name) {
        // A pack lives in the folder s/<name> under the external files directory; install and the
        // download both put its .dat file beside that folder, not inside it.
        return new File(context.getExternalFilesDir(null), "s/" + name);
    }

    /** Puts a sticker pack of the server's folder on the device, as a download leaves it. */
    static void install(Context context, String name) throws IOException {
        File pack = pack(context, name);
        pack.mkdirs();
        // listFiles returns null for a missing folder, so a name without a folder under
        // stubs/materials/packs/sticker throws here.
        for (File image : new File("stubs/materials/packs/sticker", name).listFiles()) {
            Files.copy(image.toPath(), new File(pack, image.getName()).toPath());
        }
        // Every installed pack gets a 2048-byte <name>.io file, and the downloaded list later
        // expects squares to read 2.0 kB.
        Files.write(new File(pack, name + ".io").toPath(), new byte[2048]);
        // Copies the pack's 1.png to <name>.dat next to the folder; the free-pack test checks for
        // the same .dat after a real download.
        Files.copy(new File(pack, "1.png").toPath(), new File(pack.getPath() + ".dat").toPath());
    }

    @Test
    public void listsTheServersMaterialsAndFiltersThemBySearchAndTopic() throws Exception {
        ShopActivity shop = openShop();
        RecyclerView list = shop.findViewById(R.id.rcvShopMaterial);
        // The server's five materials appear in this on-screen order, and the no-connection view
        // stays hidden because the server answered.
        assertEquals(Arrays.asList("ocean", "sunset", "circles", "squares", "triangles"), names(list));
        assertEquals(View.GONE, shop.findViewById(R.id.viewNoConnected).getVisibility());

        EditText search = shop.findViewById(R.id.edt_sticker_shop_search);
        // "SQU" finding squares shows the search ignores case, and an empty search brings all five
        // back.
        search.setText("SQU");
        waitForNames(list, "squares");
        search.setText("sea");
        waitForNames(list, "ocean");
        search.setText("");
        waitForNames(list, "ocean", "sunset", "circles", "squares", "triangles");

        RecyclerView topics = shop.findViewById(R.id.rcvTopicMaterial);
        // There are two topic rows. Tapping row 1 narrows the list to circles, squares and
        // triangles, and tapping it again clears the topic.
        assertEquals(2, topics.getChildCount());
        topics.getChildAt(1).performClick();
        waitForNames(list, "circles", "squares", "triangles");
        topics.getChildAt(1).performClick();
        waitForNames(list, "ocean", "sunset", "circles", "squares", "triangles");
    }

    @Test
    public void aFreePackDownloadsAfterTheAdIsNeverReadyAndItsUseShowsItInTheCollage() throws Exception {
        collage.findViewById(R.id.button_mirror_sticker).performClick();
        ShopActivity shop = openShop();
        tapRow(shop.findViewById(R.id.rcvShopMaterial), "circles");
        // tapRow opens the preview pager, and the page shown for circles carries the tag preview2.
        View page = shop.findViewById(R.id.vpg_preview_img).findViewWithTag("preview2");
        TextView action = page.findViewById(R.id.txt_preview_download);
        assertEquals(shop.getString(R.string.download_watch_video), action.getText().toString());

        action.performClick();
        // The first click switches the button to a waiting text. The loop then clicks four more
        // times and checks before each click that nothing was written, so the pack can only appear
        // after the fifth click in all.
        assertEquals("PLEASE WAIT FOR LOADING ADS", action.getText().toString());
        for (int i = 0; i < 4; i++) {
            assertFalse(pack(shop, "circles").exists());
            action.performClick();
        }
        waitFor(() -> "USE".contentEquals(action.getText()));
        // Once the action reads USE, both the pack's 3.png and the sibling .dat file must exist.
        assertTrue(new File(pack(shop, "circles"), "3.png").exists());
        assertTrue(new File(pack(shop, "circles").getPath() + ".dat").exists());

        action.performClick();
        // USE puts the pack name under is_use_sticker in the shop's result intent, and the shop
        // finishes.
        assertEquals("circles", shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));
        returnToCollage(shop);
        assertShowsPack("circles");
    }

    @Test
    public void aPremiumPackOpensThePremiumDialogWhichBackCloses() throws Exception {
        ShopActivity shop = openShop();
        tapRow(shop.findViewById(R.id.rcvShopMaterial), "triangles");
        ViewPager pager = shop.findViewById(R.id.vpg_preview_img);
        // triangles opens its preview at page 4, the last one, so the right arrow is hidden. Left
        // moves to page 3 and shows the arrow again, and right returns to page 4.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.imv_preview_arrow_right).getVisibility());
        shop.findViewById(R.id.imv_preview_arrow_left).performClick();
        settle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.imv_preview_arrow_right).getVisibility());
        shop.findViewById(R.id.imv_preview_arrow_right).performClick();
        settle();

        TextView action = pager.findViewWithTag("preview4").findViewById(R.id.txt_preview_download);
        assertEquals(shop.getString(R.string.upgrade_premium), action.getText().toString());
        action.performClick();
        settle();
        // The upgrade action on a premium pack shows the premium dialog. Back removes it, so
        // getPremiumDialog gives null, but the preview stays and nothing is downloaded.
        assertTrue(DialogHelper.getPremiumDialog(shop).isVisible());

        shop.onBackPressed();
        settle();
        assertNull(DialogHelper.getPremiumDialog(shop));
        assertTrue(DialogHelper.findPreviewFragment(shop).isVisible());
        assertFalse(pack(shop, "triangles").exists());
    }

    @Test
    public void aDownloadedPackOpensItsPreviewWhoseUseSelectsItInTheCollage() throws Exception {
        install(collage, "squares");
        install(collage, "circles");
        collage.findViewById(R.id.button_mirror_sticker).performClick();
        ShopActivity shop = openShop();
        tapRow(shop.findViewById(R.id.rcvShopMaterial), "circles");
        // With both packs installed, the page for circles carries the tag preview0 and its action
        // already reads USE.
        TextView action = shop.findViewById(R.id.vpg_preview_img).findViewWithTag("preview0").findViewById(R.id.txt_preview_download);
        assertEquals("USE", action.getText().toString());
        action.performClick();
        // Using an installed pack returns is_download_completed as false. The default of true
        // makes a missing extra fail this check as well.
        assertFalse(shadowOf(shop).getResultIntent().getBooleanExtra("is_download_completed", true));
        returnToCollage(shop);
        assertShowsPack("circles");
    }

    /** The shop on its own (no editor's request) offers the downloaded materials. */
    @Test
    public void theDownloadedListRemovesAPackAfterConfirmingAndUsesAnother() throws Exception {
        install(collage, "squares");
        install(collage, "circles");
        // Started without the collage's request, the shop shows the MY MATERIALS button
        // buttonDownload.
        ShopActivity shop = start(new Intent(collage, ShopActivity.class));
        List<String> removed = new ArrayList<>();
        // Each removal is announced through LocalBroadcastManager under
        // remove-material-broadcastintent, with the pack name in packageNameSticker; this receiver
        // collects those names.
        LocalBroadcastManager.getInstance(shop).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed.add(intent.getStringExtra("packageNameSticker"));
            }
        }, new IntentFilter("remove-material-broadcastintent"));

        assertEquals(View.VISIBLE, shop.findViewById(R.id.buttonDownload).getVisibility());
        shop.findViewById(R.id.buttonDownload).performClick();
        settle();
        View downloaded = DialogHelper.findDownloadedFragment(shop).getView();
        RecyclerView list = downloaded.findViewById(R.id.rcvMaterialDownloaded);
        // The list shows circles before squares, although squares was installed first.
        assertEquals(Arrays.asList("circles", "squares"), names(list));
        assertEquals("2.0 kB", ((TextView) list.getChildAt(1).findViewById(R.id.tvSizeDownload)).getText().toString());
        list.getChildAt(1).findViewById(R.id.buttonRemove).performClick();
        // Removal needs the confirmation dialog's positive button. After it, the row is gone, the
        // squares folder is deleted and exactly one broadcast, for squares, has arrived.
        positive((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("circles"), names(list));
        assertFalse(pack(shop, "squares").exists());
        assertEquals(Arrays.asList("squares"), removed);
        // The empty view stays hidden while one pack is left, and it shows once the last pack is
        // removed.
        assertEquals(View.GONE, downloaded.findViewById(R.id.viewNoneData).getVisibility());

        tapRow(list, "circles");
        // Tapping a downloaded pack sets RESULT_OK and puts its name under is_use_sticker.
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("circles", shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));

        list.getChildAt(0).findViewById(R.id.buttonRemove).performClick();
        positive((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.viewNoneData).getVisibility());
    }

    /** MY MATERIALS of the shop on its own, opened over two downloaded sticker packs. */
    static View openDownloaded(CollageArtActivity collage) throws Exception {
        // The packs go into the collage's storage, which the shop then reads because it is opened
        // by an Intent built from that collage.
        install(collage, "squares");
        install(collage, "circles");
        ShopActivity shop = start(new Intent(collage, ShopActivity.class));
        shop.findViewById(R.id.buttonDownload).performClick();
        settle();
        return DialogHelper.findDownloadedFragment(shop).getView();
    }

    @Test
    public void theDownloadedListShowsWhatItsAdapterHoldsWhileATopicFilters() throws Exception {
        View downloaded = openDownloaded(collage);
        RecyclerView list = downloaded.findViewById(R.id.rcvMaterialDownloaded);
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected in background instead of running, so the first check sees
        // the list while the topic's filtering is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ((RecyclerView) downloaded.findViewById(R.id.rcvTopicMaterial)).getChildAt(1).performClick();
        settle();
        // The number of child rows must equal the adapter's count both before and after the held
        // work runs, so the list never shows rows its adapter does not hold.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        background.forEach(Runnable::run);
        assertEquals(list.getChildCount(), list.getAdapter().getItemCount());
        settle();
        // After settling, topic 1 shows both installed packs.
        assertEquals(Arrays.asList("circles", "squares"), names(list));
    }

    @Test
    public void theDownloadedListsSearchInATopicPassesOverAPackWithoutCategory() throws Exception {
        View downloaded = openDownloaded(collage);
        RecyclerView list = downloaded.findViewById(R.id.rcvMaterialDownloaded);
        // Only squares loses its category, and the change is made in the shared
        // AppData.materialStore entry.
        for (Material material : AppData.materialStore.getMaterials()) {
            if (material.getPackageName().equals("squares")) {
                material.category = null;
            }
        }
        ((RecyclerView) downloaded.findViewById(R.id.rcvTopicMaterial)).getChildAt(1).performClick();
        // Topic 1 then shows only circles. Searches within it must pass over the null category:
        // "zzz" empties the list and "o" brings circles back.
        waitForNames(list, "circles");
        EditText search = downloaded.findViewById(R.id.edt_sticker_shop_search);
        search.setText("zzz");
        waitForNames(list);
        search.setText("o");
        waitForNames(list, "circles");
    }

    /** The home screen's shop entry: a pack downloaded there is removed in MY MATERIALS, and a collage opened afterwards no longer offers it. */
    @Test
    public void theHomeScreensShopEntryRemovesADownloadedPackWhichTheCollageThenNoLongerOffers() throws Exception {
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_home_shop).performClick();
        // The home screen's shop entry starts ShopActivity with a plain start, not for a result,
        // so the test reads getNextStartedActivity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        ShopActivity shop = start(intent);
        tapRow(shop.findViewById(R.id.rcvShopMaterial), "circles");
        TextView action = shop.findViewById(R.id.vpg_preview_img).findViewWithTag("preview2").findViewById(R.id.txt_preview_download);
        // Five clicks, as in the free-pack test, get circles downloaded.
        for (int i = 0; i < 5; i++) {
            action.performClick();
        }
        waitFor(() -> "USE".contentEquals(action.getText()));

        shop.findViewById(R.id.buttonDownload).performClick();
        settle();
        RecyclerView list = DialogHelper.findDownloadedFragment(shop).getView().findViewById(R.id.rcvMaterialDownloaded);
        assertEquals(Arrays.asList("circles"), names(list));
        list.getChildAt(0).findViewById(R.id.buttonRemove).performClick();
        positive((AlertDialog) ShadowDialog.getLatestDialog());
        // Removing the only pack in MY MATERIALS deletes its folder.
        assertFalse(pack(shop, "circles").exists());

        CollageArtActivity next = CollageArtActivityTest.open(2);
        next.findViewById(R.id.button_mirror_sticker).performClick();
        settle();
        ViewPager pager = next.findViewById(R.id.vpg_fragment_sticker_frame);
        // A collage opened afterwards builds its sticker pager without circles, so findPosition
        // gives -1.
        assertEquals(-1, ((StickerPagerAdapter) pager.getAdapter()).findPosition("circles"));
    }

    @Test
    public void withTheServerDownTheShopShowsItsNoConnectionView() throws Exception {
        // The server is stopped before the shop opens, so the shop shows viewNoConnected and lays
        // out no rows.
        MaterialsServer.stop();
        ShopActivity shop = openShop();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.viewNoConnected).getVisibility());
        assertEquals(0, ((ViewGroup) shop.findViewById(R.id.rcvShopMaterial)).getChildCount());
    }
}
