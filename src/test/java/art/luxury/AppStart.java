/*
 * Drives the app end to end under Robolectric with native graphics. It installs sample photos,
 * builds the launcher and starts the materials server on the port from the app's server URL. The
 * loop then screenshots each activity and runs two seconds of looper time, acting on the home
 * screen and collage editor. It follows the next started intent until none remains. After stopping
 * the server, it returns to the saved home activity for the frame flow. Screen numbers increase
 * across the loop and pickPhotos so file names stay in order.
 */
package art.luxury;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import art.luxury.activity.CollageArtActivity;
import art.luxury.activity.ShopActivity;
import art.luxury.activity.SplashActivity;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;
import materials.server.MaterialsServer;

/**
 * Starts the app in its host: Robolectric builds the launcher (SplashActivity), lets its 2 s pass,
 * follows each activity that is started and writes a PNG of each screen to target/app-run/.
 * The device's photo library is its stand-in with six photos (SamplePhotos); on the home screen it
 * opens the collage entry's picker, picks two photos and goes on to the editor, whose sticker shop
 * button opens the materials shop: the stand-in materials server (MaterialsServer) serves it. Back
 * on the home screen it opens the frame entry's picker, picks one photo and goes on to the frame editor.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Relative to the working directory.
        File dir = new File("target/app-run");
        dir.mkdirs();
        // Photos must exist before the launcher is built so the picker finds them.
        SamplePhotos.install(6);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // An activity is needed first to read the server URL string; the server serves the packs
        // folder.
        MaterialsServer.start(new File("stubs/materials/packs"), Uri.parse(activity.getString(R.string.materials_server)).getPort());
        StartHomeActivity home = null;
        int screen = 1;
        for (; activity != null; screen++) {
            // the shop waits for the server's catalogue and thumbnails
            for (int i = 0; activity instanceof ShopActivity && i < 300; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            screenshot(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            // Two seconds of looper time let timed callbacks run, such as the splash delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (activity instanceof StartHomeActivity) {
                home = (StartHomeActivity) activity;
                // Picking photos starts the collage editor, which becomes the next started
                // activity.
                screen = pickPhotos(home, dir, screen);
            }
            if (activity instanceof CollageArtActivity) {
                // Clicking the shop button makes ShopActivity the next started activity.
                activity.findViewById(R.id.btn_sticker_shop).performClick();
            }
            // getNextStartedActivity consumes the intent; null ends the loop.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : start(next);
        }
        MaterialsServer.stop();
        // back on the home screen, the frame entry: one photo picked opens the frame editor
        home.findViewById(R.id.btn_home_frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) home.findViewById(R.id.recyclerGroupAlbum)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        activity = start(shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screenshot(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
    }

    /**
     * Builds and sets up the activity named in the intent's component, so the intent must be
     * explicit.
     */
    static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Collage entry: the picker's albums, the first album, two photos picked, then next. */
    static int pickPhotos(StartHomeActivity home, File dir, int screen) throws Exception {
        // Adds two screenshots and returns the updated screen counter for the caller's numbering.
        home.findViewById(R.id.btn_home_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(home, new File(dir, ++screen + "-GalleryChooserFragment-albums.png"));
        ((RecyclerView) home.findViewById(R.id.recyclerGroupAlbum)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.gridView);
        for (int i = 0; i < 2; i++) {
            // Clicks the first two grid cells, with ids taken from the grid's adapter.
            grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        }
        screenshot(home, new File(dir, ++screen + "-GalleryChooserFragment-picked.png"));
        // Next starts the editor; the caller reads that intent.
        home.findViewById(R.id.gallery_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static void screenshot(Activity activity, File out) throws Exception {
        // Idling first runs pending layout and drawing, so the decor view has a size; a zero size
        // would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out);
    }
}
