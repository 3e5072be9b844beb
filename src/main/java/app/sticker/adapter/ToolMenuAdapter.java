/*
 * Binds a list of ToolItem entries into rows inflated from item_slim_tool, each row showing the
 * tool's title and either its plain or its selected icon. selectedPosition is the only state, and
 * -1 means nothing is chosen. A tap stores the row's position, redraws every row so the old choice
 * loses its selected icon, and then passes the index to the listener set by setToolSelectListener.
 * clear goes back to -1 without telling the listener.
 */
package app.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import luxury.art.blend.me.photo.maker.R;
import photo.editor.model.ToolItem;

/**
 * The row of tools: a tap selects the tool (its selected icon shows) and tells the listener.
 */
public class ToolMenuAdapter extends RecyclerView.Adapter<ToolMenuAdapter.ToolViewHolder> {

    public List<ToolItem> items;
    public Context context;
    public int selectedPosition = -1;
    public OnItemSelectListener listener;

    public ToolMenuAdapter(List<ToolItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setToolSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /** Shows every tool unselected again. */
    public void clear() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slim_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(final ToolViewHolder holder, int position) {
        ToolItem item = items.get(position);
        // Only the row whose position equals selectedPosition gets selectedIconRes; at -1 every
        // row shows iconRes.
        holder.icon.setImageResource(position == selectedPosition ? item.selectedIconRes : item.iconRes);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time rather than captured at bind,
                // because rows can move after the click listener was set.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                listener.onItemSelected(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemSelectListener {
        void onItemSelected(int index);
    }

    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public ToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_slim_tool_icon);
            title = itemView.findViewById(R.id.txt_slim_tool_title);
        }
    }
}
