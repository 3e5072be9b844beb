/*
 * Shows the image given to setImage in a preview, with a horizontal list of frame pictures below
 * it. loadPackage or useSticker fills items from the pack's folder and notifies the adapter, so it
 * must run after onCreateView has made the adapter. Picking an item draws that frame over a fresh
 * copy of the image into result. Apply hands the listener result, or the image itself if nothing
 * was picked. Cancel and back only call setActive(false).
 */
package app.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.material.model.Material;
import app.core.util.FileUtils;
import app.sticker.adapter.ItemAdapter;
import luxury.art.blend.me.photo.maker.R;

/**
 * The frame-image tool of the frame editor: lists the frames of a downloaded frame pack (the
 * pictures of its "/f/PACK" folder), lays the picked one over the image it is given, and hands the
 * result to its listener on apply; cancel or back closes it.
 */
public class ShapeRenderer extends Fragment {
    public interface Listener {
        void onBitmapReady(Bitmap bitmap);

        void setActive(boolean active);
    }

    public Bitmap image;
    public Bitmap result;
    public Listener listener;
    public String packageName;
    /**
     * Shared with the adapter: refreshItems changes this same list and then notifies the adapter.
     */
    public List<Material> items = new ArrayList<>();
    public ItemAdapter adapter;
    public ImageView preview;

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setCallback(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shape_renderer, container, false);
        preview = view.findViewById(R.id.shape_preview);
        preview.setImageBitmap(image);
        adapter = new ItemAdapter(items, getContext(), R.layout.item_frame_02);
        adapter.setOnItemClickListener((item, position) -> selectItem(position));
        RecyclerView list = view.findViewById(R.id.shape_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        view.findViewById(R.id.button_apply_action).setOnClickListener(v -> listener.onBitmapReady(result != null ? result : image));
        view.findViewById(R.id.button_cancel_action).setOnClickListener(v -> onBackPressed());
        return view;
    }

    public void loadPackage(String packageName) {
        this.packageName = packageName;
        refreshItems();
    }

    /** Lists the pictures of the pack again, as they stand on the device now. */
    public void refreshItems() {
        items.clear();
        // listFiles returns null when the folder is missing or cannot be read, and the loop treats
        // that as no files.
        File[] files = FileUtils.getDirectory(getContext(), "/f/", packageName).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (FileUtils.isImageFile(files[i].getName())) {
                // Only the path is filled; the other three fields are empty.
                items.add(new Material(files[i].getPath(), "", "", ""));
            }
        }
        // Sorting by path gives a fixed order, because listFiles returns files in no set order.
        items.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        adapter.notifyDataSetChanged();
    }

    /** Draws the frame at position stretched over the whole image and shows the result. */
    public void selectItem(int position) {
        // Guards against a list that is empty or too short, such as useSticker picking position 0
        // in a pack with no pictures.
        if (position >= items.size()) {
            return;
        }
        adapter.setSelectedPosition(position);
        Bitmap frame = BitmapFactory.decodeFile(items.get(position).getPath());
        // Each pick starts from a copy of the original image, so frames never stack and image
        // itself is left untouched.
        result = image.copy(Bitmap.Config.ARGB_8888, true);
        // The null source rect stretches the whole frame to the image's size without keeping the
        // frame's aspect ratio.
        new Canvas(result).drawBitmap(frame, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        preview.setImageBitmap(result);
    }

    public void useSticker(String name) {
        loadPackage(name);
        // Picks the first frame in path order right away.
        selectItem(0);
    }

    public void onBackPressed() {
        listener.setActive(false);
    }
}
