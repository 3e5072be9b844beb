/*
 * Callback fired when a filter is chosen, with its entry, effect and list position.
 */
package app.core.listener;

import app.core.entity.EffectEntry;
import lib.filter.pack.model.Effect;

public interface EffectSelectListener {
    void onEffectSelected(EffectEntry entry, Effect effect, int position);
}
