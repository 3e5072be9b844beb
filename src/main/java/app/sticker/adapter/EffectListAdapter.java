/*
 * RecyclerView adapter for the filter row built from item_effect, showing each EffectEntry's
 * thumbnail bitmap and its effect's name. selectedPosition holds the framed row, with -1 meaning
 * none. A tap calls select and then the EffectSelectListener. select can also be called from
 * outside to move the frame without notifying the listener.
 */
package app.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.entity.EffectEntry;
import app.core.listener.EffectSelectListener;
import luxury.art.blend.me.photo.maker.R;

/**
 * A row of filters, each its thumbnail and name; a tap selects it (framed) and tells the listener.
 */
public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectViewHolder> {
    public List<EffectEntry> items;
    public Context context;
    public EffectSelectListener listener;
    /**
     * -1 means no row is framed.
     */
    public int selectedPosition = -1;

    public EffectListAdapter(List<EffectEntry> items, Context context, EffectSelectListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void select(int position) {
        selectedPosition = position;
        // Rebinds every row, because the old frame's position isn't tracked separately.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinds all rows without changing the selection, for entries whose bitmap or effect changed
     * in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EffectViewHolder holder = new EffectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
        // Attached once per holder; the row it belongs to is looked up on each tap.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // Selection is updated before the listener runs, so getSelectedPosition already
            // returns the tapped row inside the callback.
            select(position);
            // Passes the entry, its effect and the position, all taken from the current items
            // list.
            listener.onEffectSelected(items.get(position), items.get(position).effect, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        holder.thumb.setImageBitmap(items.get(position).bitmap);
        holder.name.setText(items.get(position).effect.getName());
        // The selected row gets red_main; all others get the menu background, which also clears a
        // recycled row's old frame.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.red_main : R.color.main_bottom_menu_background));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView name;

        public EffectViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.img_effect_thumb);
            name = itemView.findViewById(R.id.txt_effect_name);
        }
    }
}
