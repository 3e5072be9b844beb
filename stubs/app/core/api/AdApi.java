package app.core.api;

import app.core.ads.AdResponse;
import retrofit2.Callback;

/**
 * Stands in for the maker's cross-promotion ad API. No ad is ever loaded: a request is never
 * answered.
 */
public class AdApi {
    public static void fetchAds(Callback<AdResponse> callback, String token) {
    }
}
