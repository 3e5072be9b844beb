package app.core.ads;

import java.util.ArrayList;

/** Part of the cross-promotion ad stand-in (AdApi): an answer's ads. */
public class AdResponse {
    public ArrayList<AdInfo> ads;

    public ArrayList<AdInfo> getAds() {
        return ads;
    }
}
