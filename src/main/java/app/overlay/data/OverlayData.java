/*
 * Holds a fixed list of overlay materials, built once when the class loads, each made from a
 * drawable resource id.
 */
package app.overlay.data;

import app.core.material.model.Material;

import java.util.ArrayList;
import java.util.List;

import luxury.art.blend.me.photo.maker.R;

public class OverlayData {

    /**
     * Public, static and an ArrayList, so every caller shares this one list and any change to it
     * is seen by all.
     */
    public static List<Material> overlays;

    static {
        overlays = new ArrayList<>();
        // Index 0 is the no-pattern choice, so overlay_n sits at index n for n from 1 to 30,
        // giving 31 entries in all.
        overlays.add(new Material(R.drawable.no_pattern));
        overlays.add(new Material(R.drawable.overlay_1));
        overlays.add(new Material(R.drawable.overlay_2));
        overlays.add(new Material(R.drawable.overlay_3));
        overlays.add(new Material(R.drawable.overlay_4));
        overlays.add(new Material(R.drawable.overlay_5));
        overlays.add(new Material(R.drawable.overlay_6));
        overlays.add(new Material(R.drawable.overlay_7));
        overlays.add(new Material(R.drawable.overlay_8));
        overlays.add(new Material(R.drawable.overlay_9));
        overlays.add(new Material(R.drawable.overlay_10));
        overlays.add(new Material(R.drawable.overlay_11));
        overlays.add(new Material(R.drawable.overlay_12));
        overlays.add(new Material(R.drawable.overlay_13));
        overlays.add(new Material(R.drawable.overlay_14));
        overlays.add(new Material(R.drawable.overlay_15));
        overlays.add(new Material(R.drawable.overlay_16));
        overlays.add(new Material(R.drawable.overlay_17));
        overlays.add(new Material(R.drawable.overlay_18));
        overlays.add(new Material(R.drawable.overlay_19));
        overlays.add(new Material(R.drawable.overlay_20));
        overlays.add(new Material(R.drawable.overlay_21));
        overlays.add(new Material(R.drawable.overlay_22));
        overlays.add(new Material(R.drawable.overlay_23));
        overlays.add(new Material(R.drawable.overlay_24));
        overlays.add(new Material(R.drawable.overlay_25));
        overlays.add(new Material(R.drawable.overlay_26));
        overlays.add(new Material(R.drawable.overlay_27));
        overlays.add(new Material(R.drawable.overlay_28));
        overlays.add(new Material(R.drawable.overlay_29));
        overlays.add(new Material(R.drawable.overlay_30));



    }


}
