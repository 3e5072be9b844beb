/*
 * Reuses ItemAdapter's binding for watermark items and hides the text-edit icon on every row after
 * the base binding runs.
 */
package app.watermark;

import android.content.Context;
import android.view.View;

import app.sticker.adapter.ItemAdapter;
import app.core.material.model.Material;

import java.util.List;

import luxury.art.blend.me.photo.maker.R;

public class WatermarkAdapter extends ItemAdapter {
    public WatermarkAdapter(List<Material> list, Context context, int layoutRes) {
        super(list, context, layoutRes);
    }

    @Override
    public void onBindViewHolder(ItemAdapter.ViewHolder viewHolder, int position) {
        // Base binding runs first so the hide below is not undone.
        super.onBindViewHolder(viewHolder, position);
        // The watermark item cannot be edited as text
        viewHolder.itemView.findViewById(R.id.imvEditText).setVisibility(View.GONE);

    }
}
