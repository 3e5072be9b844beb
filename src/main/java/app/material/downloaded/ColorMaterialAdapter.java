/*
 * Adapter that uses the app config's theme color as its item color when one is set, and otherwise
 * keeps the color exactly as the ItemAdapter constructor left it.
 */
package app.material.downloaded;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import app.sticker.adapter.ItemAdapter;
import app.core.material.model.Material;
import app.core.util.AppData;

import java.util.List;

public class ColorMaterialAdapter extends ItemAdapter {

    public ColorMaterialAdapter(List<Material> materials, Context context, int layoutRes) {
        super(materials, context, layoutRes);
        if (AppData.config == null || TextUtils.isEmpty(AppData.config.getThemeColor())) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
        // malformed theme color makes construction fail.
        this.color = Color.parseColor(AppData.config.getThemeColor());
    }
}
