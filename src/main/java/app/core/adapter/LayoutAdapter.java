/*
 * Shows one square icon per layout in a RecyclerView and remembers the last tapped position. With
 * highlight on, that position gets selectedColor as its background and every other row gets
 * normalColor. A tap updates selectedPosition, rebinds every row to move the frame, then passes
 * the index to the listener. After setLayoutSizes swaps the icons, refresh must be called to
 * redraw them. selectedPosition carries over the swap unchanged.
 */
package app.core.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The layouts offered for the collage, one icon each; a tap picks one, which is framed in the
 * selected colour.
 */
public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.Holder> {
    public interface OnSelectListener {
        void onSelect(int index);
    }

    public int[] layoutSizes;
    public OnSelectListener listener;
    public int normalColor;
    public int selectedColor;
    public boolean highlight;
    /**
     * Starts at the first icon, so that icon is framed before any tap.
     */
    public int selectedPosition = 0;

    /**
     * icons: one drawable per layout; highlight frames the picked one.
     */
    public LayoutAdapter(int[] icons, OnSelectListener listener, int normalColor, int selectedColor, boolean noneFirst,
                         boolean highlight) {
        this.layoutSizes = icons;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.highlight = highlight;
    }

    /**
     * New icons, after the number of photos changed.
     */
    public void setLayoutSizes(int[] icons) {
        layoutSizes = icons;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return layoutSizes.length;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are 56 dp square. At a density of 2 that is 112 px, with a 14 px margin and 14 px
        // of padding from size / 8.
        int size = (int) (56 * parent.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        image.setLayoutParams(params);
        image.setPadding(size / 8, size / 8, size / 8, size / 8);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.image.setImageResource(layoutSizes[position]);
        holder.image.setBackgroundColor(highlight && position == selectedPosition ? selectedColor : normalColor);
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView image;

        public Holder(ImageView image) {
            super(image);
            this.image = image;
            image.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION comes back when the row is being removed, or when the data changed
                // and layout hasn't run yet. Such taps are ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = position;
                // The previously framed row's position isn't kept, so every row is rebound to
                // clear its frame.
                notifyDataSetChanged();
                listener.onSelect(position);
            });
        }
    }
}
