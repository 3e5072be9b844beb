/*
 * Shows colour swatches as round TextViews built in code and keeps a single selection in the
 * items' selected flags. A tap on a colour clears every other flag, rebinds the list and then
 * reports the position; a tap past the colours goes to the custom-colour listener instead. Setting
 * that listener adds the extra swatch.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.editor.model.ColorItem;

/**
 * Colour swatches; a tap picks one (and marks it). After the colours comes a "+" swatch for a
 * colour of one's own, shown when a custom-colour listener is set.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnCustomColorListener {
        void onCustomColor();
    }

    public ArrayList<ColorItem> items;
    public OnItemClickListener listener;
    public OnCustomColorListener customColorListener;
    /**
     * Swatch side in pixels: 36 dp, for example 72 px at density 2.
     */
    public int size;

    public ColorAdapter(ArrayList<ColorItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.size = (int) (36 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnCustomColorListener(OnCustomColorListener listener) {
        customColorListener = listener;
        // The item count changes with the listener, so the whole list is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + (customColorListener != null ? 1 : 0);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // The margins are an eighth of the side, 9 px at 72 px.
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        if (position < items.size()) {
            ColorItem item = items.get(position);
            // parseColor throws IllegalArgumentException for a code it can't read.
            swatch.setColor(Color.parseColor(item.getColorCode()));
            // A selected swatch gets a thick grey ring of size/8, the others a 1 px line.
            swatch.setStroke(item.selected ? size / 8 : 1, Color.GRAY);
            holder.text.setText("");
        } else {
            swatch.setColor(Color.WHITE);
            swatch.setStroke(1, Color.GRAY);
            holder.text.setText("+");
        }
        holder.text.setBackground(swatch);
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView text;

        public Holder(View view) {
            super(view);
            text = (TextView) view;
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION comes while the item is being removed or a layout is pending; the
                // tap is then ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // This is reached only when customColorListener is set, because only then does the
                // count include the extra swatch.
                if (position >= items.size()) {
                    customColorListener.onCustomColor();
                    return;
                }
                // Afterwards exactly one item is selected, the tapped one.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).selected = i == position;
                }
                notifyDataSetChanged();
                listener.onItemClick(position);
            });
        }
    }
}
