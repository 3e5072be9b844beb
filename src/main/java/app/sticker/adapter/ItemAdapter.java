/*
 * RecyclerView adapter for a row of materials in a caller-given item layout. That layout must
 * contain item_image, item_selected, item_lock and item_title. A material shows its drawable when
 * resId is set, otherwise a quarter-size decode of its path. Display flags and the selected
 * position decide what each row shows at bind time. The flag setters don't rebind, so set them
 * before the adapter is attached or call a notify method afterwards.
 */
package app.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.core.material.model.Material;
import luxury.art.blend.me.photo.maker.R;

/**
 * A row of materials (frames, patterns, watermarks) shown as thumbnails in the given item layout:
 * a drawable (resId), an asset path or a file. A tap selects the item and tells the listener;
 * the selected one shows its border.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    public interface ItemClickListener<T> {
        /**
         * Receives the tapped item and its current adapter position.
         */
        void onItemClick(T item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View selectionIndicator;
        public View lock;
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            selectionIndicator = itemView.findViewById(R.id.item_selected);
            lock = itemView.findViewById(R.id.item_lock);
            title = itemView.findViewById(R.id.item_title);
        }
    }

    public List<Material> items;
    public Context context;
    public int layoutRes;
    /**
     * -1 means nothing is selected.
     */
    public int selectedPosition = -1;
    public boolean showLock;
    public boolean showBorder;
    public boolean showTitle;
    /**
     * While false, no row shows the selection mark, whatever selectedPosition holds.
     */
    public boolean selectable;
    /** The colour of the selected item's mark. */
    public int color;
    public ItemClickListener<Material> listener;

    public ItemAdapter(List<Material> items, Context context, int layoutRes) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
        // Defaults to the accent colour; set color before binding to change it.
        this.color = ContextCompat.getColor(context, R.color.colorAccent);
    }

    public void setShowLock(boolean show) {
        showLock = show;
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
    }

    public void setShowTitle(boolean show) {
        showTitle = show;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnItemClickListener(ItemClickListener<Material> listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Only the two affected rows are rebound.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    public Material getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Material item = items.get(position);
        // A non-zero resId wins over the path.
        if (item.resId != 0) {
            holder.image.setImageResource(item.resId);
        } else {
            // Decoded on every bind, with no cache, and on the calling thread.
            holder.image.setImageBitmap(thumbnail(item.getPath()));
        }
        holder.selectionIndicator.setBackgroundColor(color);
        // Only when selectable is true and this is the selected row; INVISIBLE keeps the mark's
        // space.
        holder.selectionIndicator.setVisibility(selectable && position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // With a border the thumbnail sits inset, so the item's background rims it.
        int inset = showBorder ? 2 : 0;
        // A 2-pixel inset.
        holder.image.setPadding(inset, inset, inset, inset);
        holder.lock.setVisibility(showLock ? View.VISIBLE : View.GONE);
        holder.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        // A tap only reports the item; the mark moves only when a caller uses setSelectedPosition.
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            // Skips taps on a row that is being removed (NO_POSITION) and taps made before a
            // listener is set.
            if (at != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(items.get(at), at);
            }
        });
    }

    /**
     * A small copy of the picture at path: a file when the path is absolute, else an asset.
     */
    public Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps every fourth pixel each way: an 800×800 picture decodes to 200×200, one sixteenth
        // of the memory.
        options.inSampleSize = 4;
        if (path.startsWith("/")) {
            // A file that can't be decoded yields null, and the image view is then cleared.
            return BitmapFactory.decodeFile(path, options);
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A missing asset also yields null, so the row shows no picture.
            return null;
        }
    }
}
