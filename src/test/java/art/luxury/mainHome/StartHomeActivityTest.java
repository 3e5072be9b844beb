/*
 * Drives the home screen through the gallery picker it opens. A home button adds the picker
 * fragment tagged "gallery", its single album is opened, and grid cells are clicked to build a
 * pick list shown in a footer strip. The tests then check the activity started with the picks, the
 * toasts for too few or too many picks, the footer's delete and remove-all buttons, and the count
 * badges on grid cells. Photos are sample files in external storage, read through the
 * photo-library provider; one test swaps in a variant of that provider.
 */
package art.luxury.mainHome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.fragment.GalleryChooserFragment;
import app.photo.library.PhotoLibraryProvider;
import art.luxury.SamplePhotos;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHomeActivityTest {
    StartHomeActivity home;
    File photos;

    @Before
    public void setUp() throws Exception {
        // The photos must be on storage before the activity is built, and every test expects them
        // to form exactly one album.
        photos = SamplePhotos.install(3);
        home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
    }

    /** Clicks a home entry, then the first album of the picker; returns the picker. */
    GalleryChooserFragment openAlbum(int entry) {
        home.findViewById(entry).performClick();
        // Idling the main looper runs the fragment transaction the click queued, so the picker can
        // then be found by its tag.
        idle();
        GalleryChooserFragment gallery = (GalleryChooserFragment) home.getSupportFragmentManager().findFragmentByTag("gallery");
        RecyclerView albums = gallery.getView().findViewById(R.id.recyclerGroupAlbum);
        assertEquals(1, albums.getAdapter().getItemCount());
        albums.getChildAt(0).performClick();
        idle();
        return gallery;
    }

    void pick(GalleryChooserFragment gallery, int position) {
        GridView grid = gallery.getView().findViewById(R.id.gridView);
        // The grid holds views only for its visible rows, so the child index is the adapter
        // position minus the first visible position; for example, position 29 with 25 first
        // visible is child 4.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collagePicksTwoPhotosAndStartsWithTheirIds() {
        GalleryChooserFragment gallery = openAlbum(R.id.btn_home_collage);
        assertEquals(3, gallery.imageGridAdapter.getCount());
        pick(gallery, 0);
        pick(gallery, 2);
        assertEquals(2, gallery.selectedImagesLayout.getChildCount());
        gallery.getView().findViewById(R.id.gallery_next).performClick();
        idle();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("art.luxury.activity.CollageArtActivity", intent.getComponent().getClassName());
        // The ids must arrive in the order picked, matching the grid adapter's items at positions
        // 0 and 2.
        assertArrayEquals(new long[]{gallery.imageGridAdapter.items.get(0).getId(), gallery.imageGridAdapter.items.get(2).getId()},
                intent.getLongArrayExtra("photo_id_list"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("gallery"));
    }

    @Test
    public void hairColourTakesOnePhotoAndStartsTheBodyEditorWithItsFile() {
        GalleryChooserFragment gallery = openAlbum(R.id.btn_home_hair);
        // One pick is enough here: the body editor starts without a Next click.
        pick(gallery, 1);
        idle();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("art.luxury.activity.SlimBodyActivity", intent.getComponent().getClassName());
        assertTrue(new File(intent.getStringExtra("path")).getParentFile().equals(photos));
        // The photo-library provider reports 0 for a photo with no EXIF rotation; -1 would mean
        // the extra was missing.
        assertEquals(0, intent.getIntExtra("orientationImage", -1));
        assertTrue(intent.getBooleanExtra("HairColor", false));
    }

    @Test
    public void nextWithNothingPickedAsksForOnePhoto() {
        GalleryChooserFragment gallery = openAlbum(R.id.btn_home_collage);
        // The toast and the absence of a started activity are checked right after the click,
        // without idling the looper.
        gallery.getView().findViewById(R.id.gallery_next).performClick();

        assertEquals(String.format(home.getString(R.string.gallery_message_select_one), 1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void sixteenthPickIsRefused() {
        GalleryChooserFragment gallery = openAlbum(R.id.btn_home_collage);
        // The picks cycle through positions 0, 1, 2, 0 and so on, so one photo can be picked more
        // than once; the first fifteen are kept and the sixteenth raises the limit toast.
        for (int i = 0; i < 16; i++) {
            pick(gallery, i % 3);
        }

        assertEquals(15, gallery.selectedImagesLayout.getChildCount());
        assertEquals(String.format(home.getString(R.string.gallery_no_more), 15), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void footerDeletesOnePickThenRemovesAll() {
        GalleryChooserFragment gallery = openAlbum(R.id.btn_home_collage);
        // The picks are photo 0, photo 1 and photo 1 again, so footer child 1 is the first pick of
        // photo 1; deleting it leaves photo 0 first and photo 1's badge at "1".
        pick(gallery, 0);
        pick(gallery, 1);
        pick(gallery, 1);
        long first = gallery.selectedIds.get(0);
        gallery.selectedImagesLayout.getChildAt(1).findViewById(R.id.imageView_delete).performClick();
        assertEquals(2, gallery.selectedImagesLayout.getChildCount());
        assertEquals(first, (long) gallery.selectedIds.get(0));
        assertEquals("1", ((TextView) gallery.gridView.getChildAt(1).findViewById(R.id.textViewSelectedItemCount)).getText().toString());

        // A click on gallery_delete_all alone leaves both picks in place; only the
        // gallery_remove_all click that follows empties the footer, the id list and the count.
        gallery.getView().findViewById(R.id.gallery_delete_all).performClick();
        assertEquals(2, gallery.selectedImagesLayout.getChildCount());
        gallery.getView().findViewById(R.id.gallery_remove_all).performClick();
        assertEquals(0, gallery.selectedImagesLayout.getChildCount());
        assertTrue(gallery.selectedIds.isEmpty());
        assertEquals("0", gallery.footerCountButton.getText().toString());
    }

    @Test
    public void backClosesThePicker() {
        GalleryChooserFragment gallery = openAlbum(R.id.btn_home_body);
        gallery.getView().findViewById(R.id.gallery_header_back_button).performClick();
        idle();

        assertNull(home.getSupportFragmentManager().findFragmentByTag("gallery"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backWithNoListenerClosesThePicker() {
        GalleryChooserFragment gallery = openAlbum(R.id.btn_home_body);
        // With the listener cleared, back must still remove the picker, so closing can't depend on
        // the listener.
        gallery.selectionListener = null;
        gallery.getView().findViewById(R.id.gallery_header_back_button).performClick();
        idle();

        assertNull(home.getSupportFragmentManager().findFragmentByTag("gallery"));
    }

    @Test
    public void badgesOfAScrolledAlbumFollowDeleteAndRemoveAll() throws Exception {
        // openAlbum still expects one album, so these extra photos must join the same bucket as
        // the first ones.
        SamplePhotos.install(30);
        GalleryChooserFragment gallery = openAlbum(R.id.btn_home_collage);
        GridView grid = gallery.gridView;
        // Scrolling to position 29 pushes the first rows off screen, so first is above 0 and grid
        // child indexes no longer equal positions.
        grid.setSelection(29);
        idle();
        int first = grid.getFirstVisiblePosition();
        assertTrue(first > 0);
        pick(gallery, 29);
        pick(gallery, 28);
        // Footer child 0 is the pick of position 29; deleting it must hide that cell's badge,
        // found at child 29 - first.
        gallery.selectedImagesLayout.getChildAt(0).findViewById(R.id.imageView_delete).performClick();
        assertEquals(View.INVISIBLE, grid.getChildAt(29 - first).findViewById(R.id.textViewSelectedItemCount).getVisibility());

        gallery.getView().findViewById(R.id.gallery_delete_all).performClick();
        gallery.getView().findViewById(R.id.gallery_remove_all).performClick();
        assertEquals(View.INVISIBLE, grid.getChildAt(28 - first).findViewById(R.id.textViewSelectedItemCount).getVisibility());
    }

    /** The photo library with no bucket name for a photo in the storage root; keeps the albums' cursors. */
    public static class RootPhotoLibrary extends PhotoLibraryProvider {
        /**
         * Every cursor this variant hands out, in query order, so the test can check afterwards
         * whether the app closed it.
         */
        List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Object value(String column, File file) {
            // Only the album name is blanked: bucket_id and the other columns still come from the
            // parent provider, so a root photo keeps a bucket id but has no album name.
            return column.equals("bucket_display_name") && file.getParentFile().equals(Environment.getExternalStorageDirectory()) ? null : super.value(column, file);
        }
    }

    @Test
    public void aPhotoInTheStorageRootIsLeftOutAndTheAlbumCursorIsClosed() throws Exception {
        // Registering under MediaStore.AUTHORITY makes the picker opened below read through this
        // variant.
        RootPhotoLibrary library = Robolectric.setupContentProvider(RootPhotoLibrary.class, MediaStore.AUTHORITY);
        // Copying a sample photo into the storage root gives a fourth image, which the variant
        // reports with no album name.
        Files.copy(new File(photos, "photo0.png").toPath(), new File(Environment.getExternalStorageDirectory(), "root.png").toPath());
        GalleryChooserFragment gallery = openAlbum(R.id.btn_home_collage);

        // Still three, so the picker leaves out the photo whose album name is null.
        assertEquals(3, gallery.imageGridAdapter.getCount());
        assertTrue(library.cursors.get(0).isClosed());
    }
}
