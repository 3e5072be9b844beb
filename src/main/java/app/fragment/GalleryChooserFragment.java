/*
 * Lets the user pick images from the device's image store, grouped by the folder (bucket) each
 * image is in, and hands the chosen ids and orientations to a SelectionListener. On each resume,
 * loadAlbums queries MediaStore and builds one Album per bucket plus a final entry that holds one
 * cover item per album. The grid, spinner and album list are then rebuilt on top of that list.
 * Tapping a cover opens that album in the grid, and tapping an image adds a tile to the footer
 * strip and records its id and orientation in two parallel lists whose indexes match the tiles.
 * Per-item counts on GalleryItem drive the badges on grid cells, so tiles, both lists and the
 * counts must always change together.
 */
package app.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.adapter.AlbumRecyclerAdapter;
import app.sticker.adapter.AlbumSpinnerAdapter;
import app.sticker.adapter.ImageGridAdapter;
import app.photo.model.Album;
import app.photo.model.GalleryItem;
import app.photo.util.ActivityUtils;
import app.photo.util.ThumbnailLoader;
import luxury.art.blend.me.photo.maker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is also the grid's item-click listener, so onItemClick handles both cover taps and
 * image taps, chosen by showAlbums.
 */
public class GalleryChooserFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    /**
     * Set in onAttach and used for adapters, toasts and the MediaStore query, so the fragment must
     * be attached before onResume runs loadAlbums.
     */
    public Context context;
    public Spinner albumSpinner;
    public AlbumSpinnerAdapter albumSpinnerAdapter;
    public AlbumRecyclerAdapter albumRecyclerAdapter;
    public ImageGridAdapter imageGridAdapter;
    /**
     * Replaced on every loadAlbums call. Entries 0 to size-2 are real buckets, and the last entry
     * is a synthetic album whose items are the covers, so index size-1 is used wherever the album
     * list itself is meant.
     */
    public List<Album> albums;
    public View headerBackButton;
    public Button footerCountButton;
    /**
     * One listener is shared by the header, footer buttons and every tile's delete icon, and it
     * dispatches on the clicked view's id.
     */
    public View.OnClickListener clickListener;
    public RecyclerView albumRecycler;
    public GridView gridView;
    public LinearLayout selectedImagesLayout;
    /**
     * deleteAllView and countView show the pick count in parentheses. removeAllView is the confirm
     * step that deleteAllView reveals. maxView shows the limit.
     */
    public TextView deleteAllView,removeAllView,maxView,countView;
    public ImageButton nextButton;
    public Animation slideAnimation;
    public SelectionListener selectionListener;
    /**
     * Index into albums of the album open in the grid. A cover position can be used directly as
     * this index because covers are built in album order.
     */
    public int selectedAlbumIndex;
    /**
     * True while the grid lists covers rather than images. onItemClick uses it to decide whether a
     * tap opens an album or picks an image.
     */
    public boolean showAlbums = true;
    /**
     * Passed unchanged to onSelectionFinished. This class itself only ever reads them.
     */
    public boolean optionA=false, optionB=false, optionC=false;
    /**
     * Parallel to selectedOrientations and to the children of selectedImagesLayout: entry i
     * belongs to tile i. An image picked twice appears twice.
     */
    public List<Long> selectedIds;
    public List<Integer> selectedOrientations;

    /**
     * onSelectionCancelled is called from handleBack. onSelectionFinished receives the ids and
     * orientations as same-length arrays in pick order.
     */
    public static interface SelectionListener {
        void onSelectionCancelled();
        void onSelectionFinished(long[] ids, int[] orientations, boolean optionA, boolean optionB, boolean optionC);
    }

    public GalleryChooserFragment()
    {
        // Created in the constructor so it already exists when onCreateView attaches it to the
        // buttons.
        this.clickListener = new ButtonClickListener();
        this.selectedIds = new ArrayList<Long>();
        this.selectedOrientations = new ArrayList<Integer>();
    }

    /**
     * Always returns false, after telling the listener the pick was cancelled.
     * With no listener only the picker closes.
     */
    public boolean handleBack() {
        ActivityUtils.onBack(getActivity());
        if (this.selectionListener != null)
            this.selectionListener.onSelectionCancelled();
        return false;
    }
    /**
     * Delegates to handleBack, so a back press always reports false to the caller.
     */
    public boolean onBackPressed() {
        return handleBack();
    }
    public int getMaxSelectCount() {
        return this.maxSelectCount;
    }
    /**
     * Compared with the number of footer tiles. With 15, the 16th image tap shows the "no more"
     * toast and adds nothing.
     */
    public int maxSelectCount = 15;
    public int getMinSelectCount() {
        return this.minSelectCount;
    }
    /**
     * finishSelection needs strictly more picks than this value.
     */
    public int minSelectCount = 0;
    /**
     * When true, the next image that is actually added finishes the selection at once, and then
     * the flag is cleared.
     */
    public boolean pendingSelect = false;
    public void setupViews()
    {
        // Both adapters are built on the last album's items, the cover list, so a position in
        // either of them equals an album index.
        this.albumSpinnerAdapter = new AlbumSpinnerAdapter(this.context, this.albums.get(-1 + this.albums.size()).items, null);
        this.albumRecyclerAdapter = new AlbumRecyclerAdapter(this.context, this.albums.get(-1 + this.albums.size()).items, null, new AlbumRecyclerAdapter.AlbumSelectListener()
        {
            @Override
            public void onAlbumSelected(int position)
            {
                // Opens album `position` in three columns, scrolls to its top, collapses the album
                // list and shows the album name next to a collapsed (-90°) arrow.
                GalleryChooserFragment.this.gridView.setNumColumns(3);
                GalleryChooserFragment.this.imageGridAdapter.items = GalleryChooserFragment.this.albums.get(position).items;
                GalleryChooserFragment.this.imageGridAdapter.notifyDataSetChanged();
                GalleryChooserFragment.this.gridView.smoothScrollToPosition(0);
                GalleryChooserFragment.this.showAlbums = false;
                GalleryChooserFragment.this.selectedAlbumIndex = position;
                GalleryChooserFragment.this.albumRecycler.setVisibility(View.GONE);
                GalleryChooserFragment.getSpinnerLabel(GalleryChooserFragment.this).setText(GalleryChooserFragment.this.albums.get(position).name);
                GalleryChooserFragment.getSpinnerArrow(GalleryChooserFragment.this).setRotation(-90.0F);
                GalleryChooserFragment.this.gridView.setVisibility(View.VISIBLE);
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
        this.albumRecycler.setLayoutManager(layoutManager);
        this.albumRecycler.setHasFixedSize(true);
        this.albumRecycler.setAdapter(this.albumRecyclerAdapter);
        this.albumSpinner.setAdapter(this.albumSpinnerAdapter);


        // Same album switch as the recycler callback, but it leaves the recycler, label and arrow
        // unchanged.
        this.albumSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String name = parent.getItemAtPosition(position).toString();
            GalleryChooserFragment.this.gridView.setNumColumns(3);
            GalleryChooserFragment.this.imageGridAdapter.items = GalleryChooserFragment.this.albums.get(position).items;
            GalleryChooserFragment.this.imageGridAdapter.notifyDataSetChanged();
            GalleryChooserFragment.this.gridView.smoothScrollToPosition(0);
            GalleryChooserFragment.this.showAlbums = false;
            GalleryChooserFragment.this.selectedAlbumIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    });

        // Tapping the header toggles the album list. An arrow at 0° means the list is open and
        // -90° means it is closed.
        this.albumSpinnerGroup.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (GalleryChooserFragment.this.albumRecycler.getVisibility() == View.VISIBLE) {
                GalleryChooserFragment.this.albumRecycler.setVisibility(View.GONE);
                GalleryChooserFragment.getSpinnerArrow(GalleryChooserFragment.this).setRotation(-90);
            } else {
                GalleryChooserFragment.this.albumRecycler.setVisibility(View.VISIBLE);
                GalleryChooserFragment.getSpinnerArrow(GalleryChooserFragment.this).setRotation(0);
            }
        }

    });

        // setupViews always ends with the album list shown and the grid hidden.
        this.albumRecycler.setVisibility(View.VISIBLE);
        this.gridView.setVisibility(View.GONE);
    }

    /**
     * The id checks are separate ifs, but each id is distinct, so one click runs at most one
     * branch.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.gallery_header_back_button) {
                GalleryChooserFragment.this.handleBack();
            }
            if (id == R.id.imageView_delete) {
                // The delete icon sits inside the inflated footer tile, so its parent is the tile
                // to remove.
                View tile = (View) view.getParent();
                if ((tile == null) || (tile.getParent() == null)) {
                    return;
                }
                ViewGroup tileGroup = (ViewGroup) tile.getParent();
                // The index is read before the view is removed. It matches the tile's index in
                // selectedIds because onItemClick appends to both together. For example, deleting
                // the third tile removes selectedIds[2].
                int tileIndex = tileGroup.indexOfChild(tile);
                GalleryChooserFragment.this.selectedImagesLayout.removeView(tile);
                // All three counters are updated after removal, so they show the new tile count.
                GalleryChooserFragment.this.footerCountButton.setText("" + GalleryChooserFragment.this.selectedImagesLayout.getChildCount());
                deleteAllView.setText("(" + GalleryChooserFragment.this.selectedImagesLayout.getChildCount() + ")");
                countView.setText("(" + GalleryChooserFragment.this.selectedImagesLayout.getChildCount() + ")");

                long selectedId = GalleryChooserFragment.this.selectedIds.remove(tileIndex).longValue();
                GalleryChooserFragment.this.selectedOrientations.remove(tileIndex);
                // x is the album index and y is the item index inside it. The result is null if
                // the image is no longer in any album after a reload.
                Point position = GalleryChooserFragment.this.findItemPosition(selectedId);
                if (position != null) {
                    GalleryItem item = GalleryChooserFragment.this.albums.get(position.x).items.get(position.y);
                    item.setCount(item.getCount() - 1);
                    int count = GalleryChooserFragment.this.albums.get(position.x).items.get(position.y).getCount();
                    // Only refresh the badge when the album is shown and its cell is on screen
                    if (GalleryChooserFragment.this.albums.get(position.x).items == GalleryChooserFragment.this.imageGridAdapter.items) {
                        // A GridView only has children for visible cells, so the child index is y
                        // minus the first visible position. For example, with first visible 6 and
                        // y 8, child 2 holds the cell.
                        if ((GalleryChooserFragment.this.gridView.getFirstVisiblePosition() <= position.y)
                                && (position.y <= GalleryChooserFragment.this.gridView.getLastVisiblePosition())
                                && (GalleryChooserFragment.this.gridView.getChildAt(position.y - GalleryChooserFragment.this.gridView.getFirstVisiblePosition()) != null)) {
                            TextView countText = (TextView) GalleryChooserFragment.this.gridView.getChildAt(position.y - GalleryChooserFragment.this.gridView.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                            countText.setText("" + count);
                            // When the count falls to zero, the badge and the choose mark are
                            // hidden. A cell still picked elsewhere in the strip keeps its badge
                            // with the lower number.
                            if ((count <= 0) && (countText.getVisibility() == View.VISIBLE)) {
                                countText.setVisibility(View.INVISIBLE);
                                GalleryChooserFragment.this.gridView.getChildAt(position.y - GalleryChooserFragment.this.gridView.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            // First step of a two-step clear. It swaps the counter for the remove-all control and
            // slides it in. Nothing is removed until remove-all is tapped. With no tiles, nothing
            // happens.
            if (id == R.id.gallery_delete_all) {
                if ((GalleryChooserFragment.this.selectedImagesLayout == null) || (GalleryChooserFragment.this.selectedImagesLayout.getChildCount() == 0)) {
                    return;
                }
                removeAllView.setVisibility(View.VISIBLE);
                maxView.setVisibility(View.INVISIBLE);
                deleteAllView.setVisibility(View.INVISIBLE);

                removeAllView.startAnimation(slideAnimation);
            }

            // Second step of the clear, which also restores the header views that the first step
            // swapped.
            if (id == R.id.gallery_remove_all) {
                clearSelection();
            }

            // The footer count button, the next button and the count label all finish the
            // selection.
            if ( (id == R.id.button_footer_count)
                    || (id == R.id.gallery_next)
                    || (id == R.id.tv_count)) {
                finishSelection();
            }
        }

    }

    /**
     * Sends the picks to the listener, or removes this fragment when there is no listener. With
     * minSelectCount 0 and no picks, it shows a toast asking for 1 image and returns.
     */
    public void finishSelection()
    {
        // The picks are counted from selectedIds rather than from the tiles. Both always hold the
        // same number.
        int selCount = GalleryChooserFragment.this.selectedIds.size();
        if (selCount <= GalleryChooserFragment.this.minSelectCount)
        {
            // The message asks for one more than the minimum, which is the fewest picks that pass
            // the check above.
            String msg = String.format(getString(R.string.gallery_message_select_one), new Object[] { Integer.valueOf(1 + GalleryChooserFragment.this.getMinSelectCount()) });
            Toast toast = Toast.makeText(GalleryChooserFragment.this.context, msg, Toast.LENGTH_LONG);
            // Halving the default offsets moves the centred toast slightly off true centre.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,  toast.getYOffset()/ 2);
            toast.show();
            return;
        }

        // ids[i] and orientations[i] describe the same image, in the order the images were tapped.
        long[] ids = new long[selCount];
        for (int i = 0; i < selCount; i++)
        {
            ids[i] = GalleryChooserFragment.this.selectedIds.get(i).longValue();
        }

        int[] orientations = new int[selCount];
        for (int i = 0; i < selCount; i++)
        {
            orientations[i] = GalleryChooserFragment.this.selectedOrientations.get(i).intValue();
        }

        if (GalleryChooserFragment.this.selectionListener != null)
        {
            GalleryChooserFragment.this.selectionListener.onSelectionFinished(ids, orientations, optionA, optionB, optionC);
        }
        else
        {
            // Any exception from the transaction is swallowed, and the fragment then stays in
            // place.
            try
            {
                FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                trans.remove(GalleryChooserFragment.this);
                trans.commit();
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Removes every tile and lowers the count of each picked item once per occurrence, refreshing
     * visible badges the same way a single delete does. It does nothing if the view was never
     * created.
     */
    public void clearSelection()
    {
        if (this.selectedImagesLayout != null)
        {
            this.selectedImagesLayout.removeAllViews();
            // An image picked twice is found twice and decremented twice, so its count returns to
            // its value before picking.
            if ((this.selectedIds != null) && (this.selectedIds.size() > 0))
                for (int i = 0; i < this.selectedIds.size(); i++)
                {
                    Point position = findItemPosition(this.selectedIds.get(i).longValue());
                    if (position == null)
                        continue;
                    GalleryItem item = this.albums.get(position.x).items.get(position.y);
                    item.setCount(item.getCount() - 1);
                    int count = this.albums.get(position.x).items.get(position.y).getCount();
                    if (this.albums.get(position.x).items != this.imageGridAdapter.items)
                        continue;
                    if ((this.gridView.getFirstVisiblePosition() <= position.y)
                            && (position.y <= this.gridView.getLastVisiblePosition())
                            && (this.gridView.getChildAt(position.y - this.gridView.getFirstVisiblePosition()) != null)) {
                        TextView countText = (TextView)this.gridView.getChildAt(position.y - this.gridView.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                        countText.setText("" + count);
                        if ((count <= 0) && (countText.getVisibility() == View.VISIBLE))
                        {
                            countText.setVisibility(View.INVISIBLE);
                            this.gridView.getChildAt(position.y - this.gridView.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);
                        }
                    }
                }

            // The lists are cleared only after the loop, because the loop reads them.
            this.selectedIds.clear();
            this.selectedOrientations.clear();
            // The tiles are already gone, so all three counters show 0.
            this.footerCountButton.setText("" + this.selectedImagesLayout.getChildCount());
            deleteAllView.setText("(" + this.selectedImagesLayout.getChildCount() + ")");
            countView.setText("(" + this.selectedImagesLayout.getChildCount() + ")");
            // Undoes the swap made by the delete-all click: remove-all hidden, max and counter
            // shown. This needs the fragment's view to exist.
            getView().findViewById(R.id.gallery_remove_all).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.gallery_max).setVisibility(View.VISIBLE);
            deleteAllView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The grid starts on the cover list, and the fragment handles its taps. This must run after
     * onCreateView and loadAlbums.
     */
    public final void initGridView()
    {
        this.gridView = ((GridView)getView().findViewById(R.id.gridView));
        this.imageGridAdapter = new ImageGridAdapter(this.context, this.albums.get(-1 + this.albums.size()).items, this.gridView);
        this.gridView.setAdapter(this.imageGridAdapter);
        this.gridView.setOnItemClickListener(this);
    }

    /**
     * loadAlbums builds fresh GalleryItems, so the counts of images still picked are applied again
     * here, once per occurrence. Ids that are no longer found are skipped.
     */
    public void incrementSelectionCounts()
    {
        if ((this.selectedIds != null) && (!this.selectedIds.isEmpty()))
        {
            for (int i = 0; i < this.selectedIds.size(); i++)
            {
                Point position = findItemPosition(this.selectedIds.get(i).longValue());
                if (position != null)
                {
                    GalleryItem item = this.albums.get(position.x).items.get(position.y);
                    item.setCount(1 + item.getCount());
                }
            }
        }
    }

    /**
     * Searches only the real albums, stopping before the cover entry, and returns the first match
     * as (album index, item index). This is a linear scan of every item in every album.
     */
    public Point findItemPosition(long id)
    {
        for (int i = 0; i < -1 + this.albums.size(); i++)
        {
            List<GalleryItem> items = this.albums.get(i).items;
            for (int j = 0; j < items.size(); j++)
                if (items.get(j).getId() == id)
                    return new Point(i, j);
        }
        return null;
    }

    /**
     * Static accessors for the spinner header views, used from the anonymous listeners in
     * setupViews.
     */
    public static TextView getSpinnerLabel(GalleryChooserFragment fragment)
    {
        return fragment.spinnerLabel;
    }

    public static ImageView getSpinnerArrow(GalleryChooserFragment fragment)
    {
        return fragment.spinnerArrow;
    }

    public TextView spinnerLabel;
    public ImageView spinnerArrow;
    public LinearLayout albumSpinnerGroup;
    public Activity activity;
    /**
     * Grid scroll state captured in onResume before the grid is rebuilt, then restored once an
     * album is reopened.
     */
    public Parcelable gridState;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only finds and wires views here. The albums are not loaded yet, so adapters and the grid
        // are set up later in onResume.
        View v = inflater.inflate(
                R.layout.fragment_gallery_chooser, container,
                false);

        this.headerBackButton = v.findViewById(R.id.gallery_header_back_button);
        this.headerBackButton.setOnClickListener(this.clickListener);
        selectedImagesLayout = (LinearLayout) v.findViewById(R.id.selected_image_linear);
        this.footerCountButton = ((Button) v
                .findViewById(R.id.button_footer_count));
        this.deleteAllView = (TextView) v.findViewById(R.id.gallery_delete_all);
        removeAllView = (TextView) v.findViewById(R.id.gallery_remove_all);
        maxView = (TextView) v.findViewById(R.id.gallery_max);
        nextButton = ((ImageButton) v.findViewById(R.id.gallery_next));
        countView = ((TextView) v.findViewById(R.id.tv_count));
        albumSpinnerGroup = (LinearLayout) v.findViewById(R.id.spinnerGroup);
        spinnerLabel = (TextView) v.findViewById(R.id.textSpinnerGroup);
        spinnerArrow = (ImageView) v.findViewById(R.id.imageSpinnerGroup);
        albumRecycler = (RecyclerView) v.findViewById(R.id.recyclerGroupAlbum);

        this.footerCountButton.setOnClickListener(this.clickListener);
        this.deleteAllView.setOnClickListener(this.clickListener);
        nextButton.setOnClickListener(this.clickListener);
        countView.setOnClickListener(this.clickListener);
        removeAllView.setOnClickListener(this.clickListener);

        this.albumSpinner = ((Spinner) v.findViewById(R.id.spinner_lv));
        // Slide-in animation played on removeAllView when delete-all is tapped.
        slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_to_left_for_start);
        // Shows the limit from getMaxSelectCount, so changing maxSelectCount after this point does
        // not update the label.
        this.maxView.setText(String.format(getString(R.string.gallery_lib_max), new Object[] { Integer.valueOf(getMaxSelectCount()) }));
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Builds one GalleryItem per stored id, so item i, itemIds[i] and orientations[i] describe the
     * same image. onItemClick relies on this when it indexes all three with the tapped position.
     */
    public final List<GalleryItem> buildItems(int albumIndex)
    {
        List<GalleryItem> items = new ArrayList<GalleryItem>();
        Album album = this.albums.get(albumIndex);
        List<Long> itemIds = album.itemIds;
        List<Integer> orientations = album.orientations;
        for (int i = 0; i < itemIds.size(); i++) {
            GalleryItem item = new GalleryItem(this.activity, "", 0, false, itemIds.get(i).longValue(), orientations.get(i).intValue());
            items.add(item);
        }
        return items;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (this.gridView != null) {
            try {
            // The grid's state is taken before initGridView swaps its adapter. A failure just
            // leaves the previous gridState.
            this.gridState = this.gridView.onSaveInstanceState();
            } catch (Exception e) {
            }
        }
        loadAlbums();
        incrementSelectionCounts();
        initGridView();
        setupViews();

        // If an album was open before the pause, the grid is pointed back at that album's rebuilt
        // items, as long as the index is still in range.
        if ((!this.showAlbums) && (this.albums != null) && (this.selectedAlbumIndex >= 0) && (this.selectedAlbumIndex < this.albums.size())) {
            this.imageGridAdapter.items = this.albums.get(this.selectedAlbumIndex).items;
            if (this.gridView != null)
                this.gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GalleryChooserFragment.this.gridState != null)
                            GalleryChooserFragment.this.gridView.onRestoreInstanceState(GalleryChooserFragment.this.gridState);
                    }
                });
        }

        this.imageGridAdapter.notifyDataSetChanged();
    }

    /**
     * Always returns true. A missing cursor or an empty result still leaves albums with the cover
     * entry, which has an empty item list.
     */
    public final boolean loadAlbums()
    {
        this.albums = new ArrayList<Album>();
        List<Integer> buckets = new ArrayList<Integer>();

        ContentResolver resolver = this.context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // _id is listed twice. Both refer to the image id, so whichever column getColumnIndex
        // returns gives the same value.
        String[] projection = { "_id", "bucket_display_name", "bucket_id", "_id", "orientation" };
        // The selection string slips a GROUP BY clause into the query
        Cursor cursor = resolver.query(uri, projection, "1) GROUP BY 1,(2", null, "date_modified DESC");
        // Here albums is still empty, so the loops do nothing and the result is a single cover
        // entry with no items.
        if (cursor == null)
        {
            List<GalleryItem> albumItems = new ArrayList<GalleryItem>();
            for (int k = 0; k < this.albums.size(); k++)
            {
                GalleryItem cover = new GalleryItem(this.activity, this.albums.get(k).name, this.albums.get(k).itemIds.size(), true, this.albums.get(k).coverId, this.albums.get(k).orientations.get(0).intValue());
                albumItems.add(cover);
            }
            this.albums.add(new Album());
            this.albums.get(-1 + this.albums.size()).items = albumItems;
            for (int m = 0; m < -1 + this.albums.size(); m++)
                this.albums.get(m).items = buildItems(m);
            return true;
        }

        // With no rows, no albums are added, and the cover entry below ends up empty.
        if (cursor.moveToFirst())
        {
            int nameCol = cursor.getColumnIndex("bucket_display_name");
            int idCol = cursor.getColumnIndex("bucket_id");
            int imageIdCol = cursor.getColumnIndex("_id");
            int orientationCol = cursor.getColumnIndex("orientation");

            Album album;
            do
            {
                // A fresh Album is created for each row, but for a known bucket it is replaced by
                // the existing entry and discarded.
                album = new Album();
                album.bucketId = cursor.getInt(idCol);
                // buckets stays parallel to albums: the bucket id at index k belongs to albums[k],
                // which is why indexOf gives the album index.
                if (buckets.contains(Integer.valueOf(album.bucketId)) == true) {
                    int albumIndex = buckets.indexOf(Integer.valueOf(album.bucketId));
                    album = this.albums.get(albumIndex);
                    List<Long> itemIds = album.itemIds;
                    long itemId = cursor.getLong(imageIdCol);
                    itemIds.add(Long.valueOf(itemId));
                }
                else
                {
                    String name = cursor.getString(nameCol);
                    // Rows whose bucket name is "0" are skipped without touching buckets, so the
                    // two lists stay aligned. continue in a do-while still reaches moveToNext.
                    // A row with no bucket name (stored in the storage root) is skipped alike.
                    if (name == null || name.equalsIgnoreCase("0"))
                        continue;
                    buckets.add(Integer.valueOf(album.bucketId));
                    album.name = name;
                    // Rows come newest-modified first, so the first row seen for a bucket, its
                    // most recent image, becomes the cover.
                    album.coverId = cursor.getLong(imageIdCol);
                    album.itemIds.add(Long.valueOf(album.coverId));
                    this.albums.add(album);
                }
                // One orientation is added for every id added above, keeping itemIds and
                // orientations aligned index by index.
                album.orientations.add(Integer.valueOf(cursor.getInt(orientationCol)));
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        // The last entry holds one cover item per album for the album list
        List<GalleryItem> albumItems = new ArrayList<GalleryItem>();
        // Each cover uses the album's name, its image count and the orientation of its first
        // image, which is the cover image.
        for (int i = 0; i < this.albums.size(); i++)
        {
            GalleryItem cover = new GalleryItem(this.activity, this.albums.get(i).name, this.albums.get(i).itemIds.size(), true, this.albums.get(i).coverId, this.albums.get(i).orientations.get(0).intValue());
            albumItems.add(cover);
        }
        this.albums.add(new Album());

        this.albums.get(-1 + this.albums.size()).items=albumItems;
        // Real albums get their grid items only after the cover entry has been appended, so size-1
        // excludes the cover entry.
        for (int j = 0; j < -1 + this.albums.size(); j++)
            this.albums.get(j).items=buildItems(j);

        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        // In cover mode, the tapped position is an album index. Opening the album is the whole
        // action.
        if (showAlbums == true) {
            gridView.setNumColumns(3);
            imageGridAdapter.items = albums.get(position).items;
            imageGridAdapter.notifyDataSetChanged();
            gridView.smoothScrollToPosition(0);
            showAlbums = false;
            selectedAlbumIndex = position;
            return;
        }

        // The limit is checked against the footer tiles, before anything is inflated or recorded.
        if (selectedImagesLayout.getChildCount() >= maxSelectCount) {
            String msg = String.format(getString(R.string.gallery_no_more), new Object[] { Integer.valueOf(maxSelectCount) });
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }

        // Inflated without a parent. It only becomes a tile when added to selectedImagesLayout
        // below.
        final View tiledView = LayoutInflater.from(context).inflate(R.layout.layout_footer_item, null);

        ImageView deleteImageView = (ImageView) tiledView.findViewById(R.id.imageView_delete);
        deleteImageView.setOnClickListener(this.clickListener);

        ImageView imageView = (ImageView) tiledView.findViewById(R.id.imageView);

        // Out-of-range album or position indexes end the tap without recording anything or adding
        // the tile.
        if (selectedAlbumIndex < 0)
            return;
        if (selectedAlbumIndex >= albums.size())
            return;

        if (position < 0)
            return;
        if (position >= albums.get(selectedAlbumIndex).itemIds.size())
            return;

        // The position in the open album maps straight into itemIds and orientations, as built by
        // buildItems.
        long imageId = albums.get(selectedAlbumIndex).itemIds.get(position).longValue();
        selectedIds.add(Long.valueOf(imageId));
        selectedOrientations.add(albums.get(selectedAlbumIndex).orientations.get(position));

        // If no thumbnail is returned, the tile is still added and the image stays blank.
        Bitmap thumbnail = ThumbnailLoader.loadThumbnail(
                context,
                imageId,
                albums.get(selectedAlbumIndex).orientations.get(position)
                        .intValue());
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        }

        selectedImagesLayout.addView(tiledView);
        footerCountButton.setText(""+selectedImagesLayout.getChildCount());
        deleteAllView.setText("("+selectedImagesLayout.getChildCount()+")");
        countView.setText("("+selectedImagesLayout.getChildCount()+")");

        // The tapped cell view is updated directly, so no visibility checks are needed. Each
        // repeat tap on the same image raises the badge by one.
        GalleryItem item = imageGridAdapter.items.get(position);
        item.setCount(item.getCount() + 1);
        TextView countText = (TextView) view.findViewById(R.id.textViewSelectedItemCount);
        View choose = view.findViewById(R.id.choose);
        countText.setText("" + imageGridAdapter.items.get(position).getCount());
        // The badge and choose mark are shown on the first pick, when the badge is still
        // invisible.
        if (countText.getVisibility() == View.INVISIBLE)
        {
            countText.setVisibility(View.VISIBLE);
            choose.setVisibility(View.VISIBLE);
        }
        // The flag is cleared after finishSelection, so a listener that removes the fragment still
        // sees it set during that call.
        if (this.pendingSelect)
        {
            finishSelection();
            this.pendingSelect = false;
        }
    }
    /**
     * Dialog listener that runs the same clear as clearSelection, but only for the positive
     * button. It leaves the tv_count label and the header views as they were.
     */
    public class DeleteDialogListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Every button except the positive one returns at once. The positive case has no body
            // and falls out of the switch to the clearing code below.
            switch (which) {
                default:
                    return;
                case DialogInterface.BUTTON_POSITIVE:
            }

            if ((selectedImagesLayout == null))
                return;
            else {
                selectedImagesLayout.removeAllViews();
                if (selectedIds !=null && selectedIds.size() > 0) {
                    for (int index = 0; index < selectedIds.size(); index++) {
                        long originalImageId = selectedIds.get(index);
                        Point location = findItemPosition(originalImageId);
                        if (location != null) {
                            Album album = albums.get(location.x);
                            GalleryItem item = album.items.get(location.y);
                            item.setCount(item.getCount() - 1);
                            int count = albums.get(location.x).items.get(location.y).getCount();

                            // Only the album shown in the grid has cells to refresh. For other
                            // albums, only the count is lowered.
                            if (albums.get(location.x).items != imageGridAdapter.items) continue;

                            // Cells above or below the visible range, or without a child view, are
                            // skipped. Their badges are drawn from the lowered count when they
                            // scroll into view.
                            if (gridView.getFirstVisiblePosition() > location.y) continue;
                            if (location.y > gridView.getLastVisiblePosition()) continue;
                            if (gridView.getChildAt(location.y - gridView.getFirstVisiblePosition()) == null) continue;

                            TextView countText = (TextView) gridView.getChildAt(location.y - gridView.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                            countText.setText("" + count);

                            if (count <=0 && countText.getVisibility()
                                    == View.VISIBLE) {
                                countText.setVisibility(View.INVISIBLE);
                                gridView.getChildAt(location.y - gridView.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);

                            }

                        }
                    }
                }

                // The lists are cleared after the loop has read them, so the footer button and
                // delete-all label then show 0.
                selectedIds.clear();
                selectedOrientations.clear();
                footerCountButton.setText(""+selectedImagesLayout.getChildCount());
                deleteAllView.setText("("+selectedImagesLayout.getChildCount()+")");

            }
        }
    }
}
