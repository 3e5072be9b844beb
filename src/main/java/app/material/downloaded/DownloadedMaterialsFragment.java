/*
 * Screen that lists the downloaded materials from the shared material store, with a horizontal
 * topic strip, a search box and a native ad panel at the bottom. onCreateView inflates the layout,
 * then sets up the topic list, the search box and the material list, computes item sizes and
 * requests an ad. The topic and search callbacks only forward to the MaterialDownloadedAdapter,
 * which holds all filter state. The activity field is captured in onCreate, and everything built
 * in onCreateView depends on it. The ad arrives asynchronously: its callback stores nativeAd
 * before calling showAd, which reads it.
 */
package app.material.downloaded;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.core.adapter.TopicAdapter;
import app.core.ads.AdResponse;
import app.core.ads.AdInfo;
import app.core.api.AdApi;
import app.core.helper.DialogHelper;
import app.core.material.model.Material;
import app.core.util.AppData;
import app.core.util.AppUtils;
import app.core.util.FileUtils;
import app.core.util.LoadingDialog;
import app.core.view.decoration.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

import luxury.art.blend.me.photo.maker.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadedMaterialsFragment extends Fragment {

    public RecyclerView materialRecycler;
    public MaterialDownloadedAdapter adapter;
    public LinearLayout emptyView;
    public LoadingDialog loadingDialog;
    public RecyclerView topicRecycler;
    public AdInfo nativeAd;
    public FragmentActivity activity;
    public RelativeLayout adLayout;
    public float gridWidth;
    public float itemWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_material_downloaded, container, false);

        loadingDialog = new LoadingDialog(this.activity);

        emptyView = rootView.findViewById(R.id.viewNoneData);
        // Sizes the empty placeholder to the full screen width and to the screen height minus
        // 230dp, so it fills the list area. For example, a 1920 px screen at density 3 gives 1920
        // − 690 = 1230 px.
        emptyView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        emptyView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics()));

        emptyView.requestLayout();

        FileUtils.hideKeyboard(activity);

        //Load ad
        adLayout = rootView.findViewById(R.id.llMyAds);


        // Back removes this fragment through a transaction, but only if DialogHelper finds it in
        // the activity. commitAllowingStateLoss still commits after the activity state has been
        // saved; if it is later restored, the removal can be lost.
        rootView.findViewById(R.id.btn_back).setOnClickListener(view -> {
            DownloadedMaterialsFragment downloadedMaterialsFragment = DialogHelper.findDownloadedFragment(activity);
            if (downloadedMaterialsFragment != null) {
                FileUtils.hideKeyboard(activity);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(downloadedMaterialsFragment);
                transaction.commitAllowingStateLoss();
            }
        });

        // Runs before setupMaterialList, so the adapter is still null here; the topic callbacks
        // check for that.
        setupTopicList(rootView);

        setupSearch(rootView);

        setupMaterialList(rootView);

        calculateItemSizes();

        loadNativeAd();

        return rootView;
    }

    /**
     * With no config or an empty ads key, no request is sent and the ad layout is left unchanged.
     */
    public void loadNativeAd() {
        if (AppData.config == null || TextUtils.isEmpty(AppData.config.getAdsKey())) {
            return;
        }

        AdApi.fetchAds(new Callback<AdResponse>() {
            @Override
            public void onFailure(Call<AdResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                AdResponse adResponse = response.body();
                // An empty body or an ad list of null stops here, and no ad is shown.
                if (adResponse == null) {
                    return;
                }
                ArrayList<AdInfo> list = adResponse.getAds();
                if (list == null) {
                    return;
                }
                // The screen may have been left before the answer came.
                if (!isAdded()) {
                    return;
                }
                String packageName = getActivity().getApplicationContext().getPackageName();
                // One ad is used as is. With two, the first is skipped when its package name
                // equals this app's package, ignoring case; for example, ["this.app", "other.app"]
                // picks "other.app". Zero ads or more than two show nothing.
                if (list.size() == 1) {

                    nativeAd = list.get(0);

                } else if (list.size() == 2) {

                    if (list.get(0).getPackageName().equalsIgnoreCase(packageName)) {
                        nativeAd = list.get(1);
                    } else {
                        nativeAd = list.get(0);
                    }
                } else {
                    return;
                }

                showAd(adLayout);
            }
        }, AppData.config.getAdsKey());
    }

    /**
     * Keeps only materials whose status is 2; the adapter's removeMaterial moves a removed
     * material from 2 to 1, which drops it from this list.
     */
    public final List<Material> getDownloadedMaterials() {
        List<Material> list = new ArrayList<>();
        for (Material material : AppData.materialStore.getMaterials()) {
            if (material.getStatus() == 2) {
                list.add(material);
            }
        }
        return list;
    }

    public final void setupSearch(View rootView) {
        EditText searchText = rootView.findViewById(R.id.edt_sticker_shop_search);
        searchText.clearFocus();
        // setupSearch runs before setupMaterialList, so this watcher expects the adapter to be
        // assigned by the time text is typed.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Every keystroke reruns the adapter's filter on the whole current text. Empty
                // text falls back to the topic filter alone.
                adapter.getFilter().filter(text);

            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filtering already happens as the text changes, so the search key only hides the
                // keyboard and consumes the action. Any other action returns false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FileUtils.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });
    }

    public final void setupMaterialList(View rootView) {
        materialRecycler = rootView.findViewById(R.id.rcvMaterialDownloaded);
        List<Material> materials = getDownloadedMaterials();
        // Sets the initial empty state; afterwards the adapter reports changes through
        // onEmptyStateChanged.
        if (materials.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter = new MaterialDownloadedAdapter(activity, materials, loadingDialog, new MaterialDownloadedAdapter.OnMaterialClickListener() {
            @Override
            public void onMaterialClick(Material material, String materialPackage, int position) {

                // A click is forwarded to the ShopFragment found by its tag, passing -1 as the
                // second argument. If that fragment is not attached, the click does nothing.
                ShopFragment shopFragment = (ShopFragment) activity.getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (shopFragment != null) {
                    shopFragment.listener.onMaterialSelected(material, -1);
                }
            }

            @Override
            public void onEmptyStateChanged(boolean empty) {
                // Called after topic filtering, searches, restores and removals, so the
                // placeholder follows the rows actually shown.
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        materialRecycler.setLayoutManager(layoutManager);
        materialRecycler.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(activity, 12), 2));
        materialRecycler.setAdapter(adapter);
    }


    public final void setupTopicList(View view) {
        topicRecycler = view.findViewById(R.id.rcvTopicMaterial);
        // Copies the store's topics into a new list, so the topic adapter does not hold the
        // store's own collection.
        ArrayList<String> topics = new ArrayList<>(AppData.materialStore.getTopics());

        TopicAdapter topicAdapter = new TopicAdapter(activity, topics, new TopicAdapter.Listener() {
            @Override
            public void onAllSelected() {

                // "All" restores the full downloaded list; the null check covers taps that land
                // before setupMaterialList has run.
                if (adapter != null) {
                    adapter.restoreMaterials();
                }
            }

            @Override
            public void onTopicSelected(ArrayList<String> selectedTopics, int position) {

                if (adapter != null) {
                    // All selected topics are passed together, and the adapter keeps a material
                    // whose category matches any of them.
                    adapter.filterByCategories(selectedTopics);
                }
            }
        });

        RecyclerView.LayoutManager topicLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        topicRecycler.setLayoutManager(topicLayoutManager);
        topicRecycler.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(activity, 8), 1));
        topicRecycler.setAdapter(topicAdapter);
    }

    /**
     * Requires nativeAd to be set; loadNativeAd sets it just before calling this method.
     */
    public final void showAd(final View bottomView) {
        bottomView.setVisibility(View.VISIBLE);

        UnifiedNativeAdView adView = bottomView.findViewById(R.id.tnaRoot);
        TextView tvHeadline = adView.findViewById(R.id.ad_headline);
        TextView tvBody = adView.findViewById(R.id.ad_body);
        ImageView imvCover = adView.findViewById(R.id.imvCover);
        TextView tvCallToAction = adView.findViewById(R.id.titleAction);
        Picasso picasso = Picasso.with(getContext());
        // resize(0, 200) scales to a height of 200 px while keeping the aspect ratio, and
        // onlyScaleDown keeps smaller images from being enlarged.
        RequestCreator creator = picasso.load(nativeAd.getImageUrl());
        creator.resize(0, 200);
        creator.onlyScaleDown();
        creator.into(imvCover);

        tvHeadline.setText(nativeAd.getHeadline());
        tvBody.setText(nativeAd.getBody());
        tvCallToAction.setText(nativeAd.getCallToAction());

        // The image, the call-to-action text and the whole ad view all open the ad's package name
        // through FileUtils.openApp. Nothing happens when that name is empty.
        imvCover.setOnClickListener(v -> {
            String deeplink = nativeAd.getPackageName();
            if (!FileUtils.isEmpty(deeplink)) {
                FileUtils.openApp(deeplink, activity);
            }
        });
        tvCallToAction.setOnClickListener(v -> {
            String deeplink = nativeAd.getPackageName();
            if (!FileUtils.isEmpty(deeplink)) {
                FileUtils.openApp(deeplink, activity);
            }
        });
        adView.setOnClickListener(v -> {
            String deeplink = nativeAd.getPackageName();
            if (!FileUtils.isEmpty(deeplink)) {
                FileUtils.openApp(deeplink, activity);
            }
        });

        // shrink the empty view once the ad view has been laid out
        new Handler().postDelayed(() -> {
            // bottomView.getHeight() is 0 until layout has run, hence the 100 ms delay. For
            // example, a 1920 px screen at density 3 with a 300 px ad gives 1920 − 930 − 300 = 690
            // px.
            emptyView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, getResources().getDisplayMetrics()) - bottomView.getHeight());
            emptyView.requestLayout();
        }, 100);
    }

    /**
     * Sets gridWidth and itemWidth. With no stored panel width, gridWidth is the smaller of the
     * screen width minus four paddings and the thumbnail width minus two. Otherwise it is the
     * stored panel width minus two paddings. itemWidth fits three items with four dividers: a 900
     * px grid with 10 px dividers gives (900 − 40) / 3 ≈ 286.7 px.
     */
    public final void calculateItemSizes() {
        if (AppData.panelWidth == 0) {
            float panelWidth = getContext().getResources().getDisplayMetrics().widthPixels - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 4;
            float thumbnailWidth = getContext().getResources().getDimension(R.dimen.preview_thumbnail_width) - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2;
            this.gridWidth = Math.min(panelWidth, thumbnailWidth);
        } else {
            int panelWidth = AppData.panelWidth;
            this.gridWidth = panelWidth - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2;
        }
        float sidePadding = getContext().getResources().getDimension(R.dimen.preview_thumbnail_divider_item);
        this.itemWidth = ((this.gridWidth) - sidePadding * 4) / 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because onCreate runs before onCreateView, which passes activity to the
        // dialog, the adapters and the keyboard helper.
        this.activity = getActivity();
    }
}
