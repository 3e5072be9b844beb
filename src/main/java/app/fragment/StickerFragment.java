package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.sticker.adapter.StickerListAdapter;
import app.sticker.adapter.StickerPagerAdapter;
import app.listener.StickerSelectListener;
import app.core.material.model.Material;
import app.core.util.FileUtils;
import app.util.ScreenUtils;

import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerFragment extends Fragment implements StickerSelectListener {

    /**
     * Sorted names from the "stickers" asset folder, read in initViews before loadStickerList uses
     * them.
     */
    String[] stickerNames;
    ViewPager viewPager;
    RecyclerView recyclerView;

    /**
     * Thumbnails for the horizontal strip, built in the same pass that adds the pager pages.
     */
    List<Material> stickerItems;
    StickerListAdapter stickerAdapter;
    StickerPagerAdapter pagerAdapter;
    /**
     * When true, the "stickers" asset packs are skipped and only downloaded packs and
     * "stickerDefault" assets appear.
     */
    boolean loadDefault;

    /**
     * A supplied bundle is reused, so the caller can place "selectedSticker" in it; a null bundle
     * is replaced by a new one.
     */
    public static StickerFragment newInstance(Bundle bundle, boolean loadDefault) {
        bundle = bundle == null ? new Bundle() : bundle;
        bundle.putBoolean("loadDefault", loadDefault);
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void reset() {
    }

    public void refreshAdapters() {
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();

        if (stickerAdapter != null)
            stickerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_frame, container, false);
        initViews(rootView);

        return rootView;
    }

    /**
     * Called from a thumbnail tap; moving the pager also fires onPageSelected, which selects the
     * same position again.
     */
    @Override
    public void onStickerSelected(int position) {
        stickerAdapter.select(position);
        viewPager.setCurrentItem(position);
    }

    /**
     * For assetFolder "stickers/" and folder "animals", the page reads "stickers/animals" and the
     * thumbnail is "stickerThumb/animals.png" with useThumb, else the first file listed in that
     * folder. A null or empty list adds nothing.
     */
    private void loadStickers(String[] list, String assetFolder, boolean useThumb) {
        if (list != null && list.length > 0) {
            if (useThumb) {
                for (int i = 0; i < list.length; i++) {
                    String folder = list[i];
                    Material item = new Material(-1, "stickerThumb/" + folder + ".png");
                    stickerItems.add(item);
                    pagerAdapter.addFragment(ThumbnailGridFragment.newAssetInstance(assetFolder + folder));
                }
            } else {
                for (int i = 0; i < list.length; i++) {
                    try {
                        String folder = list[i];
                        String[] names = getActivity().getAssets().list(assetFolder + folder);
                        Material item = new Material(-1, assetFolder + folder + "/" + names[0]);
                        stickerItems.add(item);
                        pagerAdapter.addFragment(ThumbnailGridFragment.newAssetInstance(assetFolder + folder));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Folder names may hold "%20" for spaces, so "Cute%20Cats" matches "Cute Cats"; a null name
     * never matches.
     */
    private boolean matchesName(String name, String dirname) {
        dirname = dirname.replaceAll("%20", " ");
        return name != null && name.equals(dirname);
    }

    /**
     * Returns the page index of the downloaded pack whose folder matches name, or 0 when none
     * match.
     */
    public int loadStickerList(String name) {
        stickerItems = new ArrayList<>();

        pagerAdapter.clear();
        // The pager is detached while the page set is rebuilt and reattached once the new pages
        // are added.
        viewPager.setAdapter(null);

        File dir = FileUtils.getDirectory(getActivity(), "/s/", "");
        int selectedPosition = 0;

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Only directories with a valid name and more than one entry are treated as packs.
            if (files[i].isDirectory() && FileUtils.isValidName(files[i].getName())
                    && files[i].listFiles().length > 1) {

                if (FileUtils.isComplete(files[i])) {
                    pagerAdapter.addFragment(ThumbnailGridFragment.newSdcardInstance(files[i].getAbsolutePath()),
                            files[i].getName());

                    if (matchesName(name, files[i].getName())) {
                        // The index of the page just added; if several folders match, the last one
                        // wins.
                        selectedPosition = pagerAdapter.getCount() - 1;
                    }

                    if (files[i].getAbsolutePath() != null && !files[i].getAbsolutePath().equals("")) {
                        if (files[i].isDirectory()) {
                            File[] packFiles = files[i].listFiles();
                            if (packFiles != null && packFiles.length > 0) {
                                // The first image file found becomes the pack's thumbnail.
                                for (int fileIndex = 0; fileIndex < packFiles.length; fileIndex++) {
                                    if (FileUtils.isImageFile(packFiles[fileIndex].getName())) {
                                        Material stickerItem = new Material(packFiles[fileIndex].getAbsolutePath(), "", "", "");
                                        stickerItems.add(stickerItem);
                                        break;
                                    }
                                }


                            }
                        }
                    }
                } else {
                    FileUtils.removeDirectory(files[i].getAbsolutePath());
                    File file = new File(files[i].getAbsolutePath() + ".dat");
                    if (file.exists()) {
                        file.delete();
                    }
                }


            }

        }

        String[] list = null;
        try {
            list = FileUtils.listAssets(getActivity(), "stickerDefault");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (list != null && list.length > 0) {
            Arrays.sort(list);
        }

        boolean useThumb = false;

        try {
            String[] assets = FileUtils.listAssets(getActivity(), "");
            List<String> assetList = Arrays.asList(assets);
            // Thumbnail mode depends on whether a "stickerThumb" folder exists at the asset root.
            useThumb = assetList.contains("stickerThumb");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!loadDefault) {
            if (useThumb) {
                loadStickers(stickerNames, "stickers/", true);
            } else {
                loadStickers(stickerNames, "stickers/", false);
            }
        }
        // Default packs are always appended after every other pack.
        loadStickers(list, "stickerDefault/", false);

        stickerAdapter.setItems(stickerItems);
        viewPager.setAdapter(pagerAdapter);

        return selectedPosition;
    }

    /**
     * Order matters: the asset names and both adapters must exist before loadStickerList runs,
     * since it uses stickerNames and clears pagerAdapter.
     */
    private void initViews(View rootView) {
        try {
            stickerNames = FileUtils.listAssets(getActivity(), "stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (stickerNames != null && stickerNames.length > 0) {
            Arrays.sort(stickerNames);
        }

        String name = null;
        if (getArguments() != null) {
            name = getArguments().getString("selectedSticker", null);
            loadDefault = getArguments().getBoolean("loadDefault", false);
        }

        viewPager = rootView.findViewById(R.id.vpg_fragment_sticker_frame);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = ScreenUtils.getHeight();

        LinearLayout header = (LinearLayout) rootView.findViewById(R.id.ll_sticker_header);
        header.getLayoutParams().height = ScreenUtils.getHeaderHeight();

        // stickerItems is still unset here; loadStickerList supplies the built list through
        // setItems.
        stickerAdapter = new StickerListAdapter(stickerItems, getActivity(), this);
        pagerAdapter = new StickerPagerAdapter(getFragmentManager());

        int position = loadStickerList(name);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe highlights the matching thumbnail; the strip is not scrolled here.
                stickerAdapter.select(position);
            }
        });


        recyclerView = rootView.findViewById(R.id.rcv_data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(stickerAdapter);

        scrollTo(position);
    }

    /**
     * A negative position from findPosition means no page has that name, and the request is
     * ignored.
     */
    public void selectSticker(String name) {
        if (pagerAdapter != null) {
            int position = pagerAdapter.findPosition(name);
            if (position >= 0) {
                scrollTo(position);
            }
        }
    }

    /**
     * Each part is null-checked, so this can be called before the views are built.
     */
    public void scrollTo(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        if (stickerAdapter != null) {
            stickerAdapter.select(position);
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

}
