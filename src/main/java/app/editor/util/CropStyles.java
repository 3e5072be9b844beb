/*
 * Gives the colour and dash effect that a cut outline is painted with; both outline names lead to
 * the same values.
 */
package app.editor.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

/**
 * The dashed outline of a traced cut, in the cut screen and the motion cut.
 */
public class CropStyles {
    public static final int white = Color.WHITE;
    public static final int outlineColor = white;

    public static DashPathEffect createDashEffect() {
        // Dashes 15 units long with 10-unit gaps, starting at phase 0. Each call returns a new
        // effect.
        return new DashPathEffect(new float[]{15, 10}, 0);
    }

    public static PathEffect outlinePathEffect() {
        return createDashEffect();
    }
}
