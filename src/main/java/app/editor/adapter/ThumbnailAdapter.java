/*
 * Shows a row of square thumbnails: position 0 always shows bitmap, and every other position
 * decodes its drawable on first bind and keeps it in an LRU cache keyed by position. selected
 * marks one item with selectedColor behind its padding; a tap sets it, rebinds the list, then
 * calls valueListener and listener with the position, in that order.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of overlay pictures (textures or lights): item 0, none, shows the photo, item i the picture
 * resIds[i]. A tap frames the item and tells both listeners.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    public Bitmap bitmap;
    public int[] resIds;
    public OnItemSelectedListener listener;
    public OnValueChangedListener valueListener;
    public int normalColor;
    public int selectedColor;
    public Context context;
    /**
     * Set to resIds.length, but getItemCount reads resIds directly.
     */
    public int itemCount;
    public int selected;
    /**
     * Thumbnail side in pixels: 56 dp.
     */
    public int size;
    /**
     * Decoded pictures, bufferSize of them at most.
     */
    public LruCache<Integer, Bitmap> thumbs;

    public ThumbnailAdapter(Bitmap bitmap, int[] resIds, OnItemSelectedListener listener, int normalColorRes,
                            int selectedColorRes, int animDuration, int bufferSize, Context context, int listId) {
        this.bitmap = bitmap;
        this.resIds = resIds;
        this.listener = listener;
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.context = context;
        this.itemCount = resIds.length;
        this.size = Math.round(56 * context.getResources().getDisplayMetrics().density);
        // This LruCache counts entries, one per bitmap, and rejects a size of 0 or less, hence the
        // floor of 1.
        this.thumbs = new LruCache<>(Math.max(1, bufferSize));
    }

    public void setValueListener(OnValueChangedListener valueListener) {
        this.valueListener = valueListener;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // Every item is rebound, so the old frame is cleared.
        notifyDataSetChanged();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Only item 0 shows this bitmap, so only item 0 is rebound.
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // The margin is size/14 and the padding size/16: at 112 px that is 8 and 7 px, and the
        // padding shows the frame colour.
        params.setMargins(size / 14, size / 14, size / 14, size / 14);
        image.setLayoutParams(params);
        image.setPadding(size / 16, size / 16, size / 16, size / 16);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(image) {
        };
        image.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            setSelected(position);
            // setSelected runs first, so the frame moves before the listeners react; both
            // listeners must be set.
            valueListener.onValueChanged(position);
            listener.onItemSelected(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        image.setBackgroundColor(position == selected ? selectedColor : normalColor);
        // resIds[0] is never decoded, because the photo stands in for the no-overlay choice.
        if (position == 0) {
            image.setImageBitmap(bitmap);
            return;
        }
        Bitmap thumb = thumbs.get(position);
        if (thumb == null) {
            // Once more than bufferSize pictures are cached, the least recently used one is
            // dropped and decoded again when its item is bound.
            thumb = BitmapFactory.decodeResource(context.getResources(), resIds[position]);
            thumbs.put(position, thumb);
        }
        image.setImageBitmap(thumb);
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }
}
