package collage.kit.frame.design.data.effect;

/**
 * An effect entry of the collage editor's effect list.
 */
public class EffectItem {
}
