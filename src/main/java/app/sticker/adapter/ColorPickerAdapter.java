/*
 * RecyclerView adapter for a row of square colour swatches, 40dp per side. Selection is kept as a
 * 1-based index in selectedIndex, and -1 means none. A tap updates it, rebinds every swatch and
 * then calls the listener twice, first with the colour alone and then with the 1-based index and
 * colour. The listener must be set before the first tap.
 */
package app.sticker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of colour swatches. A tap selects one and reports its colour, then its position counted
 * from 1 with the colour.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.SwatchHolder> {
    public interface OnColorSelectedListener {
        void onColorPicked(int color);

        void onColorSelected(int index, int value);
    }

    public static class SwatchHolder extends RecyclerView.ViewHolder {
        public SwatchHolder(View itemView) {
            super(itemView);
        }
    }

    public Context context;
    public int[] colors;
    /**
     * 1-based, so -1 (or 0) dims no swatch.
     */
    public int selectedIndex = -1;
    public OnColorSelectedListener listener;

    public ColorPickerAdapter(Context context, RecyclerView recyclerView, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the swatch at index (counted from 1, as reported) as the selected one.
     */
    public void setSelectedColor(int index) {
        selectedIndex = index;
        // Rebinds all swatches so the previously dimmed one returns to full opacity.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 40dp to pixels; at density 2.0 each swatch is 80×80 px.
        int side = (int) (40 * context.getResources().getDisplayMetrics().density);
        View swatch = new View(context);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        return new SwatchHolder(swatch);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        holder.itemView.setBackgroundColor(colors[position]);
        // The selected swatch is drawn at half opacity. For example, selectedIndex 3 dims position
        // 2.
        holder.itemView.setAlpha(position + 1 == selectedIndex ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time because the handler outlives the bind that set it.
            int at = holder.getAdapterPosition();
            // The selection is stored before the listener runs, so a listener that reads it sees
            // the new index.
            setSelectedColor(at + 1);
            listener.onColorPicked(colors[at]);
            listener.onColorSelected(at + 1, colors[at]);
        });
    }
}
