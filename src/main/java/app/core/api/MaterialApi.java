/*
 * Declares the catalogue endpoint for Retrofit and fetches it once per load call, with Gson
 * decoding the JSON into a MaterialCache. The result, or null on failure, is written to the shared
 * static fields of AppData and MaterialCache before done runs.
 */
package app.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.util.AppData;
import app.util.MaterialCache;
import luxury.art.blend.me.photo.maker.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The materials server (its address is the setting R.string.materials_server): the shop's
 * catalogue.
 */
public interface MaterialApi {

    @GET("catalogue")
    Call<MaterialCache> getCatalogue();

    /**
     * Fetches the catalogue into AppData (settings, materials, which of them are downloaded here).
     * Without an answer AppData holds none. done runs on the main thread either way.
     */
    static void load(Context context, Runnable done) {
        // Each call builds a new Retrofit client. Callbacks are posted to the main looper, so
        // AppData is written and done runs on the main thread.
        new Retrofit.Builder()
                .baseUrl(context.getString(R.string.materials_server))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build().create(MaterialApi.class).getCatalogue().enqueue(new Callback<MaterialCache>() {
                    @Override
                    public void onResponse(Call<MaterialCache> call, Response<MaterialCache> response) {
                        MaterialCache catalogue = response.body();
                        // An error status gives a null body, which ends the same way as a network
                        // failure.
                        if (catalogue != null) {
                            catalogue.checkDownloads(context);
                        }
                        keep(catalogue);
                        done.run();
                    }

                    @Override
                    public void onFailure(Call<MaterialCache> call, Throwable t) {
                        keep(null);
                        done.run();
                    }
                });
    }

    static void keep(MaterialCache catalogue) {
        // All three fields point to the same object, so a change made through one shows through
        // the others. Null clears them all, and config along with them.
        MaterialCache.instance = AppData.materialCache = AppData.materialStore = catalogue;
        AppData.config = catalogue == null ? null : catalogue.config;
    }
}
