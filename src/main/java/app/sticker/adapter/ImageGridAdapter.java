/*
 * BaseAdapter for the gallery GridView, built from item_gallery_grid. Each cell is made square
 * from the grid's column width and shows the item's thumbnail through ThumbnailLoader. Album items
 * add a caption with their name and photo count. Photos add a count badge and a check mark while
 * their pick count is above zero.
 */
package app.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.photo.model.GalleryItem;
import app.photo.util.ThumbnailLoader;
import luxury.art.blend.me.photo.maker.R;

/**
 * Square cells of the gallery grid: an album cover with its name and photo count, or a photo with
 * a badge of how many times it is picked.
 */
public class ImageGridAdapter extends BaseAdapter {
    public List<GalleryItem> items;
    public Context context;
    /**
     * Read in getView for the current column width.
     */
    public GridView gridView;

    public ImageGridAdapter(Context context, List<GalleryItem> items, GridView gridView) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gallery_grid, parent, false);
        }
        // Height set to the column width makes the cell square. It is reapplied on each call, so
        // it follows width changes.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridView.getColumnWidth()));
        GalleryItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(ThumbnailLoader.loadThumbnail(context, item.getId(), item.orientation));
        TextView nameText = (TextView) view.findViewById(R.id.textViewAlbumName);
        nameText.setVisibility(item.isAlbum ? View.VISIBLE : View.GONE);
        // Set even for photos, whose caption is hidden.
        nameText.setText(item.name + " (" + item.getCount() + ")");
        // For example, a photo picked twice shows the badge "2" and the check mark; a photo with
        // count 0 and every album show neither.
        boolean picked = !item.isAlbum && item.getCount() > 0;
        TextView countText = (TextView) view.findViewById(R.id.textViewSelectedItemCount);
        countText.setText("" + item.getCount());
        // INVISIBLE keeps the badge's space in the layout; the check mark below uses GONE and
        // frees it.
        countText.setVisibility(picked ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.choose).setVisibility(picked ? View.VISIBLE : View.GONE);
        return view;
    }
}
