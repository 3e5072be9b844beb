package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.adapter.StickerAdapter;
import app.base.ui.BaseFragment;
import app.core.material.model.Material;
import app.material.model.PreviewHost;
import app.core.util.FileUtils;
import app.util.ScreenUtils;

import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThumbnailGridFragment extends BaseFragment {

    RecyclerView recyclerView;
    StickerAdapter adapter;


    /**
     * Null when the activity does not implement PreviewHost; it is passed to the adapter as it is.
     */
    PreviewHost host;

    /**
     * Sets only "assets", so bindViews takes the asset branch.
     */
    public static ThumbnailGridFragment newAssetInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("assets", path);
        ThumbnailGridFragment fragment = new ThumbnailGridFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets only "sdcard", a directory path on the device.
     */
    public static ThumbnailGridFragment newSdcardInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("sdcard", path);
        ThumbnailGridFragment fragment = new ThumbnailGridFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_list_frame;
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void initData() {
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
     * A non-empty "sdcard" path takes precedence over "assets".
     */
    @Override
    public void bindViews(View rootView) {
        String assetPath = getArguments().getString("assets");
        String sdcardPath = getArguments().getString("sdcard");
        List<Material> items = new ArrayList<>();

        if (sdcardPath != null && !sdcardPath.equals("")) {
            File directory = new File(sdcardPath);
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null && files.length > 0) {
                    // Files are ordered by pathname, and only names that FileUtils accepts as
                    // images are kept.
                    Arrays.sort(files);
                    for (int i = 0; i < files.length; i++) {
                        if (FileUtils.isImageFile(files[i].getName())) {
                            Material stickerItem = new Material(files[i].getAbsolutePath(), "", "", "");
                            items.add(stickerItem);
                        }
                    }
                }
            }
        } else {
            try {
                String[] names = getActivity().getAssets().list(assetPath);
                for (String name : names) {
                    // Every asset entry is added without filtering, for example
                    // "stickers/animals/a.png"; an IOException leaves the grid empty.
                    Material stickerItem = new Material(-1, assetPath + "/" + name);
                    items.add(stickerItem);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        adapter = new StickerAdapter(items, context, host);

        recyclerView = rootView.findViewById(R.id.rcv_data);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // The list is sized to the panel height from ScreenUtils.
        params.height = ScreenUtils.getHeight();

        // Five columns per row, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

}
