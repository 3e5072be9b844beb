package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import art.luxury.SamplePhotos;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FrameEditorActivityTest {
    FrameEditorActivity activity;

    /** Starts the frame editor as the home screen's entry does with one picked photo. */
    FrameEditorActivity open(int entry) throws Exception {
        SamplePhotos.install(1);
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        home.entry = entry;
        home.onSelectionFinished(new long[]{1}, new int[]{0}, false, false, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The canvas as it is drawn on screen. */
    Bitmap canvas() {
        Bitmap bitmap = Bitmap.createBitmap(activity.canvasView.getWidth(), activity.canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.canvasView.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void photoLoads() throws Exception {
        open(R.id.btn_home_frame);
        assertNotNull(activity.sourceBitmap);
        assertFalse(activity.isFinishing());
    }
}
