/*
 * Builds a picture-in-picture editing screen that composes a front and a back photo inside a frame
 * chosen from bitmaps under the pip/container and pip/mark asset folders, then hands the result to
 * a listener. onCreateView loads those bitmaps, wires the tabs and buttons, and builds the first
 * PipView. Each frame change or new photo rebuilds the PipView through addPipView. Effects from a
 * shared thumbnail list run on a background task against the layer that belongs to the selected
 * tab. The mark's white-pixel box is computed once per frame index and cached in the "coordinate"
 * preferences, then passed to the view.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import app.sticker.adapter.EffectListAdapter;
import app.sticker.adapter.ItemAdapter;
import app.core.material.model.Material;
import app.cropper.ui.CropFragment;
import app.core.entity.EffectEntry;
import app.core.listener.EffectSelectListener;
import app.editor.filter.EffectRepository;
import app.util.BitmapMatrixUtils;
import app.util.TabLayoutUtils;
import app.core.util.LoadingDialog;
import app.core.view.pip.PipView;
import lib.filter.pack.EffectLibrary;
import lib.filter.pack.model.Effect;
import lib.filter.pack.model.params.EffectParams;
import lib.photo.kit.core.view.image.picker.BitmapDecoder;
import lib.photo.kit.core.view.image.picker.ImagePickerView;

import luxury.art.blend.me.photo.maker.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that sends the finished image through callback.onBitmapReady on save and calls
 * callback.setActive(false) on back, so setCallback must run before either button is tapped.
 */
public class PipFragment extends Fragment {

    public RecyclerView moduleList;
    public RecyclerView backgroundList;
    public RecyclerView foregroundList;
    public ItemAdapter moduleAdapter;

    /**
     * Filled in asset-listing order. addPipView reads both lists with the same index, so pip/mark
     * needs one file per container in matching order.
     */
    public List<Bitmap> containerBitmaps = new ArrayList<>();
    public List<Bitmap> markBitmaps = new ArrayList<>();

    /**
     * Raw photos passed to each new PipView. They are replaced by the picker, by setImage or by
     * the 999 result.
     */
    public Bitmap backSourceBitmap;
    public Bitmap frontSourceBitmap;
    public String[] containerNames;
    public RelativeLayout contentLayout;
    public PipView pipView;
    public ConstraintLayout moduleBottomPanel;
    public ConstraintLayout foregroundBottomPanel;
    public ConstraintLayout backgroundBottomPanel;
    public ImageButton moduleChooseButton;
    public LinearLayout backgroundButton;
    public LinearLayout foregroundButton;
    public LinearLayout blurButton;

    public int selectedMode = 0; // 0 -> module; 1 -> foreground; 2 -> background

    public TabLayout tabLayout;

    public CropFragment.CropListener callback;

    /**
     * Set in onCreateView. The width is also the slide distance for the panel animations.
     */
    public int canvasHeight;
    public int canvasWidth;
    public ImageButton backButton;
    public ImagePickerView imagePicker;
    public ConstraintLayout blurPanel;
    public SeekBar blurSeekBar;
    /**
     * Mirrors blurPanel's visibility. Each place that shows or hides the panel updates it, so
     * toggleBlurPanel picks the right branch.
     */
    public boolean blurPanelVisible = false;
    public PipView.TouchListener touchListener;
    public LoadingDialog loadingHelper;

    /**
     * Compared on every tab change to choose the slide direction of the bottom panels.
     */
    public int currentTab = 0;
    public int previousTab = currentTab;
    public long animDuration = 200L;
    /**
     * Unfiltered layers taken from the PipView. EffectTask copies these, so each new effect
     * replaces the last one instead of stacking on it.
     */
    public Bitmap backgroundBitmap;
    public Bitmap foregroundBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order below matters. Assets load before setupModuleList because addPipView indexes
        // those lists. Tabs are set up first because the effect loop reads the selected tab.
        // Listeners come before the module list so touchListener exists when the first PipView is
        // attached.
        View view = inflater.inflate(R.layout.pip_fragment, container, false);

