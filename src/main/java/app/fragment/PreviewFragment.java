/*
 * Shows a swipeable pager of material previews and turns a tap on a preview into either a
 * selection or a download. Items whose type is not 1 go straight to the host activity as a
 * selection. Type-1 items are downloaded: premium items download at once for premium users and
 * otherwise open the premium dialog, while free items first play a rewarded ad. The ad path
 * records the tapped item in currentItem and currentPosition, and the activity-wide reward
 * listener later downloads whatever those fields hold. A finished download marks the item with
 * status 2 in MaterialCache and on the item itself, tells the host, and relabels the page's
 * download button.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import art.luxury.widgets.pager.PreviewViewPager;

import ads.reward.RewardListener;
import ads.reward.RewardedAdCallback;
import ads.reward.RewardedAds;

import app.core.helper.DialogHelper;
import app.helper.DownloadHelper;
import app.helper.InterstitialHelper;
import app.material.downloaded.PreviewAdapter;
import app.core.material.model.Material;
import app.material.model.PreviewHost;
import app.util.MaterialCache;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import luxury.art.blend.me.photo.maker.R;

import java.util.List;

public class PreviewFragment extends Fragment {

    /**
     * Supplied by setItems and handed unchanged to the adapter, so it has to be set before the
     * view is created.
     */
    List<Material> previewItems;
    /**
     * Set together with currentItem when a rewarded ad is shown, so a later reward downloads the
     * item that was tapped.
     */
    int currentPosition;
    /**
     * Counts onAdNotReady callbacks across all items and is never reset here; once it exceeds 3,
     * the download starts without an ad.
     */
    int waitCount=0;
    Material currentItem;
    /**
     * Posts the delayed label change after the "please wait" text; created on the main looper
     * because the runnable touches views.
     */
    Handler handler;
    PreviewAdapter previewAdapter;
    PreviewViewPager viewPager;


    /**
     * Stays null if the activity does not implement PreviewHost, so every use is null-checked.
     */
    PreviewHost host;
    DownloadHelper downloadHelper;


    /**
     * Assigned in onCreateView, so downloads, dialogs and removal all need the view to have been
     * created first.
     */
    FragmentActivity hostContext;


    /**
     * The position becomes the initially shown page; both values travel in the arguments bundle,
     * so they are restored along with the fragment.
     */
    public static PreviewFragment newInstance(int position, boolean isFrame) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("is_frame", isFrame);

        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A premium dialog that is present and is visible is closed first. Only when there is no such
     * dialog does the transaction on this fragment run.
     */
    public void showPreview() {
        PremiumDialogFragment fragment = DialogHelper.getPremiumDialog(getActivity());
        if (fragment != null && fragment.isVisible()) {
            fragment.closeDialog();
        } else {
            // commitAllowingStateLoss lets the removal run even after the activity has saved its
            // state, at the cost that the change may not be restored.
            FragmentTransaction ft = hostContext.getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Called when the premium dialog closes and the user is now premium; it sets loading and
     * rebinds every page so the pages reflect the new status.
     */
    private void notifyAdapter() {
        if (previewAdapter != null) {
            previewAdapter.setLoading(true);
            previewAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);

        hostContext = getActivity();
        int position = 0;
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }

        handler = new Handler(Looper.getMainLooper());

        downloadHelper = new DownloadHelper(getActivity());

        boolean isFrame = getArguments().getBoolean("is_frame", false);

        // Premium status is read once here and passed to the adapter; later upgrades reach it only
        // through notifyAdapter.
        boolean isPremium = InterstitialHelper.isPremium(hostContext);
        String premiumText = getString(R.string.upgrade_premium);


        previewAdapter = new PreviewAdapter(getActivity(), previewItems, premiumText, isPremium);
        previewAdapter.setListener(new PreviewClickListener());

        // When the ad was watched in full, the download uses currentItem rather than the tapped
        // item, because onAdShown stored the item there; otherwise a toast asks for the whole
        // video.
        RewardedAds.setRewardListener(getActivity(), new RewardListener() {
            @Override
            public void onRewardResult(boolean watched) {
                if (watched) {
                    if (currentItem != null)
                        startDownload(currentItem, currentPosition, false);
                } else {
                    Toast.makeText(hostContext, getString(R.string.watch_entire_video), Toast.LENGTH_SHORT).show();
                }
            }
        });


        final View arrowLeft = rootView.findViewById(R.id.imv_preview_arrow_left);
        // The lambda reads viewPager only when clicked, after it has been assigned below.
        arrowLeft.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() > 0)
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        });

        final View arrowRight = rootView.findViewById(R.id.imv_preview_arrow_right);
        arrowRight.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() < previewAdapter.getCount() - 1)
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        });

        viewPager = (PreviewViewPager) rootView.findViewById(R.id.vpg_preview_img);
        // Keeps up to three pages on each side attached, so findViewWithTag can still reach nearby
        // pages' download labels.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(position);

        // The page listener is added afterwards and does not fire for this initial page, so the
        // arrows are set by hand.
        updateArrows(position, arrowLeft, arrowRight);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateArrows(position, arrowLeft, arrowRight);
            }

        });

        return rootView;
    }

    /**
     * With 5 pages, page 0 hides the left arrow and page 4 hides the right one; with a single page
     * both are hidden.
     */
    void updateArrows(int position, View arrowLeft, View arrowRight) {
        if (position == 0)
            arrowLeft.setVisibility(View.INVISIBLE);
        else
            arrowLeft.setVisibility(View.VISIBLE);

        if (position == previewAdapter.getCount() - 1)
            arrowRight.setVisibility(View.INVISIBLE);
        else
            arrowRight.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast leaves host null and is ignored.
            host = (PreviewHost) context;
        } catch (ClassCastException e) {
        }
    }


    /**
     * clearRewardListener true also clears the reward listener after a successful download. Every
     * call here passes false.
     */
    private void startDownload(final Material material, final int position, final boolean clearRewardListener) {
        // On success the item is marked downloaded (status 2) in the cache and on the given
        // object, and the button on the page tagged "preview"+position, such as "preview3",
        // changes to USE.
        DownloadHelper.DownloadCallback downloadCallback = new DownloadHelper.DownloadCallback() {

            @Override
            public void onStart() {
            }


            @Override
            public void onSuccess(List<String> files) {
                List<Material> currentItems = MaterialCache.instance.getMaterials();
                // Only the first cache entry whose name matches ignoring case is updated.
                for (Material item : currentItems) {
                    if (item.getName().equalsIgnoreCase(material.getName())) {
                        item.setStatus(2);
                        break;
                    }
                }

                if (host != null)
                    host.onMaterialDownloaded(material, position);

                material.setStatus(2);

                View view = viewPager.findViewWithTag("preview" + position);
                if (view != null) {
                    TextView downloadText = (TextView) view.findViewById(R.id.txt_preview_download);
                    if (downloadText != null)
                        downloadText.setText("USE");
                }

                if (clearRewardListener) {
                   RewardedAds.setRewardListener(hostContext, null);
                }


            }

            @Override
            public void onFailure() {
            }

        };

        // The material's name is passed for both name parameters, and its size last.
        downloadHelper.download(hostContext, material.getUrl(),
                material.getSavePath(), material.getName(),
                material.getName(), downloadCallback,
                material.getSize());


    }


    /**
     * Routes adapter callbacks: close removes the preview, and item taps choose between selection,
     * the premium dialog, an immediate download or a rewarded ad.
     */
    public class PreviewClickListener implements PreviewAdapter.PreviewListener {

        @Override
        public void onCloseClick(View view) {
            showPreview();
        }

        @Override
        public void onItemClick(View view, final Material item, final int position) {
            if (item.getType() != 1) {
                if (host != null)
                    host.onMaterialSelected(item, position);
            } else {
                if (item.isPremium()) {
                    // Premium status is checked again at tap time, so an upgrade made after the
                    // view was built still allows the direct download.
                    if (InterstitialHelper.isPremium(hostContext)) {
                        startDownload(item, position, false);
                    } else {
                        DialogHelper.show(hostContext, R.id.fml_preview_buy_premium_dialog, false, new PremiumDialogFragment.OnCloseListener() {
                            @Override
                            public void onClose() {
                                // The adapter is refreshed only if closing the dialog left the
                                // user premium.
                                if (InterstitialHelper.isPremium(hostContext))
                                    notifyAdapter();
                            }
                        });
                    }
                } else {
                    RewardedAds.showRewardedAd(hostContext, new RewardedAdCallback() {

                        @Override
                        public void onAdShown() {
                            // Stored here because the reward listener registered in onCreateView
                            // reads these fields to know what to download.
                            currentItem = item;
                            currentPosition = position;
                        }

                        @Override
                        public void onAdNotReady() {
                            // Traced: the first four not-ready calls see 0, 1, 2 and 3 and show
                            // the wait text; the fifth sees 4 and downloads without an ad.
                            if (waitCount > 3) {
                                startDownload(item, position, false);
                            } else{
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                       // Checks again after the 2000 ms delay because the runnable
                                       // can outlive the view.
                                       if (viewPager != null && hostContext != null){
                                           View view = viewPager.findViewWithTag("preview" + position);
                                           if (view != null) {
                                               TextView downloadText = (TextView) view.findViewById(R.id.txt_preview_download);
                                               // A label that already shows the use string is left
                                               // alone, so a finished download is not overwritten.
                                               if (downloadText != null &&
                                                       !downloadText.getText()
                                                       .equals(hostContext.getString(R.string.use)))
                                                	downloadText.setText( hostContext.getString(R.string.download_watch_video));

                                           }
                                       }

                                    }
                                }, 2000);
                                // Shows the wait text at once; the runnable posted above replaces
                                // it two seconds later.
                                View view = viewPager.findViewWithTag("preview" + position);
                                if (view != null) {
                                    TextView downloadText = (TextView) view.findViewById(R.id.txt_preview_download);
                                    if (downloadText != null)
                                        downloadText.setText( "PLEASE WAIT FOR LOADING ADS");
                                }
                            }
                            waitCount++;
                        }

                    });
                }
            }
        }

    }

    public void setItems(List<Material> list) {
        previewItems = list;

    }

}
