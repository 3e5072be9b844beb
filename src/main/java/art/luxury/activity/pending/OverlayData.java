package art.luxury.activity.pending;

import java.util.List;

import app.core.material.model.Material;

/**
 * Compile placeholder for app/overlay/data/OverlayData.java, which is still excluded from the build: only the members
 * FrameEditorActivity calls, doing nothing. When that class joins the build, FrameEditorActivity
 * imports it again and this file goes.
 */
public class OverlayData {
    public static List<Material> overlays;
}