        loadAssetBitmaps();
        loadingHelper = new LoadingDialog(getActivity());

        moduleList = view.findViewById(R.id.rcyPip_module);
        foregroundList = view.findViewById(R.id.rcyPip_foreground);
        backgroundList = view.findViewById(R.id.rcyPip_background);

        contentLayout = view.findViewById(R.id.layoutContent);

        saveButton = view.findViewById(R.id.btnSave_pip);
        backButton = view.findViewById(R.id.btnBack_pip);

        ImageButton cameraButton = view.findViewById(R.id.camera_foreground);
        blurButton = view.findViewById(R.id.blur_foreground);

        moduleChooseButton = view.findViewById(R.id.imvChose_module);
        foregroundButton = view.findViewById(R.id.imvChose_foreground);
        backgroundButton = view.findViewById(R.id.imvChose_background);

        moduleBottomPanel = view.findViewById(R.id.bottom_module);
        foregroundBottomPanel = view.findViewById(R.id.bottom_foreground);
        backgroundBottomPanel = view.findViewById(R.id.bottom_background);
        blurPanel = view.findViewById(R.id.layoutBlur);

        tabLayout = view.findViewById(R.id.tablayout_pip);
        blurSeekBar = view.findViewById(R.id.seekbarBlur_pip);
        // Set before the seek bar listener exists, so this starting value does not call setBlur.
        blurSeekBar.setProgress(50);
        setupTabs();

