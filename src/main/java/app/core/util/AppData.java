/*
 * Static holders shared across the app. config, materialCache and materialStore are written
 * together by MaterialApi.keep on the main thread. They stay null until a load succeeds and become
 * null again after a failed one. panelWidth is set apart from them.
 */
package app.core.util;

import app.util.MaterialCache;

/**
 * What the materials server told the app (MaterialApi.load): its settings and its catalogue.
 */
public class AppData {
    /** The server's settings; null while the server hasn't answered. */
    public static Config config;
    /** The catalogue: its topics and materials. */
    public static MaterialCache materialCache;
    /** The same catalogue, read for the downloaded materials (status 2). */
    public static MaterialCache materialStore;
    /** The width of the panel that lists materials; 0: the screen's. */
    public static int panelWidth;

    public static class Config {
        public String themeColor;
        public String adsKey;
        public String token;

        public String getThemeColor() {
            return themeColor;
        }

        public String getAdsKey() {
            return adsKey;
        }

        public String getToken() {
            return token;
        }
    }
}
