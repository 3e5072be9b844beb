/*
 * Robolectric tests drive CutActivity and the motion CropFragment with simulated touches and
 * clicks, then check the cut file written, the result code, the pan matrix and the bitmaps handed
 * back. Touches are given in photo pixels and turned into screen points by onScreen, which reads
 * the static CutActivity.transformMatrix, so it only means something once a cut screen is open.
 * The motion tests host CropFragment in MotionHost, whose onBitmapReady keeps the applied result
 * in ready for the asserts. The refine test carries the fragment's own cut request through a real
 * CutActivity and hands the result back.
 */
package art.luxury.activity;

import static art.luxury.activity.CollageArtActivityTest.settle;
import static art.luxury.activity.CollageArtActivityTest.touch;
import static art.luxury.activity.CollageArtActivityTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.cropper.ui.CropFragment;
import art.luxury.SamplePhotos;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {

    /** Starts the cut as the frame editor does, on a 64×48 sample photo. */
    static CutActivity open(int orientation) throws Exception {
        // SamplePhotos.install(1) gives the folder holding photo0.png; the "from" extra of -2 is
        // the value FrameCutTest expects in the editor's own cut request.
        String path = new File(SamplePhotos.install(1), "photo0.png").getPath();
        Intent intent = new Intent().putExtra("path", path).putExtra("orientationImage", orientation).putExtra("from", -2);
        // setup() runs the activity through create, start and resume, so its views exist before
        // any touch is sent.
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        settle();
        return cut;
    }

    /** Moves a finger along the points (x, y pairs): down at the first, up at the last. */
    static void trace(View view, float... xy) {
        // The floats are read in pairs, so their count must be even or xy[i + 1] runs past the
        // end. With ten floats, index 0 is the press, 2, 4 and 6 are moves and 8 is the lift. A
        // single pair only presses, because the first test wins.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(view, action, xy[i], xy[i + 1]);
        }
        settle();
    }

    /** The photo's points on the screen. */
    static float[] onScreen(float... xy) {
        // mapPoints writes the mapped values back into the same array, which is why the argument
        // itself can be returned.
        CutActivity.transformMatrix.mapPoints(xy);
        return xy;
    }

    static Bitmap cutFile(Activity activity) throws Exception {
        // try-with-resources closes the stream even if decoding fails; decodeStream gives null
        // rather than throwing when the bytes are not an image.
        try (FileInputStream in = activity.openFileInput("tmp191119")) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void doneWritesTheTracedAreaAndReturnsOk() throws Exception {
        CutActivity cut = open(0);
        int color = cut.photo.getPixel(0, 0);
        // The rectangle from (16, 12) to (48, 36) is traced clockwise and closed at its start, so
        // (32, 24) lies inside it while (4, 4) and (56, 40) lie outside.
        trace(cut.cropView, onScreen(16, 12, 48, 12, 48, 36, 16, 36, 16, 12));
        cut.findViewById(R.id.btn_cut_done).performClick();

        Bitmap result = cutFile(cut);
        // The saved cut keeps the photo's full 64-pixel width rather than the rectangle's 32, with
        // everything outside the trace transparent.
        assertEquals(64, result.getWidth());
        // The expected colour is read at (0, 0), so this relies on the sample photo having the
        // same colour there as at (32, 24).
        assertEquals(color, result.getPixel(32, 24));
        assertEquals(0, Color.alpha(result.getPixel(4, 4)));
        assertEquals(0, Color.alpha(result.getPixel(56, 40)));
        ShadowActivity shadow = shadowOf(cut);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertNotNull(shadow.getResultIntent());
        assertTrue(cut.isFinishing());
    }

    @Test
    public void aSecondTraceShowsItsOutlineOverTheFirstCut() throws Exception {
        CutActivity cut = open(0);
        trace(cut.cropView, onScreen(16, 12, 48, 12, 48, 36, 16, 36, 16, 12));
        // The finger presses at photo (4, 4) and moves to (60, 4) without lifting; (10, 4) lies on
        // that straight stroke, so the live outline must cover it.
        float[] start = onScreen(4, 4), end = onScreen(60, 4), dash = onScreen(10, 4);
        touch(cut.cropView, MotionEvent.ACTION_DOWN, start[0], start[1]);
        touch(cut.cropView, MotionEvent.ACTION_MOVE, end[0], end[1]);

        // Drawing the view into a bitmap of its own size captures what is on screen, including the
        // outline being drawn.
        Bitmap shown = Bitmap.createBitmap(cut.cropView.getWidth(), cut.cropView.getHeight(), Bitmap.Config.ARGB_8888);
        cut.cropView.draw(new Canvas(shown));
        assertEquals(Color.WHITE, shown.getPixel((int) dash[0], (int) dash[1]));
    }

    @Test
    public void cancelReturnsCanceledAndWritesNothing() throws Exception {
        CutActivity cut = open(0);
        trace(cut.cropView, onScreen(16, 12, 48, 12, 48, 36, 16, 36, 16, 12));
        cut.findViewById(R.id.btn_cut_cancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());
        assertFalse(cut.getFileStreamPath("tmp191119").exists());
    }

    @Test
    public void moveModePansThePhotoAndCutsNothing() throws Exception {
        CutActivity cut = open(0);
        float[] before = values(CutActivity.transformMatrix);
        cut.findViewById(R.id.btn_cut_move).performClick();
        // Screen coordinates are used directly because no photo point is meant. The lift repeats
        // the last move, so the net drag is (30, 20), and that must show up unchanged in the
        // matrix translation.
        trace(cut.cropView, 100, 100, 130, 120, 130, 120);

        float[] after = values(CutActivity.transformMatrix);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 20, after[Matrix.MTRANS_Y], 0.01f);
        // A pan never produces a cut, so done refuses to finish and shows the draw prompt instead.
        assertNull(cut.cutBitmap);
        cut.findViewById(R.id.btn_cut_done).performClick();
        assertFalse(cut.isFinishing());
        assertEquals(cut.getString(R.string.toast_draw), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orientationTurnsThePhotoUpright() throws Exception {
        CutActivity cut = open(90);
        // Turned by 90 degrees, the 64×48 photo becomes 48 wide and 64 high.
        assertEquals(48, cut.photo.getWidth());
        assertEquals(64, cut.photo.getHeight());
    }

    /** Hosts the motion cut as the frame editor will, and keeps what it hands back. */
    public static class MotionHost extends AppCompatActivity implements CropFragment.CropListener {
        Bitmap ready;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // AppCompatActivity needs an AppCompat theme in place before super.onCreate builds its
            // decor, so the theme is set first.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            ready = bitmap;
        }

        @Override
        public void setActive(boolean active) {
        }
    }

    /** A 100×50 photo, red on the left half, blue on the right; the motion cut open on it. */
    static CropFragment openMotion(MotionHost host) {
        // With width 100 and height 50, columns 0 to 49 are red and columns 50 to 99 are blue.
        Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 50; x < 100; x++) {
            for (int y = 0; y < 50; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        CropFragment motion = CropFragment.newInstance();
        motion.setSourceBitmap(photo);
        motion.setListener(host);
        // commitNow attaches the fragment synchronously, so eraserView exists when the helpers
        // read it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, motion).commitNow();
        settle();
        return motion;
    }

    /** Traces a square over the left tenth to third of the width and its middle height, in 16 steps. */
    static void traceSquare(CropFragment motion) {
        float w = motion.eraserView.sourceBitmap.getWidth(), h = motion.eraserView.sourceBitmap.getHeight();
        // Seventeen points of two floats each: four points per side plus the final lift.
        float[] xy = new float[34];
        for (int i = 0; i <= 16; i++) {
            // side is i / 4 in integer arithmetic, and s steps 0, 0.25, 0.5, 0.75 along it. Side 0
            // runs u from 0 to 1 at v 0, side 1 runs v down at u 1, side 2 runs u back at v 1, and
            // side 3 runs v up at u 0.
            float s = (i % 4) / 4f, side = i / 4;
            float u = side == 0 ? s : side == 1 ? 1 : side == 2 ? 1 - s : 0;
            float v = side == 0 ? 0 : side == 1 ? s : side == 2 ? 1 : 1 - s;
            // On the 100×50 photo this puts x between 10 and 30 and y between 15 and 35; the last
            // point, the lift, is moved 10 pixels right.
            xy[2 * i] = w * (0.1f + 0.2f * u) + (i == 16 ? 10 : 0);
            xy[2 * i + 1] = h * (0.3f + 0.4f * v);
        }
        trace(motion.eraserView, xy);
    }

    @Test
    public void motionTrailsFadingCopiesTowardTheFinger() {
        MotionHost host = Robolectric.buildActivity(MotionHost.class).setup().get();
        CropFragment motion = openMotion(host);
        traceSquare(motion);
        // isApplied confirms the traced square became a cut before any drag begins.
        assertTrue(motion.eraserView.isApplied());
        int w = motion.eraserView.sourceBitmap.getWidth(), h = motion.eraserView.sourceBitmap.getHeight();
        // A move with no new press drags the cut toward (80, 25), inside the blue half.
        touch(motion.eraserView, MotionEvent.ACTION_MOVE, 0.8f * w, h / 2f);

        motion.applyButton.performClick();
        // (60, 25) was pure blue in the photo, so strong red and reduced blue there mean a fading
        // red copy lies over it.
        int copy = host.ready.getPixel((int) (0.6f * w), h / 2);
        assertTrue(Color.red(copy) > 60);
        assertTrue(Color.blue(copy) < 200);

        ((SeekBar) motion.rootView.findViewById(R.id.seekBar)).setProgress(1);
        // With the bar at 1, the same point stays pure blue, so the bar's setting decides whether
        // copies reach that far.
        motion.applyButton.performClick();
        assertEquals(Color.BLUE, host.ready.getPixel((int) (0.6f * w), h / 2));
    }

    @Test
    public void motionRefineSoftensTheCutsEdgeInTheCutScreen() throws Exception {
        MotionHost host = Robolectric.buildActivity(MotionHost.class).setup().get();
        CropFragment motion = openMotion(host);
        traceSquare(motion);
        // The cut before the refine is kept to compare its size, centre and edge afterwards.
        Bitmap before = motion.eraserView.getCroppedBitmap();
        motion.rootView.findViewById(R.id.btnEraser).performClick();

        // The refine button starts CutActivity for a result, and the test builds that activity
        // from the very intent so it gets the same extras.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CutActivity.class.getName(), started.intent.getComponent().getClassName());
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, started.intent).setup().get();
        settle();
        ((SeekBar) cut.findViewById(R.id.seekbar_cut_soft_edge)).setProgress(20);
        // The soft-edge bar is at 20, and done must still return RESULT_OK.
        cut.findViewById(R.id.btn_cut_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        // receiveResult hands the cut screen's result intent back to the host as if the activity
        // had returned, and that is what reaches the fragment.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());

        Bitmap refined = motion.eraserView.getCroppedBitmap();
        assertEquals(before.getWidth(), refined.getWidth());
        int x = before.getWidth() / 2, y = before.getHeight() / 2;
        assertEquals(before.getPixel(x, y), refined.getPixel(x, y));
        // Column 1 was fully opaque before the refine and must fall below half alpha after it,
        // while the centre pixel stays identical.
        assertEquals(255, Color.alpha(before.getPixel(1, y)));
        assertTrue(Color.alpha(refined.getPixel(1, y)) < 128);
    }

    @Test
    public void motionResetHidesTheRefineUntilTheNextCut() {
        MotionHost host = Robolectric.buildActivity(MotionHost.class).setup().get();
        CropFragment motion = openMotion(host);
        traceSquare(motion);
        View refine = motion.rootView.findViewById(R.id.btnEraser);
        assertEquals(View.VISIBLE, refine.getVisibility());
        motion.rootView.findViewById(R.id.btnReset).performClick();
        // Reset leaves the refine button INVISIBLE rather than GONE, and only a new trace shows it
        // again.
        assertEquals(View.INVISIBLE, refine.getVisibility());
        traceSquare(motion);
        assertEquals(View.VISIBLE, refine.getVisibility());
    }
}
