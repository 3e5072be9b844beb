package app.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import app.core.material.model.Material;
import luxury.art.blend.me.photo.maker.R;

/**
 * A row of materials, each its picture (view img of the item layout). A tap tells the listener;
 * when the adapter is selectable the selected item is framed in color.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    public interface ItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    public List<Material> items;
    public Context context;
    public int layoutRes;
    public int color;
    public boolean selectable = true;
    public int selectedPosition = -1;
    public ItemClickListener<Material> listener;

    public ItemAdapter(List<Material> items, Context context, int layoutRes) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
        this.color = ContextCompat.getColor(context, R.color.red_main);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnItemClickListener(ItemClickListener<Material> listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            listener.onItemClick(items.get(position), position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Material item = items.get(position);
        if (item.getSourceType() == Material.SOURCE_ASSET) {
            Picasso.with(context).load("file:///android_asset/" + item.assetPath).into(holder.image);
        } else {
            Picasso.with(context).load(new File(item.getFilePath())).into(holder.image);
        }
        holder.itemView.setBackgroundColor(selectable && position == selectedPosition ? color : 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
        }
    }
}
