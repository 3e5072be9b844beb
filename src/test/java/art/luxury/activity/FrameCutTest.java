/*
 * Robolectric tests on a 360×640 dp screen chain the home screen, CutActivity and
 * FrameEditorActivity. A blend from home passes through the cut screen into the editor. The
 * editor's own cut goes through an image chooser and then a cut request. The editor's motion mode
 * drags copies of a cut. Each step takes the intent the previous activity started from its shadow
 * and builds the next activity from it, and the traces reuse CutActivityTest's helpers and sample
 * photo.
 */
package art.luxury.activity;

import static art.luxury.activity.CutActivityTest.onScreen;
import static art.luxury.activity.CutActivityTest.trace;
import static art.luxury.activity.FrameEditorActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.cropper.ui.CropFragment;
import art.luxury.SamplePhotos;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FrameCutTest {

    static FrameEditorActivity open(Intent intent) {
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    /** Cuts the middle of the sample photo in the cut screen started so, and presses done. */
    static CutActivity cut(Intent intent) {
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        settle();
        // Traces the same rectangle CutActivityTest uses, in photo pixels mapped to the screen by
        // onScreen.
        trace(cut.cropView, onScreen(16, 12, 48, 12, 48, 36, 16, 36, 16, 12));
        // Callers then read either the activity that done started or the result intent it set,
        // depending on how the cut screen was opened.
        cut.findViewById(R.id.btn_cut_done).performClick();
        return cut;
    }

    @Test
    public void blendFromHomePutsTheCutOverTheFirstCutBackground() throws Exception {
        SamplePhotos.install(1);
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        // The blend button is pressed first so the following selection goes down the blend path;
        // onSelectionFinished then delivers photo id 1.
        home.findViewById(R.id.btn_home_blend).performClick();
        home.onSelectionFinished(new long[]{1}, new int[]{0}, false, false, false);
        CutActivity cut = cut(shadowOf(home).getNextStartedActivity());

        FrameEditorActivity editor = open(shadowOf(cut).getNextStartedActivity());
        // The editor's background must come from the first dots asset, compared at the top-left
        // pixel.
        Bitmap background = BitmapFactory.decodeStream(editor.getAssets().open("cut/dots/dots_pink.png"));
        assertEquals(background.getPixel(0, 0), editor.sourceBitmap.getPixel(0, 0));
        // Exactly one sticker, the cut itself, lies over that background, and both the background
        // and cut buttons are visible.
        assertEquals(1, editor.stickerContainer.getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_pip).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_pip_cut).getVisibility());
    }

    @Test
    public void theEditorsCutAddsTheCutAsASticker() throws Exception {
        FrameEditorActivity editor = open(FrameEditorActivityTest.homeIntent());
        int stickers = editor.stickerContainer.getChildCount();
        editor.findViewById(R.id.button_pip_cut).performClick();
        // The cut button first starts an image chooser; its result is the MediaStore image URI
        // with id 1.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The editor then requests the cut with from = -2, the same value CutActivityTest.open
        // sends.
        assertEquals(-2, request.getIntExtra("from", 0));

        // A cancelled cut leaves the sticker count unchanged. The same request then goes through a
        // real cut, whose OK result must add exactly one sticker.
        shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(stickers, editor.stickerContainer.getChildCount());
        CutActivity cut = cut(request);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        settle();
        assertEquals(stickers + 1, editor.stickerContainer.getChildCount());
    }

    /** The editor opened on motion, over a photo red on the left half and blue on the right. */
    static FrameEditorActivity openMotion() throws Exception {
        Intent intent = FrameEditorActivityTest.homeIntent().putExtra("openMotion", true);
        Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 50; x < 100; x++) {
            for (int y = 0; y < 50; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // The red and blue PNG overwrites the file at the intent's selectedImagePath before the
        // editor opens, so the editor loads it; try-with-resources closes the stream first.
        try (FileOutputStream out = new FileOutputStream(intent.getStringExtra("selectedImagePath"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(intent);
    }

    @Test
    public void motionTrailsCopiesOfTheCutIntoTheSavedImage() throws Exception {
        FrameEditorActivity editor = openMotion();
        // With the openMotion extra, motionFragment is expected to exist as soon as the editor
        // opens.
        CropFragment motion = editor.motionFragment;
        CutActivityTest.traceSquare(motion);
        int w = motion.eraserView.sourceBitmap.getWidth(), h = motion.eraserView.sourceBitmap.getHeight();
        // A move with no new press drags the cut toward (80, 25), inside the blue half.
        CollageArtActivityTest.touch(motion.eraserView, MotionEvent.ACTION_MOVE, 0.8f * w, h / 2f);
        motion.applyButton.performClick();
        settle();

        // Apply must remove the fragment tagged motion_fragment from the editor.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("motion_fragment"));
        Bitmap saved = BitmapFactory.decodeFile(editor.canvasView.saveToFile());
        // Two places on the blue half further apart than the cut is wide: two copies cover them.
        for (float x : new float[]{0.52f, 0.75f}) {
            int pixel = saved.getPixel((int) (x * saved.getWidth()), saved.getHeight() / 2);
            // A red level above 40 on a pure blue area can only come from a copy of the red cut.
            assertTrue(Color.red(pixel) > 40);
        }
    }

    @Test
    public void motionCancelChangesNothing() throws Exception {
        FrameEditorActivity editor = openMotion();
        Bitmap before = editor.sourceBitmap;
        CutActivityTest.traceSquare(editor.motionFragment);
        editor.motionFragment.rootView.findViewById(R.id.button_cancel_action).performClick();
        settle();

        assertNull(editor.getSupportFragmentManager().findFragmentByTag("motion_fragment"));
        // assertSame: cancel must leave the very same source bitmap object in place.
        assertSame(before, editor.sourceBitmap);
    }
}
