/*
 * RecyclerView adapter for the album list. Each row from item_gallery_album shows an album cover
 * item's thumbnail, name and photo count. The thumbnail is loaded synchronously during bind
 * through ThumbnailLoader's cache. A tap sends the row's current adapter position to the
 * AlbumSelectListener given at construction.
 */
package app.sticker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.photo.model.GalleryItem;
import app.photo.util.ThumbnailLoader;
import luxury.art.blend.me.photo.maker.R;

/**
 * The album list: one row per album cover item (cover thumbnail, name, photo count). A tap hands
 * the row's position, which is the album's index, to the listener.
 */
public class AlbumRecyclerAdapter extends RecyclerView.Adapter<AlbumRecyclerAdapter.AlbumHolder> {
    public Context context;
    /**
     * Album cover items, one per row; a row's position is the album's index in this list.
     */
    public List<GalleryItem> items;
    /**
     * Applied to each row's name.
     */
    public Typeface typeface;
    public AlbumSelectListener listener;

    public interface AlbumSelectListener {
        void onAlbumSelected(int position);
    }

    public AlbumRecyclerAdapter(Context context, List<GalleryItem> items, Typeface typeface, AlbumSelectListener listener) {
        this.context = context;
        this.items = items;
        this.typeface = typeface;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery_album, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        GalleryItem item = items.get(position);
        // The first bind of an album decodes its cover on the calling thread. Later binds hit the
        // cache.
        holder.cover.setImageBitmap(ThumbnailLoader.loadThumbnail(context, item.getId(), item.orientation));
        holder.name.setTypeface(typeface);
        holder.name.setText(item.name);
        // Concatenating with an empty string passes text; setText with a plain int would be taken
        // as a string resource id.
        holder.count.setText("" + item.getCount());
    }

    /**
     * An inner, non-static class, so the click handler can reach the adapter's listener.
     */
    public class AlbumHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView name, count;

        public AlbumHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.imageAlbumCover);
            name = (TextView) itemView.findViewById(R.id.textAlbumName);
            count = (TextView) itemView.findViewById(R.id.textAlbumCount);
            // Set once per holder rather than per bind, so it must ask for the position at tap
            // time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when tapped, so it stays right after rows move.
                    listener.onAlbumSelected(getAdapterPosition());
                }
            });
        }
    }
}
