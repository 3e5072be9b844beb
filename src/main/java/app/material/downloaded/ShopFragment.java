/*
 * Shows a shop screen that lists cached materials with topic chips, a text search, a
 * downloaded-items section, and both native and house ads mixed into the list. onCreate captures
 * the host activity, and onCreateView later relies on it to lay out the views. When the device is
 * connected, onCreateView builds the material adapter through createMaterialAdapter, which also
 * sends one native ad request per page slot and hands the ads and their offsets to the adapter
 * once every request has answered. Topic chips and the search box both narrow that same adapter.
 * Scrolling to the very bottom makes the adapter load its next page. A house ad fetched by loadAd
 * is drawn by populateAd once both its data and the adapter-bound ad view exist.
 */
package app.material.downloaded;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.pager.NestedScrollViewClickFixed;
import art.luxury.widgets.textview.TextViewProximaRegular;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.core.adapter.TopicAdapter;
import app.fragment.PreviewFragment;
import app.core.material.model.Material;
import app.material.model.PreviewHost;
import app.core.helper.DialogHelper;
import app.core.helper.ShopConfig;
import app.core.ads.AdInfo;
import app.core.ads.AdMaterial;
import app.core.ads.AdResponse;
import app.core.api.AdApi;
import app.core.util.AppData;
import app.core.util.AppUtils;
import app.core.util.ConnectionUtils;
import app.core.util.FileUtils;
import app.core.util.LoadingDialog;
import app.core.util.LogUtils;
import app.util.ScreenUtils;
import app.core.view.decoration.SpacingDecoration;

import core.app.util.AdConfig;
import support.kit.app.core.ads.NativeAdLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import luxury.art.blend.me.photo.maker.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.squareup.picasso.Picasso;

public class ShopFragment extends Fragment {
    public RecyclerView topicList;
    public TopicAdapter topicAdapter;
    public RecyclerView materialList;
    public RecyclerView downloadedList;
    public MaterialDownloadedAdapter materialAdapter;
    public FragmentActivity activity;
    public ProgressBar loadingBar;
    public EditText searchInput;
    public View downloadButton;
    public BackListener backListener;
    public ArrayList<String> topicNames;
    public NestedScrollViewClickFixed scrollView;
    public LinearLayout noneDataView;
    public LinearLayout noConnectedView;
    public View adView;
    public PreviewHost listener;
    public AdInfo nativeAd;
    /**
     * Number of native ads actually received; it is passed to the adapter together with the ad
     * list.
     */
    public int loadCount;
    /**
     * Set once populateAd has filled the ad view, so later calls do nothing until onAllSelected
     * clears it again.
     */
    public boolean adShown = false;
    /**
     * Static, so one value is shared by every instance; onCreate sets it to true and
     * highlightTopic clears it, after which native ad results are dropped.
     */
    public static boolean canLoad = true;
    /**
     * Empty means no topic preselection; a non-empty value hides the download button and drives
     * highlightTopic.
     */
    public String filterType = "";
    /**
     * completedCount counts answered native ad requests against totalPages, the number sent; when
     * the two meet, the batch is handed to the adapter.
     */
    public int completedCount = 0;
    public int totalPages = 0;
    /**
     * Starts at 1 for each batch and goes up after each ad received, so it decides which flag
     * value the next ad gets.
     */
    public int pageIndex;
    /**
     * Offsets of the page slots in request order; the nth answered request reads the nth entry.
     */
    public List<Integer> pageOffsets;

