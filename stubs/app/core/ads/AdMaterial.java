package app.core.ads;

import app.core.material.model.Material;

/** Part of the native-ad stand-in (NativeAdLoader): a loaded ad as a row of the shop's list. */
public class AdMaterial extends Material {
    public Object ad;

    public AdMaterial(Object ad) {
        super(-1, null);
        this.ad = ad;
    }
}
