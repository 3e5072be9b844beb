/*
 * Binds a list of sticker materials to image items in a RecyclerView, loading each image with
 * Picasso from the app assets or from a file. A tap on an item goes to the PreviewHost with that
 * item and its position. Every item view gets the same size, computed once in the constructor from
 * the screen size.
 */
package app.sticker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.material.model.Material;
import app.material.model.PreviewHost;
import app.util.ScreenUtils;

import java.io.File;
import java.util.List;

import luxury.art.blend.me.photo.maker.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {


    public Context context;
    public List<Material> items;
    public PreviewHost listener;

    public LinearLayout.LayoutParams itemLayoutParams;

    public StickerAdapter(List<Material> items, Context context, PreviewHost listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // getScreenSize() / 2 is integer division done before widening to double. For a screen
        // size of 1080, each item is 540 * 1.3 = 702 wide and 540 high.
        double width = ScreenUtils.getScreenSize() / 2;
        width = width * 1.3;
        // This single params object is set on every item view in onCreateViewHolder.
        itemLayoutParams = new LinearLayout.LayoutParams((int) (width), ScreenUtils.getScreenSize() / 2);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, int position) {
        Material item = items.get(position);

        com.squareup.picasso.RequestCreator requestCreator;
        if(item.getSourceType() == Material.SOURCE_ASSET) {
            requestCreator = com.squareup.picasso.Picasso.with(context).load("file:///android_asset/" + items.get(position).assetPath);

        }else if(item.getSourceType() == Material.SOURCE_FILE) {
            File file = new File(item.getFilePath());
            // A missing file starts no load; the recycled view drops the load and picture it had.
            if (!file.exists()) {
                com.squareup.picasso.Picasso.with(context).cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.color.place_holder_even);
                return;
            }
            requestCreator = com.squareup.picasso.Picasso.with(context).load(Uri.fromFile(file));

        }else return;

        // Width 400 with height 0 keeps the aspect ratio, and onlyScaleDown leaves images narrower
        // than 400 at their own size. The context tag lets this context's requests be paused or
        // cancelled together.
        requestCreator.resize(400, 0);
        requestCreator.onlyScaleDown();
        requestCreator.tag(context);
        requestCreator.placeholder(R.color.place_holder_even);
        requestCreator.into(holder.imageView);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        view.setLayoutParams(itemLayoutParams);
        return new StickerViewHolder(view);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public StickerViewHolder(final View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the item's current place
                    // in the adapter.
                    if (listener != null) {
                        int position = getAdapterPosition();
                        listener.onItemClick(items.get(position), position);
                    }
                }
            });
        }
    }
}