    /**
     * Opens the fragment in the sticker shop container and passes a callback that removes any
     * downloaded-materials fragment the helper can find, committing with state loss allowed.
     */
    public void showStickerShop() {
        DialogHelper.showFragment(activity, R.id.fml_main_sticker_shop_fragment, () -> {
            DownloadedMaterialsFragment fragment = DialogHelper.findDownloadedFragment(activity);
            if (fragment != null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Wires the search box to the material adapter's filter; only called when config is present.
     */
    public final void setupSearch() {
        searchInput.clearFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Re-filters the adapter on every keystroke, so no separate submit step is needed.
                materialAdapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key only hides the keyboard and returns true to consume the action,
                // because filtering has already happened while typing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FileUtils.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        noConnectedView = view.findViewById(R.id.viewNoConnected);
        scrollView = view.findViewById(R.id.nestedScrollView);
        loadingBar = view.findViewById(R.id.progressLoading);
        noneDataView = view.findViewById(R.id.viewNoneData);
        // Both empty-state views are sized to the full screen width and to the screen height minus
        // 156dp, so they fill the area under the fixed header.
        int height = ScreenUtils.screenHeight - AppUtils.dpToPx(activity, 156);
        noneDataView.getLayoutParams().width = ScreenUtils.screenWidth;
        noneDataView.getLayoutParams().height = height;
        noneDataView.requestLayout();

        noConnectedView.getLayoutParams().width = ScreenUtils.screenWidth;
        noConnectedView.getLayoutParams().height = height;
        noConnectedView.requestLayout();
        searchInput = view.findViewById(R.id.edt_sticker_shop_search);
        topicList = view.findViewById(R.id.rcvTopicMaterial);
        downloadedList = view.findViewById(R.id.rcv_shop_downloaded_list);
        materialList = view.findViewById(R.id.rcvShopMaterial);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText("Materials Shop");
        // The nested scroll view does all scrolling, so the inner lists have nested scrolling
        // turned off.
        ViewCompat.setNestedScrollingEnabled(view.findViewById(R.id.rcvTopicMaterial), false);
        ViewCompat.setNestedScrollingEnabled(materialList, false);
        ViewCompat.setNestedScrollingEnabled(view.findViewById(R.id.rcv_shop_premium_list), false);
        ViewCompat.setNestedScrollingEnabled(view.findViewById(R.id.rcv_shop_downloaded_list), false);
        downloadButton = view.findViewById(R.id.buttonDownload);
        // With a preselected filter the download button is hidden; the user cannot go to
        // downloaded items from a filtered shop.
        if (!filterType.equals("")) {
            downloadButton.setVisibility(View.INVISIBLE);
        }
        downloadButton.setOnClickListener(v -> {
            // A null activity means onCreate's capture did not hold; the handler fetches it again
            // and shows a toast instead of opening the shop.
            if (activity != null) {
                showStickerShop();
            } else {
                activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, getString(R.string.cannot_open_my_materials), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinkedHashSet<String> topics = new LinkedHashSet<>();
        // If the cache or its topic names are missing, the empty set is used and the topic list
        // shows no chips.
        if (AppData.materialCache != null && AppData.materialCache.getTopicNames() != null) {
            topics = AppData.materialCache.getTopicNames();
        }

        topicNames = new ArrayList<>(topics);
        topicAdapter = new TopicAdapter(activity, topicNames, new TopicAdapter.Listener() {
            @Override
            public void onAllSelected() {
                // Choosing "all" also clears adShown, so the next ad bind fills the ad view again.
                if (materialAdapter != null) {
                    adShown = false;
                    materialAdapter.resetFilter();
                }
            }

            @Override
            public void onTopicSelected(ArrayList<String> topics, int position) {
                if (materialAdapter != null) {
                    materialAdapter.filterByCategories(topics);
                }
            }
        });
        topicList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        topicList.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(activity, 8.0F), 1));

        // Offline, no adapters are attached, and the no-connection view covers the list; a missing
        // config is treated the same way even when online.
        if (ConnectionUtils.isConnected()) {
            topicList.setAdapter(topicAdapter);

            // The adapter must exist before highlightTopic runs, because the ad callbacks created
            // here check canLoad, which highlightTopic may clear.
            materialAdapter = createMaterialAdapter(materialList, activity, getAllItems());
            materialList.setAdapter(materialAdapter);
            loadAd();
            highlightTopic(filterType);

            if (AppData.config != null) {
                noConnectedView.setVisibility(View.GONE);
                setupSearch();
            } else {
                noConnectedView.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
            }
        } else {
            noConnectedView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back does nothing unless a listener was set through setBackListener.
                if (backListener != null) {
                    FileUtils.hideKeyboard(activity);
                    backListener.onBack();
                }
            }
        });

        List<Material> downloadedItems = getDownloadedItems();
        // The downloaded list is hidden when the cache has no type-2 materials; it is never shown
        // again here if it was hidden.
        if (downloadedItems.size() <= 0) {
            downloadedList.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds the adapter for the material list, starts the native ad batch and attaches the
     * scroll-based paging and the ad bind hook. It also assigns the materialAdapter field itself,
     * so callbacks that arrive later can reach it.
     */
    public final MaterialDownloadedAdapter createMaterialAdapter(RecyclerView recyclerView, Context context, List<Material> items) {
        // Vertical scrolling is disabled on the inner layout manager because the outer nested
        // scroll view moves the whole page.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

        };

        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets a separate copy of the items next to the list passed in, so filtering
        // one list does not change the other.
        List<Material> originalItems = new ArrayList<>();
        originalItems.addAll(items);

        // Counters are reset here so that a new adapter starts a fresh ad batch.
        completedCount = 0;
        totalPages = 0;
        final List<Material> loadedItems = new ArrayList<>();
        pageOffsets = new ArrayList<>();
        pageIndex = 1;
        List<Integer> offsets = new ArrayList<>();
        int count = items.size();
        // Slots are capped at three page sizes of items; for example, with page size 10, start
        // index 2 and 100 items, count becomes 30 and requests go out for offsets 2, 12 and 22.
        if (count > ShopConfig.getPageSize() * 3) {
            count = ShopConfig.getPageSize() * 3;
        }
        // request one native ad per page slot, at most three pages deep
        for (int i = ShopConfig.getStartIndex(); i < count; i += ShopConfig.getPageSize()) {

            pageOffsets.add(i);
            totalPages++;
            NativeAdLoader.load(activity, AdConfig.getInstance().getAdUnit(getContext()), new NativeAdLoader.Listener() {

                @Override
                public void onAdFailed() {
                    // Failed requests count as completed too, so the last response of either kind
                    // ends the batch and hands over the ads loaded so far.
                    completedCount++;
                    if (completedCount >= totalPages) {

                        if (materialAdapter != null) {
                            materialAdapter.setLoadedCount(loadCount);
                            materialAdapter.setMaterials(loadedItems, offsets);
                        }
                    }
                }

                @Override
                public void onAdLoaded(Object result) {
                    // When canLoad has been cleared, the result is only logged and completedCount
                    // is not raised, so the batch does not reach the hand-over from this answer.
                    if (canLoad) {
                        completedCount++;

                        if (result != null) {
                            Material material = new AdMaterial(result);
                            // pageIndex is 1 for the first ad received, so that ad gets flag 4,
                            // the second gets 32, and any later ones get 4 again.
                            material.setFlags(pageIndex == 2 ? 32 : 4);
                            loadedItems.add(material);
                            // The offset comes from the number of answers so far; with offsets [2,
                            // 12, 22], the first successful answer takes 2 and the second takes
                            // 12.
                            int offset = pageOffsets.get(completedCount - 1);
                            offsets.add(offset);
                            pageIndex++;
                            loadCount++;
                        }
                        // Only the last answer hands over the collected ads; earlier ones just
                        // accumulate them.
                        if (completedCount >= totalPages) {
                            if (materialAdapter != null) {
                                materialAdapter.setLoadedCount(loadCount);
                                materialAdapter.setMaterials(loadedItems, offsets);
                            }
                        }
                    } else {
                        LogUtils.log("alexhhhh", "onLoaded Fail: ");
                    }
                }
            });
        }

        MaterialDownloadedAdapter.OnMaterialClickListener materialClickListener = new MaterialDownloadedAdapter.OnMaterialClickListener() {
            @Override
            public void onMaterialClick(Material material, List<Material> items, int index) {
                if (activity != null)
                    FileUtils.hideKeyboard(activity);
                // Type-1 materials open this fragment's own preview with the whole list and index;
                // all others go to the host's PreviewHost, or nowhere if the host does not
                // implement it.
                if (material.getType() == 1) {
                    openPreview(items, index, false);
                } else {
                    if (listener != null)
                        listener.openPreview(material, index);
                }

            }
        };

        materialAdapter = new MaterialDownloadedAdapter(loadingBar, layoutManager, null, getActivity(), originalItems, items, getContext(),materialClickListener);
        materialAdapter.setLoadStateListener(new MaterialDownloadedAdapter.OnLoadStateListener() {
            @Override
            public void onLoadFinished() {
                if (noneDataView != null) {
                    noneDataView.setVisibility(View.GONE);
                }
                if (scrollView != null) {
                    scrollView.setScrollingEnabled(true);
                }
            }

            @Override
            public void onLoadStarted() {
                if (noneDataView != null) {
                    noneDataView.setVisibility(View.VISIBLE);
                }
                if (scrollView != null) {
                    scrollView.setScrollingEnabled(false);
                }
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollViewClickFixed.ScrollListener() {
            @Override
            public void onScrollChanged(NestedScrollViewClickFixed nestedScrollView, int x, int y, int oldX, int oldY) {
                // maxY is the child height minus the viewport height, so y equals it only when the
                // view is scrolled fully to the bottom.
                int maxY = nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight();
                if (y == maxY) {
                    if (materialAdapter != null && materialAdapter.hasMore()) {
                        Log.d("alex", "onScrollChange: ");
                        // startLoading is called first to show the loading state; after one second
                        // on the main thread, the adapter loads the page one step past its current
                        // offset.
                        materialAdapter.startLoading();
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            final int offset = materialAdapter.getOffset();
                            materialAdapter.loadAt(offset + materialAdapter.getPageStep());
                        }, 1000);

                    }
                }
            }
        });
        // When the adapter binds its ad row, it hands the view back here so populateAd can fill
        // it, or record it until ad data arrives.
        materialAdapter.setAdBindListener(new MaterialDownloadedAdapter.OnAdBindListener() {
            @Override
            public void onBindAd(View adView) {
                populateAd(adView);
            }
        });
        return materialAdapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a PreviewHost leaves listener null instead of failing the attach.
        try {
            listener = (PreviewHost) context;
        } catch (ClassCastException e) {
        }
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Stores the house ad and draws it at once if an ad view has already been bound and not yet
     * filled; otherwise populateAd draws it when the view arrives.
     */
    public final void setNativeAd(AdInfo adInfo) {
        this.nativeAd = adInfo;
        if (!adShown && adView != null) {
            populateAd(adView);
        }
    }

    public final void openPreview(List<Material> items, int index, boolean isDownloaded) {
        DialogHelper.showPreviewFragment(activity, R.id.fml_preview_thumb_fragment, items, index, isDownloaded);
    }

    public void loadAd() {
        // Runs only with a config that has a non-empty token, and sends that token with the
        // request.
        if (AppData.config != null && !TextUtils.isEmpty(AppData.config.getToken())) {
            AdApi.fetchAds(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    AdResponse adResponse = response.body();
                    if (adResponse != null) {
                        // Only answers with one or two ads are used; an empty list or more than
                        // two sets nothing, and a failed request is ignored.
                        ArrayList<AdInfo> adInfos = adResponse.getAds();
                        if (adInfos == null)
                            return;
                        String packageName = activity.getApplicationContext().getPackageName();
                        if (adInfos.size() == 1) {
                            setNativeAd(adInfos.get(0));
                        } else if (adInfos.size() == 2) {
                            // skip the ad that promotes this app itself
                            if (adInfos.get(0).getLink().equalsIgnoreCase(packageName))
                                setNativeAd(adInfos.get(1));
                            else
                                setNativeAd(adInfos.get(0));
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {

                }
            }, AppData.config.getToken());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Clearing or setting this static flag here lets a new shop accept native ads again after
        // an earlier filtered one cleared it.
        canLoad = true;
        new LoadingDialog(activity);
    }

    /**
     * Marks the preselected topic chip once the topic list has laid out its rows; before layout
     * there are no view holders to change.
     */
    public final void highlightTopic(String topicType) {
        if (TextUtils.isEmpty(topicType)) {
            return;
        }
        // canLoad is cleared even if there is no topic adapter, so any native ad answered
        // afterwards is discarded.
        canLoad = false;
        if (topicAdapter == null) {
            return;
        }
        int position = topicAdapter.indexOf(topicType);
        topicList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the chips are adjusted once
                // and later layouts leave them alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    topicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    topicList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (topicNames != null) {
                    // loop through all items
                    for (int i = 0; i < topicNames.size(); i++) {
                        // if i is the button to highlight position
                        if (i == position) {
                            RecyclerView.ViewHolder viewHolder = topicList.findViewHolderForAdapterPosition(i);
                            if (viewHolder != null) {
                                // The chip for the preselected topic stops taking clicks, and
                                // every other chip with a bound holder shows its indicator; rows
                                // not yet bound are skipped.
                                viewHolder.itemView.setClickable(false);
                            }

                        } else {
                            // otherwise show the indicator
                            TopicAdapter.TopicViewHolder viewHolder = ((TopicAdapter.TopicViewHolder) topicList.findViewHolderForAdapterPosition(i));
                            if (viewHolder != null) {
                                viewHolder.indicator.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

    }

    public void notifyMaterialChanged(int position) {
        if (materialAdapter != null) {
            materialAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Maps a menu id to a topic type: 0 clears it, 2311, 2312 and 2313 give sticker, frame and
     * background. It must be called before onCreateView to affect the button and highlighting.
     */
    public void setFilterType(int mainMenuId) {
        String filterType;
        switch (mainMenuId) {
            case 0:
                filterType = "";
                break;
            case 2311:
                filterType = "sticker";
                break;
            case 2312:
                filterType = "frame";
                break;
            case 2313:
                filterType = "background";
                break;
            default:
                // unknown ids keep the current filter
                return;
        }
        this.filterType = filterType;
    }

    public final void populateAd(View adView) {
        // The view is stored even when no ad data is present yet, so setNativeAd can fill it
        // later.
        this.adView = adView;
        if (nativeAd != null && !adShown) {
            adShown = true;
            UnifiedNativeAdView tnaAdView = this.adView.findViewById(R.id.tnaRoot);
            RoundedImageView imageView = tnaAdView.findViewById(R.id.ad_app_icon);
            CardView backgroundTransparent = tnaAdView.findViewById(R.id.backgroundTransparent);
            TextView headlineView = tnaAdView.findViewById(R.id.ad_headline);
            TextView descriptionView = tnaAdView.findViewById(R.id.ad_body);
            ImageView imvCover = tnaAdView.findViewById(R.id.imvCover);
            Button callToActionView = tnaAdView.findViewById(R.id.ad_call_to_action);
            TextViewProximaRegular advertiseView = tnaAdView.findViewById(R.id.advertiserView);
            advertiseView.setText(nativeAd.getAdvertiser());
            imageView.postInvalidate();
            Picasso.with(activity).load(nativeAd.getIconUrl()).into(imageView);
            Picasso.with(activity).load(nativeAd.getImageUrl()).into(imvCover);
            headlineView.setText(nativeAd.getHeadline());
            descriptionView.setText(nativeAd.getBody());
            callToActionView.setText(nativeAd.getCallToAction());
            // cover keeps a 16:9 ratio of the available width
            int coverHeight = (int) ((getResources().getDisplayMetrics().widthPixels
                    - (int) getResources().getDimension(R.dimen.dimen_5x)) * 9.0F / 16.0F);
            imvCover.getLayoutParams().height = coverHeight;
            imvCover.requestLayout();

            // The cover, the overlay card and the action button all open the ad link, and each
            // does nothing when the link is empty.
            imvCover.setOnClickListener(v -> {
                if (!FileUtils.isEmpty(nativeAd.getLink()))
                    FileUtils.openUrl(nativeAd.getLink(), activity);
            });

            backgroundTransparent.getLayoutParams().height = coverHeight;
            backgroundTransparent.requestLayout();

            backgroundTransparent.setOnClickListener(v -> {
                if (!FileUtils.isEmpty(nativeAd.getLink()))
                    FileUtils.openUrl(nativeAd.getLink(), activity);
            });

            callToActionView.setOnClickListener(v -> {
                if (!FileUtils.isEmpty(nativeAd.getLink()))
                    FileUtils.openUrl(nativeAd.getLink(), activity);
            });
        }
    }

    /**
     * Collects only materials of type 2 from the shared cache; it returns an empty list when the
     * cache or its list is missing.
     */
    public final List<Material> getDownloadedItems() {
        List<Material> downloadedItems = new ArrayList<>();
        if (AppData.materialCache != null && AppData.materialCache.getMaterials() != null) {
            for (Material material : AppData.materialCache.getMaterials()) {
                if (material.getType() == 2) downloadedItems.add(material);
            }
        }
        return downloadedItems;
    }

    /**
     * Copies every cached material into a new list, so the adapter does not keep the cache's own
     * list.
     */
    public final List<Material> getAllItems() {
        List<Material> allItems = new ArrayList<>();
        if (AppData.materialCache != null && AppData.materialCache.getMaterials() != null) {
            for (Material material : AppData.materialCache.getMaterials()) {
                allItems.add(material);
            }
        }
        return allItems;
    }

    /**
     * Returns false without closing when a preview is visible, after asking it to show its
     * preview. Otherwise it removes this fragment, allowing state loss, and returns true.
     */
    public boolean handleBackPress() {
        FileUtils.hideKeyboard(activity);
        PreviewFragment previewFragment = DialogHelper.findPreviewFragment(getActivity());
        if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.showPreview();
            return false;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface BackListener {
        void onBack();
    }
}
