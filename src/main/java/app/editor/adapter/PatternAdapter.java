/*
 * Lists background choices built in code: a text item at position 0 and one cropped image per
 * pattern bitmap after it. selectedPosition holds the single framed item; a tap stores it, rebinds
 * everything so the old frame clears, then passes the raw position to the listener. The frame is
 * the item's background colour showing through its padding.
 */
package app.editor.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The background choices: first a "colour" item that opens the colour list, then one tile per
 * pattern. The picked one is framed.
 */
public class PatternAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnPatternClickListener {
        /**
         * position 0 is the colour item; pattern i comes as position i + 1.
         */
        void onPatternClick(int position);
    }

    public List<Bitmap> patterns;
    public String colorLabel;
    public OnPatternClickListener listener;
    public int normalColor;
    public int selectedColor;
    /**
     * -1 frames nothing until the first tap.
     */
    public int selectedPosition = -1;
    public int size;

    public PatternAdapter(List<Bitmap> patterns, String colorLabel, int normalColor, int selectedColor, int size,
                          OnPatternClickListener listener) {
        this.patterns = patterns;
        this.colorLabel = colorLabel;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.size = size;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One more than the patterns, for the colour item; an empty pattern list still shows that
        // item.
        return patterns.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the text item and 1 an image, so the cast in onBindViewHolder only ever meets
        // images.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            TextView text = new TextView(parent.getContext());
            text.setText(colorLabel);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.WHITE);
            view = text;
        } else {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view = image;
        }
        // The margin is size/10 and the padding size/16; at 112 px that is 11 and 7 px, and the
        // padding is the visible frame width.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 10, size / 10, size / 10, size / 10);
        view.setLayoutParams(params);
        view.setPadding(size / 16, size / 16, size / 16, size / 16);
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(v -> {
            // The position is read at tap time, because the holder may have been bound to another
            // position since it was made.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = position;
            notifyDataSetChanged();
            listener.onPatternClick(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
        // Pattern i sits at position i + 1.
        if (position > 0) {
            ((ImageView) holder.itemView).setImageBitmap(patterns.get(position - 1));
        }
    }
}
