/*
 * Each editor button opens GalleryChooserFragment over home_container and records in entry which
 * button was pressed. When the picker reports the photos, the screen closes the picker and starts
 * the editor that entry selects. editorIntent maps button ids to editors and their extras, and
 * sends the frame editor's tool buttons through the frame case with one extra flag. pathOf turns a
 * picked photo id into a file path through the media store.
 */
package art.luxury.mainHome;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.fragment.GalleryChooserFragment;
import art.luxury.activity.CollageArtActivity;
import art.luxury.activity.CutActivity;
import art.luxury.activity.FrameEditorActivity;
import art.luxury.activity.ShopActivity;
import art.luxury.activity.SlimBodyActivity;
import luxury.art.blend.me.photo.maker.R;

/**
 * One entry per editor: each opens the photo picker and starts its editor with the picked photos;
 * one entry opens the materials shop.
 */
public class StartHomeActivity extends AppCompatActivity implements GalleryChooserFragment.SelectionListener {
    public static final int[] ENTRIES = {R.id.btn_home_collage, R.id.btn_home_frame, R.id.btn_home_body, R.id.btn_home_hair,
            R.id.btn_home_motion, R.id.btn_home_pip, R.id.btn_home_glitch, R.id.btn_home_splash, R.id.btn_home_brush,
            R.id.btn_home_crop, R.id.btn_home_blur, R.id.btn_home_overlay, R.id.btn_home_blend};
    /**
     * The frame editor's entries that open one of its tools at once, with the flag each sets.
     */
    public static final int[] TOOL_ENTRIES = {R.id.btn_home_motion, R.id.btn_home_pip, R.id.btn_home_glitch, R.id.btn_home_splash,
            R.id.btn_home_brush, R.id.btn_home_crop, R.id.btn_home_blur, R.id.btn_home_overlay};
    /**
     * This array runs parallel to TOOL_ENTRIES: the flag at index i belongs to the button at index
     * i. Both arrays must keep the same order and length.
     */
    public static final String[] TOOL_FLAGS = {"openMotion", "openPIP", "openGlitch", "openSplash", "openBrush", "openCrop", "openBlur", "openOverlay"};
    /**
     * The pressed button's id, carried from openGallery to onSelectionFinished.
     */
    public int entry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_home);
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this::openGallery);
        }
        // The shop with no editor's request shows every pack and MY MATERIALS.
        findViewById(R.id.btn_home_shop).setOnClickListener(v -> startActivity(new Intent(this, ShopActivity.class)));
    }

    /**
     * The collage takes several photos; the other editors one, so their pick finishes at once.
     */
    public void openGallery(View button) {
        entry = button.getId();
        GalleryChooserFragment gallery = new GalleryChooserFragment();
        gallery.selectionListener = this;
        gallery.pendingSelect = entry != R.id.btn_home_collage;
        // The picker goes on the back stack so back closes it, and onSelectionFinished pops that
        // entry.
        getSupportFragmentManager().beginTransaction().add(R.id.home_container, gallery, "gallery").addToBackStack(null).commit();
    }

    @Override
    public void onSelectionCancelled() {
        // ActivityUtils.onBack has closed the picker already.
    }

    @Override
    public void onSelectionFinished(long[] ids, int[] orientations, boolean optionA, boolean optionB, boolean optionC) {
        // The picker is closed first, so it is gone when the user returns from the editor. The
        // three option flags are not used here.
        getSupportFragmentManager().popBackStack();
        startActivity(editorIntent(entry, ids, orientations));
    }

    /**
     * One case per editor, with the extras that editor reads.
     */
    public Intent editorIntent(int entry, long[] ids, int[] orientations) {
        Intent intent = new Intent();
        switch (entry) {
            case R.id.btn_home_collage:
                return intent.setClass(this, CollageArtActivity.class)
                        .putExtra("photo_id_list", ids);
            case R.id.btn_home_frame:
                // Single-photo editors use the first picked photo and its orientation.
                return intent.setClass(this, FrameEditorActivity.class)
                        .putExtra("selectedImagePath", pathOf(ids[0]))
                        .putExtra("orientationImage", orientations[0]);
            case R.id.btn_home_body:
            case R.id.btn_home_hair:
                return intent.setClass(this, SlimBodyActivity.class)
                        .putExtra("path", pathOf(ids[0]))
                        .putExtra("orientationImage", orientations[0])
                        .putExtra("HairColor", entry == R.id.btn_home_hair);
            case R.id.btn_home_blend:
                return intent.setClass(this, CutActivity.class)
                        .putExtra("path", pathOf(ids[0]))
                        .putExtra("orientationImage", orientations[0]);
        }
        // Every other id in ENTRIES is a tool button, so for those buttons the final empty intent
        // is never reached. For example, the motion button matches at i = 0 and gets the frame
        // editor's intent plus openMotion = true and hideFrame = false.
        for (int i = 0; i < TOOL_ENTRIES.length; i++) {
            if (entry == TOOL_ENTRIES[i]) {
                // The editor opens its overlay screen only when it shows no frames.
                return editorIntent(R.id.btn_home_frame, ids, orientations).putExtra(TOOL_FLAGS[i], true)
                        .putExtra("hideFrame", entry == R.id.btn_home_overlay);
            }
        }
        return intent;
    }

    /**
     * The file of a photo of the device's photo library.
     */
    public String pathOf(long id) {
        // Looks the id up in the external images collection and reads its DATA column.
        try (Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Returns null when the query gives no cursor or no row. try-with-resources skips
            // closing a null cursor.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
