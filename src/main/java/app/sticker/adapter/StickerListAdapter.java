/*
 * Shows each material of a list as a square icon in a RecyclerView strip, and puts the red_main
 * colour behind the icon at index selected. Icons are decoded again on every bind: from the app's
 * assets for asset-sourced materials, and from the material's file path otherwise. A tap reports
 * the tapped position to the StickerSelectListener but does not move the frame; the caller must
 * call select to show the choice. setItems swaps the whole list and redraws every row.
 */
package app.sticker.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.core.material.model.Material;
import app.listener.StickerSelectListener;
import luxury.art.blend.me.photo.maker.R;

/**
 * The strip of sticker packs, one icon each; the picked pack is framed.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.Holder> {
    public List<Material> items;
    public FragmentActivity activity;
    public StickerSelectListener listener;
    public int selected;
    public int size;

    public StickerListAdapter(List<Material> items, FragmentActivity activity, StickerSelectListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
        // Converts 44 dp to pixels once, at construction; on a density 2.0 screen each cell is 88
        // px square.
        this.size = (int) (44 * activity.getResources().getDisplayMetrics().density);
    }

    public void setItems(List<Material> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the strip can be attached before any packs are set.
        return items == null ? 0 : items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // Padding of an eighth of the side on every edge (11 px at 88 px) leaves a ring where the
        // selection background shows around the icon.
        image.setPadding(size / 8, size / 8, size / 8, size / 8);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Material item = items.get(position);
        Bitmap icon = null;
        if (item.getSourceType() == Material.SOURCE_ASSET) {
            try (InputStream in = activity.getAssets().open(item.assetPath)) {
                icon = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A missing or unreadable asset leaves the cell blank instead of failing the bind.
                icon = null;
            }
        } else {
            icon = BitmapFactory.decodeFile(item.getFilePath());
        }
        holder.image.setImageBitmap(icon);
        holder.image.setBackgroundResource(position == selected ? R.color.red_main : android.R.color.transparent);
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView image;

        public Holder(ImageView image) {
            super(image);
            this.image = image;
            image.setOnClickListener(v -> {
                // The position is NO_POSITION while the row is being removed or the data has just
                // changed, and such taps are dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onStickerSelected(position);
                }
            });
        }
    }
}
