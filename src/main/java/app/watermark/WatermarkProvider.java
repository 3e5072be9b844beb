/*
 * Builds a new list per call containing one Material backed by the app's watermark drawable.
 */
package app.watermark;

import android.content.Context;

import app.core.material.model.Material;

import java.util.ArrayList;
import java.util.List;

import luxury.art.blend.me.photo.maker.R;

public class WatermarkProvider {
    public static List<Material> buildWatermarkList(Context context) {
        List<Material> materials = new ArrayList<>();
        Material watermark = new Material(R.drawable.watermark_app);
        materials.add(watermark);
        return materials;
    }
}
