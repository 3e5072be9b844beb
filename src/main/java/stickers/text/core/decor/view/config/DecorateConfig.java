package stickers.text.core.decor.view.config;

/**
 * Settings shared by every decoration view.
 */
public class DecorateConfig {
    /** Width in pixels of the frame drawn around a selected decoration. */
    public static float strokeScale = 9f;
}