        // Screen height minus 136 dp. For example, 1920 px at density 3 gives 1920 - 408 = 1512
        // px.
        canvasHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels - dpToPx(136));
        canvasWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        setupListeners();

        setupModuleList();

        return view;
    }

    /**
     * Callers remove the old pipView first, since this always adds a new one. The frame at the
     * adapter's selected position is fitted into canvasWidth by canvasHeight.
     */
    public final void addPipView() {
        int index = moduleAdapter.getSelectedPosition();
        pipView = new PipView(getContext(), frontSourceBitmap, backSourceBitmap,
                containerBitmaps.get(index), markBitmaps.get(index));
        contentLayout.addView(pipView);

        Matrix matrix = BitmapMatrixUtils.getFitMatrix(containerBitmaps.get(index),
                canvasWidth, canvasHeight);
        pipView.setMatrix(matrix);
        pipView.setOnTouchListener(touchListener);

        // May finish later on a background task, so the cover rectangle can arrive after this
        // method returns.
        applyCoordinates(index);
        // Captured after construction as the bases that EffectTask filters from.
        backgroundBitmap = pipView.getBackgroundBitmap();
        foregroundBitmap = pipView.getForegroundBitmap();
    }

    public final void setupModuleList() {

        moduleAdapter = new ItemAdapter(loadModules(getContext()),
                getContext(), R.layout.item_pip);
        moduleAdapter.setSelectable(false);
        moduleAdapter.setOnItemClickListener(new ItemAdapter.ItemClickListener<Material>() {
            @Override
            public void onItemClick(Material item, int position) {
                // The selection must be stored before addPipView, which reads it to pick the frame
                // and mark.
                moduleAdapter.setSelectedPosition(position);
                contentLayout.removeView(pipView);
                addPipView();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        moduleList.setLayoutManager(linearLayoutManager);
        moduleList.setAdapter(moduleAdapter);

        // Creates the first PipView. This must come before the loop below, which reads that view's
        // bitmaps for the thumbnails.
        selectFirstModule();


        List<Effect> foregroundEffects = EffectLibrary.getEffects(getContext());
        Effect e = new Effect();
        e.setName("None");
        e.setParams(new EffectParams(0));
        // Inserted at position 0, so the first thumbnail is a "None" entry with zero params.
        foregroundEffects.add(0, e);

        // Cleared before refilling so that repeated setup does not add the same entries twice.
        EffectRepository.clear();
        if (foregroundEffects != null && foregroundEffects.size() > 0) {
            for (Effect effect : foregroundEffects) {
                EffectEntry entry = new EffectEntry();
                // The condition is true for every tab except 2, so thumbnails show the foreground
                // layer unless the background tab is selected.
                if (tabLayout.getSelectedTabPosition() == 1 || tabLayout.getSelectedTabPosition() != 2) {
                    entry.bitmap = pipView.getForegroundBitmap();
                } else {
                    entry.bitmap = pipView.getBackgroundBitmap();
                }
                entry.effect = effect;
                EffectRepository.add(entry);
            }
            List<EffectEntry> effectItems = EffectRepository.getAll(getContext());
            LinearLayoutManager foregroundLayoutManager = new LinearLayoutManager(getContext());
            foregroundLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

            foregroundList.setLayoutManager(foregroundLayoutManager);

            EffectSelectListener effectListener = new EffectSelectListener() {
                @Override
                public void onEffectSelected(EffectEntry entry, Effect effect, int position) {
                    new EffectTask().execute(effect);
                }
            };
            // One adapter instance serves both lists. A tap in either list starts an EffectTask,
            // which decides the target layer from the tab selected at run time.
            EffectListAdapter effectAdapter = new EffectListAdapter(effectItems, getContext(), effectListener);
            foregroundList.setAdapter(effectAdapter);
            foregroundList.setItemAnimator(new DefaultItemAnimator());
            effectAdapter.notifyDataSetChanged();

            LinearLayoutManager backgroundLayoutManager = new LinearLayoutManager(getContext());
            backgroundLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            backgroundList.setLayoutManager(backgroundLayoutManager);
            backgroundList.setAdapter(effectAdapter);
            backgroundList.setItemAnimator(new DefaultItemAnimator());
        }
    }

    public final void setupTabs() {

        TabLayoutUtils.applyStyle(tabLayout, getActivity());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The old panel slides out through animateTabSwitch. The new one enters from the
                // right when moving to a higher tab and from the left otherwise. For example,
                // going from 0 to 2 hides the module panel to the left and shows the background
                // panel from the right.
                int position = tab.getPosition();
                currentTab = position;

                if (position == 0) {

                    moduleBottomPanel.setVisibility(View.VISIBLE);

                    animateTabSwitch(previousTab);
                    showFromLeft(moduleBottomPanel);

                    // Tabs 0 and 1 close the blur panel. Tab 2 leaves it as it was.
                    blurPanel.setVisibility(View.GONE);
                    blurPanelVisible = false;
                } else if (position == 1) {

                    foregroundBottomPanel.setVisibility(View.VISIBLE);
                    animateTabSwitch(previousTab);
                    if (previousTab < currentTab) {
                        showFromRight(foregroundBottomPanel);
                    } else {
                        showFromLeft(foregroundBottomPanel);
                    }
                    blurPanel.setVisibility(View.GONE);
                    blurPanelVisible = false;
                } else if (position == 2) {

                    backgroundBottomPanel.setVisibility(View.VISIBLE);
                    animateTabSwitch(previousTab);
                    if (previousTab < currentTab) {
                        showFromRight(backgroundBottomPanel);
                    } else {
                        showFromLeft(backgroundBottomPanel);
                    }
                }

                // Updated last so that animateTabSwitch and the direction checks above see the tab
                // being left.
                previousTab = currentTab;

            }
        });

    }

    public final void setupListeners() {

        backButton.setOnClickListener(view -> onBackClick());

        saveButton.setOnClickListener(view -> {

            // Sends the composited bitmap of the current PipView.
            callback.onBitmapReady(pipView.getBitmap());
        });

        moduleChooseButton.setOnClickListener(view -> {
            // Stored before the picker opens, because onImageReady uses this field to decide which
            // photo slot to fill. It is also used as the request code.
            selectedMode = 0;
            pickImage(selectedMode);
        });

        foregroundButton.setOnClickListener(view -> {
            selectedMode = 1;
            pickImage(selectedMode);
        });

        backgroundButton.setOnClickListener(view -> {
            selectedMode = 2;
            pickImage(selectedMode);
        });

        blurButton.setOnClickListener(view -> {
            toggleBlurPanel();
        });

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including each step of a drag.
                pipView.setBlur(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        imagePicker = new ImagePickerView(getContext());
        imagePicker.setCallback(new ImagePickerView.Callback() {
            @Override
            public void onImageReady() {
                switch (selectedMode) {
                    case 0:
                        // The new photo fills both source fields and goes into the existing view
                        // without rebuilding it.
                        Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePicker.path);
                        setImage(sourceBitmap);
                        pipView.setSourceBitmap(sourceBitmap);
                        // The new photo is also the unfiltered base that effects start from.
                        backgroundBitmap = pipView.getBackgroundBitmap();
                        foregroundBitmap = pipView.getForegroundBitmap();
                        break;
                    case 1:
                        // Only the front source changes. The view is rebuilt, and addPipView
                        // refreshes the base layers.
                        frontSourceBitmap = BitmapFactory.decodeFile(imagePicker.path);
                        contentLayout.removeView(pipView);
                        pipView = null;
                        addPipView();
                        break;
                    case 2:
                        backSourceBitmap = BitmapFactory.decodeFile(imagePicker.path);
                        contentLayout.removeView(pipView);
                        pipView = null;
                        addPipView();

                        break;
                }
            }

            @Override
            public void onLoadingFinish() {
                loadingHelper.hide();
            }

            @Override
            public void onLoadingStart() {
                loadingHelper.show();
            }
        });

        // Any touch reported by the PipView closes the blur panel and resets the flag.
        touchListener = () -> {
            blurPanel.setVisibility(View.GONE);
            blurPanelVisible = false;

        };

    }
    public final void selectFirstModule() {
        moduleAdapter.setSelectedPosition(0);
        addPipView();
    }

    /**
     * Opens a system content picker limited to images. The mode value comes back as the request
     * code in onActivityResult.
     */
    public final void pickImage(int type) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent,type);
    }

    /**
     * Decodes every file in the two asset folders in listing order. Any exception ends loading
     * silently and keeps whatever was added before it.
     */
    public final void loadAssetBitmaps() {
        try {
            String[] containers = getActivity().getAssets().list("pip/container");
            for (int i = 0; i < containers.length; i++) {
                Bitmap bitmap = BitmapDecoder.decodeAsset(getContext(), "pip/container/"+containers[i], -1);
                containerBitmaps.add(bitmap);
            }

            String[] marks = getActivity().getAssets().list("pip/mark");
            for (int i = 0; i < marks.length; i++) {
                Bitmap bitmap = BitmapDecoder.decodeAsset(getContext(), "pip/mark/"+marks[i], -1);
                markBitmaps.add(bitmap);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Converts density-independent pixels with the screen density. For example, 136 dp at density
     * 2.0 gives 272 px.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public ImageButton saveButton;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK){
            // Request code 999 carries a frame position (0 when the extra is missing) and a bitmap
            // stored in the app-private file tmp191119. That bitmap becomes both sources before
            // the view is rebuilt.
            if (requestCode == 999) {
                try {
                    int position = data.getIntExtra("position", 0);
                    moduleAdapter.setSelectedPosition(position);

                    FileInputStream in = getActivity().openFileInput("tmp191119");
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    backSourceBitmap = Bitmap.createBitmap(bitmap);
                    frontSourceBitmap = Bitmap.createBitmap(bitmap);
                    contentLayout.removeView(pipView);
                    addPipView();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else {
                // Every other request code goes to the picker, which later calls onImageReady.
                imagePicker.handleResult(data, 0);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the current PipView free what it holds when the fragment is destroyed.
        pipView.release();
    }

    public void onBackClick() {
        callback.setActive(false);
    }

    /**
     * Both source fields are set from the same input through Bitmap.createBitmap.
     */
    public void setImage(Bitmap bitmap) {
        backSourceBitmap = Bitmap.createBitmap(bitmap);
        frontSourceBitmap = Bitmap.createBitmap(bitmap);
    }

    public void setCallback(CropFragment.CropListener listener) {
        this.callback = listener;
    }

    /**
     * Builds one Material per file in pip/container, with type 3 and the asset path. Files are
     * listed in the same order loadAssetBitmaps uses, so adapter positions line up with
     * containerBitmaps. If listing fails, an empty list is returned.
     */
    public final List<Material> loadModules(Context context) {
        List<Material> materials = new ArrayList<>();
        try {
            // Also kept in the containerNames field.
            containerNames = context.getAssets().list("pip/container");
            if (containerNames != null && containerNames.length > 0) {
                for (int i = 0; i < containerNames.length; i++) {
                    try {
                        Material material = new Material(-1, "pip/container/"+containerNames[i]);
                        material.setType(3);
                        materials.add(material);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }
        return materials;
    }

    public void applyCoordinates(int index) {

        // Used only on a cache miss. It shows the loading dialog, computes and stores the box off
        // the main thread, then applies it to pipView on the main thread.
        AsyncTask<Integer, Void, float[]> task = new AsyncTask<Integer, Void, float[]>() {
            @Override
            public void onPostExecute(float[] box) {
                super.onPostExecute(box);
                pipView.setCoorOfRectCover(box);
                loadingHelper.hide();
            }

            @Override
            public float[] doInBackground(Integer... indexes) {
                // The stored value is then read back under the same key. commit is synchronous, so
                // the JSON is already present.
                computeCoordinates(indexes[0]);

                Gson gson = new Gson();
                return gson.fromJson(getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE)
                        .getString("coor" + index, ""), float[].class);


            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingHelper.show();
            }
        };

        Gson gson = new Gson();
        // The key is "coor" plus the index, so index 2 reads "coor2". An empty or missing value
        // means the box has not been computed yet.
        String coor = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE)
                .getString("coor" + index, "");
        if (coor.equals("")) {
            task.execute(index);
        } else {
            // On a cache hit the box is applied at once, with no dialog and no task.
            float[] box = gson.fromJson(coor, float[].class);
            pipView.setCoorOfRectCover(box);
        }


    }

    /**
     * On a move to a higher tab, the panel of tab prev slides out to the left. Otherwise it slides
     * out to the right. Values outside 0 to 2 return without animating.
     */
    public final void animateTabSwitch(int prev) {
        if (prev < currentTab) {
            ConstraintLayout last = null;
            if (prev == 0) {
                last = moduleBottomPanel;
            } else if (prev == 1) {
                last = foregroundBottomPanel;
            } else if (prev == 2) {
                last = backgroundBottomPanel;

            } else {
                return;
            }
            hideLeft(last);
        } else {
            ConstraintLayout last = null;
            if (prev == 0) {
                last = moduleBottomPanel;
            } else if (prev == 1) {
                last = foregroundBottomPanel;
            } else if (prev == 2) {
                last = backgroundBottomPanel;
            } else {
                return;
            }
            hideRight(last);
        }
    }

    /**
     * Toggles blurPanel's visibility between visible and gone and keeps blurPanelVisible in step
     * with it.
     */
    public final void toggleBlurPanel() {
        if (blurPanelVisible) {
            blurPanel.setVisibility(View.GONE);
            blurPanelVisible = false;
        } else {
            blurPanel.setVisibility(View.VISIBLE);
            blurPanelVisible = true;
        }
    }

    // Stores the bounding box of the white pixels of the mark bitmap
    public final void computeCoordinates(int index) {

        // Scans column by column, then row by row, and counts a pixel when its red, green and blue
        // channels are all 255, ignoring alpha. The first hit sets all four bounds, and later hits
        // extend them. For example, hits at (3,5) and then (10,2) give the box [3, 2, 10, 5].
        float[] box = new float[4];
        Bitmap bitmap = markBitmaps.get(index);

        float minX = 0;
        float minY = 100;
        float maxX = 0;
        float maxY = 11;
        boolean isInitialized = true;

        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                // Reads one pixel at a time, so the cost grows with width times height. This is
                // why applyCoordinates runs it off the main thread and caches the result.
                int color = bitmap.getPixel(i, j);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);

                if (red == 255 && green == 255 && blue == 255) {
                    if (isInitialized) {
                        minX = i;
                        minY = j;
                        maxX = minX;
                        maxY = minY;
                        isInitialized = false;
                    }

                    if (i < minX) {
                        minX = i;
                    } else if (i > maxX) {
                        maxX = i;
                    }

                    if (j < minY) {
                        minY = j;
                    } else if (j > maxY) {
                        maxY = j;
                    }
                }
            }
        }

        // Order is left, top, right, bottom, which is the order applyCoordinates passes to
        // setCoorOfRectCover.
        box[0] = minX;
        box[1] = minY;
        box[2] = maxX;
        box[3] = maxY;

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE).edit();
        String json = new Gson().toJson(box);
        editor.putString("coor" + index, json);
        // Written synchronously so the read in applyCoordinates' background task finds the value.
        editor.commit();
    }

    /**
     * Jumps the view one canvas width to the left, then slides it back to its place over
     * animDuration milliseconds.
     */
    public final void showFromLeft(View view) {

        view.animate()
                .translationX(-canvasWidth)
                .setDuration(0)
                .start();
        view.animate()
                .translationX(0)
                .setDuration(animDuration)
                .start();
    }

    /**
     * Snaps the view to its place, then slides it one canvas width to the left.
     */
    public final void hideLeft(View view) {

        view.animate()
                .translationX(0)
                .setDuration(0)
                .start();
        view.animate()
                .translationX(-canvasWidth)
                .setDuration(animDuration)
                .start();
    }

    /**
     * Mirror of showFromLeft: starts one canvas width to the right.
     */
    public final void showFromRight(View view) {
        view.animate()
                .translationX(canvasWidth)
                .setDuration(0)
                .start();
        view.animate()
                .translationX(0)
                .setDuration(animDuration)
                .start();

    }

    /**
     * Mirror of hideLeft: slides out one canvas width to the right.
     */
    public final void hideRight(View view) {
        view.animate()
                .translationX(0)
                .setDuration(0)
                .start();
        view.animate()
                .translationX(canvasWidth)
                .setDuration(animDuration)
                .start();

    }

    /**
     * Copies the base layer for the selected tab (tab 1 for foreground, tab 2 for background) into
     * a mutable ARGB_8888 bitmap and applies the effect in the background. The result is set on
     * the matching PipView layer, and the loading dialog stays up for the whole run.
     */
    public class EffectTask extends AsyncTask<Effect, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Effect... effects) {

            Bitmap copy = null;

            if (tabLayout.getSelectedTabPosition() == 1) {
                copy = foregroundBitmap.copy(Bitmap.Config.ARGB_8888, true);

            } else if (tabLayout.getSelectedTabPosition() == 2) {
                copy = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            return effects[0].apply(copy);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The tab is checked again here, so the result goes to the layer of the tab selected
            // when the task finishes.
            if (tabLayout.getSelectedTabPosition() == 1) {
                pipView.setForeground(bitmap);
            } else if (tabLayout.getSelectedTabPosition() == 2) {
                pipView.setBackground(bitmap);
            }

            loadingHelper.hide();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show();
        }
    }
}
