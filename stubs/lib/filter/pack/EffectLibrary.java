package lib.filter.pack;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lib.filter.pack.model.Effect;
import lib.filter.pack.model.params.EffectParams;

/**
 * Stands in for the photo-filter library's filter pack (not served): its named filters, each built
 * from the library's steps (brightness, contrast, saturation, colour overlay, tone curve, vignette).
 */
public class EffectLibrary {

    /**
     * A new list, in the same order on every call.
     */
    public static List<Effect> getEffects(Context context) {
        List<Effect> effects = new ArrayList<>();
        effects.add(effect("Bright", new EffectParams(40), new EffectParams.Contrast(1.1f)));
        effects.add(effect("Vivid", new EffectParams.Saturation(1.6f), new EffectParams.Contrast(1.2f)));
        effects.add(effect("Mono", new EffectParams.Saturation(0), new EffectParams.Contrast(1.2f)));
        effects.add(effect("Warm", new EffectParams.ColorOverlay(0xFF9A3C, 0.2f),
                new EffectParams.ToneCurve(new int[]{0, 20, 255, 255}, new int[]{0, 0, 255, 245}, new int[]{0, 0, 255, 215})));
        effects.add(effect("Cool", new EffectParams.ColorOverlay(0x3C8CFF, 0.2f), new EffectParams(10)));
        effects.add(effect("Fade", new EffectParams.ToneCurve(new int[]{0, 50, 255, 235}, new int[]{0, 50, 255, 235},
                new int[]{0, 60, 255, 230}), new EffectParams.Saturation(0.7f)));
        effects.add(effect("Vintage", new EffectParams.Saturation(0.5f), new EffectParams.ColorOverlay(0xC8A064, 0.25f),
                new EffectParams.Vignette(0.5f)));
        effects.add(effect("Drama", new EffectParams.Contrast(1.5f), new EffectParams.Vignette(0.7f)));
        return effects;
    }

    static Effect effect(String name, EffectParams... steps) {
        Effect effect = new Effect();
        effect.setName(name);
        for (EffectParams step : steps) {
            effect.setParams(step);
        }
        return effect;
    }
}
