/*
 * Waits for MaterialApi.load to call back into showShop, then acts as the PreviewHost through
 * which ShopFragment reports downloads, preview requests and the choice of a material. The calls
 * come in a fixed order: shopFragment stays null until the catalogue is in, so onBackPressed must
 * allow for that. A selection returns the download flag gathered over the whole visit.
 */
package art.luxury.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;

import app.core.api.MaterialApi;
import app.core.helper.DialogHelper;
import app.core.material.model.Material;
import app.material.downloaded.ShopFragment;
import app.material.model.PreviewHost;
import luxury.art.blend.me.photo.maker.R;

/**
 * The materials shop, started by an editor with "request" (2311 stickers, 2313 backgrounds), or by
 * the home screen with none (every pack, and MY MATERIALS):
 * once the materials server's catalogue is in, ShopFragment shows it for that kind. Using a
 * downloaded material returns RESULT_OK with its pack name ("is_use_sticker") and whether a pack
 * was downloaded here ("is_download_completed").
 */
public class ShopActivity extends AppCompatActivity implements PreviewHost {
    public ShopFragment shopFragment;
    public boolean downloadCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        MaterialApi.load(this, this::showShop);
    }

    public void showShop() {
        // The catalogue can arrive after the user has left, and no fragment is added to a closing
        // activity.
        if (isFinishing()) {
            return;
        }
        shopFragment = new ShopFragment();
        shopFragment.setFilterType(getIntent().getIntExtra("request", 0));
        shopFragment.setBackListener(this::finish);
        // commitAllowingStateLoss is used because the callback may come after the state was saved,
        // when a plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.fml_shop_fragment, shopFragment, "ShopFragmentTag").commitAllowingStateLoss();
    }

    @Override
    public void onMaterialDownloaded(Material material, int position) {
        // Once set, this stays true for the rest of the visit and goes back with the result,
        // whichever material is used.
        downloadCompleted = true;
        shopFragment.notifyMaterialChanged(position);
    }

    @Override
    public void openPreview(Material material, int position) {
        // The preview is given only this material, as a list of one shown from index 0.
        DialogHelper.showPreviewFragment(this, R.id.fml_preview_thumb_fragment, Collections.singletonList(material), 0, false);
    }

    @Override
    public void onMaterialSelected(Material material, int position) {
        setResult(RESULT_OK, new Intent().putExtra("is_use_sticker", material.getPackageName())
                .putExtra("is_download_completed", downloadCompleted));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Before the catalogue arrives there is no fragment, so back simply closes. Afterwards the
        // activity closes only when handleBackPress returns true.
        if (shopFragment == null || shopFragment.handleBackPress()) {
            finish();
        }
    }
}
