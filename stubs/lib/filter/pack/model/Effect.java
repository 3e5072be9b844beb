package lib.filter.pack.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import lib.filter.pack.model.params.EffectParams;

/**
 * Stands in for the photo-filter library (not served): a named filter, a list of steps applied in
 * turn to a bitmap's pixels on the CPU.
 */
public class Effect {
    public String name;
    public List<EffectParams> steps = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a step after those already there.
     */
    public void setParams(EffectParams step) {
        steps.add(step);
    }

    /**
     * Filters the (mutable) bitmap in place and returns it.
     */
    public Bitmap apply(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (EffectParams step : steps) {
            step.process(pixels, width, height);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
