/*
 * Launches the save-and-share screen on a 40×30 red PNG written to the app's files directory, and
 * checks the shown image, the share request and the home button in one pass. The file's path
 * travels as the KEY_CHOOSE extra, and the same file's URI is expected back as the shared stream.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndShareActivityTest {

    @Test
    public void showsTheSavedFileSharesItAndGoesHome() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(saved)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SaveAndShareActivity screen = Robolectric.buildActivity(SaveAndShareActivity.class,
                new Intent().putExtra("KEY_CHOOSE", saved.getPath())).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_saved)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // Pixel (20, 15) is the centre of the 40×30 bitmap.
        assertEquals(Color.RED, shown.getPixel(20, 15));

        screen.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, so the ACTION_SEND request is read from its
        // EXTRA_INTENT; that request's EXTRA_STREAM must be the file URI of the saved PNG.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.btn_home).performClick();
        assertEquals(StartHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
