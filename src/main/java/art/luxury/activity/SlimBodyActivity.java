/*
 * Runs a photo editor screen where body-shape and skin or hair colour tools change a working
 * bitmap while an untouched original is kept beside it. On a fresh start a background thread
 * decodes the chosen photo, rotates it and limits its size. On recreation another thread reloads
 * the saved original and the current step from app-private files. Both threads then post
 * setupViews to the main thread. Each applied edit is written as a numbered step file, and undo
 * and redo move a step index through those files. Saving writes the working bitmap out, then opens
 * the share screen.
 */
package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.imageview.ScaleImage;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import luxury.art.blend.me.photo.maker.R;

import app.sticker.adapter.ToolMenuAdapter;
import app.core.util.ConnectionUtils;
import app.core.util.LoadingDialog;
import app.fragment.PremiumDialogFragment;
import photo.editor.model.ToolItem;
import photo.editor.tools.body.color.SkinColorTool;
import photo.editor.tools.body.shape.EnhanceTool;
import photo.editor.tools.body.shape.HipsTool;
import photo.editor.tools.body.shape.RefineTool;
import photo.editor.tools.body.shape.WaistTool;
import photo.editor.tools.body.stretch.HeightTool;
import app.core.helper.ConfirmDialog;
import app.core.helper.DialogHelper;
import photo.editor.util.ImageUtils;
import app.editor.save.SaveHelper;

import core.app.util.AdConfig;
import support.kit.app.core.ads.AdManager;
import lib.photo.kit.core.task.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for button clicks, for touches on the before view, and for bitmaps that ImageUtils loads
 * back during undo and redo.
 */
public class SlimBodyActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ImageUtils.OnBitmapUpdateListener {

    /**
     * Shown while PhotoSaveTask writes the image and dismissed in its onPostExecute.
     */
    public LoadingDialog loadingDialog;
    // handler
    public Handler handler = new Handler();
    // path
    public String imagePath;
    /**
     * Set by prepareShareImage to where the saved image was written; shareImage and the share
     * screen both read it.
     */
    public String sharePath;
    // busy status
    public boolean busy = true;
    /**
     * Step numbers for the history files main_N.png: lastId is the highest step on disk, currentId
     * is the step the working bitmap shows, and stepIndex is the undo/redo cursor. Step 0 means
     * the unedited original, which has no main_0 file.
     */
    public int lastId, currentId, stepIndex;
    /**
     * Unedited, mutable source image, shown while the before view is pressed and copied back when
     * undo reaches step 0.
     */
    public Bitmap originalBitmap;
    /**
     * Working image that tools and applyOverlay draw on; it must stay mutable because a Canvas
     * cannot wrap an immutable bitmap.
     */
    public Bitmap bitmap;
    public ScaleImage imageView;

    public ConstraintLayout topUtils;
    public View shareButton, backButton;
    public FrameLayout beforeContainer;

    public Snackbar snackbar;
    public RecyclerView menuList;
    public ToolMenuAdapter menuAdapter;
    public List<ToolItem> menuItems;
    public ToolMenuAdapter.OnItemSelectListener toolListener = new ToolSelectListener();
    // tool panels
    public ToolPanel toolPanel;
    public ImageButton undoButton, redoButton;
    public int orientation = 0;
    /**
     * Set from the "HairColor" intent extra; it opens the colour tool directly and hides the tool
     * menu.
     */
    public boolean hairColorMode;
    public Canvas canvas;

    /**
     * Must run on the main thread after bitmap and originalBitmap are set, since it shows bitmap
     * and clears busy so clicks and back presses start to work.
     */
    public void setupViews() {
        imageView = findViewById(R.id.mScaleImage);
        topUtils = findViewById(R.id.mTopUtils);
        shareButton = findViewById(R.id.mShare);
        backButton = findViewById(R.id.mBack);
        beforeContainer = findViewById(R.id.mBefore);
        beforeContainer.setOnTouchListener(this);
        menuList = findViewById(R.id.menuHome);
        undoButton = findViewById(R.id.mUndoButton);
        redoButton = findViewById(R.id.mRedoButton);

        imageView.setImageBitmap(bitmap);
        busy = false;
        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory);
        // The snackbar is only built and stored here; its Share action goes through shareImage and
        // so needs sharePath to be set first.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.page), "Saved Successfully in Folder: " + path, Snackbar.LENGTH_LONG);
        snackbar.setAction("Share", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlimBodyActivity.this.shareImage();
            }
        });
        snackbar.setActionTextColor(Color.parseColor("#fa326b"));
        this.snackbar = snackbar;
        this.snackbar.getView().setBackgroundColor(Color.parseColor("#262626"));
        menuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new ToolMenuAdapter(menuItems, this);
        menuAdapter.setToolSelectListener(toolListener);
        menuList.setAdapter(menuAdapter);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        // No history exists yet, so undo and redo start disabled.
        undoButton.setEnabled(false);
        redoButton.setOnClickListener(this);
        redoButton.setEnabled(false);
        TextView mTitle = findViewById(R.id.txt_slim_body_title);
        trackEvent("Page - Edit zone");
        final View vSkinTransparent = findViewById(R.id.rlt_slim_skin_color_transparent);
        final View vColorTransparent = findViewById(R.id.rlt_slim_color_transparent);
        final View vColorDraw = findViewById(R.id.rlt_slim_skin_color_draw);
        final View vHairTransparent=findViewById(R.id.rlt_slim_hair_color_transparent);
        RelativeLayout llEditorSkinDrawErase = findViewById(R.id.ll_editor_skin_draw_erase);
        RelativeLayout seekbarWithTwoIcon = findViewById(R.id.seekbarWithTwoIcon);
        // In hair mode the colour tool is created right away on the working bitmap and the tool
        // menu is hidden, so no other tool can be chosen.
        if (hairColorMode) {
            toolPanel = new SkinColorTool(bitmap, this, imageView);
            findViewById(R.id.containerMenuHome).setVisibility(View.GONE);
            vSkinTransparent.setVisibility(View.GONE);
            vColorTransparent.setVisibility(View.VISIBLE);
            vColorDraw.setVisibility(View.GONE);
            vHairTransparent.setVisibility(View.VISIBLE);
            llEditorSkinDrawErase.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.editor_sub_menu));
            seekbarWithTwoIcon.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.editor_title));
            mTitle.setText("Hair Color");
        } else {
            vSkinTransparent.setVisibility(View.VISIBLE);
            vColorTransparent.setVisibility(View.GONE);

            vColorDraw.setVisibility(View.VISIBLE);
            vHairTransparent.setVisibility(View.GONE);
        }
    }

    public void prepareShareImage() {
        // Runs on PhotoSaveTask's background thread; the returned path is checked for emptiness in
        // onPostExecute.
        this.sharePath = ImageUtils.saveBitmap(this.bitmap, getString(R.string.directory));
    }

    public void shareImage() {
        trackEvent("Share buttons - tap");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        // Relies on prepareShareImage having filled sharePath before this runs.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(this.sharePath));
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    public final void runSaveTask() {
        new PhotoSaveTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slimbody);

        menuItems = new ArrayList<>();
        menuItems.add(new ToolItem(R.drawable.ic_refine,R.drawable.ic_refine_selected, getString(R.string.refine)));
        menuItems.add(new ToolItem(R.drawable.ic_enhance,R.drawable.ic_enhance_selected, getString(R.string.enhance)));
        menuItems.add(new ToolItem(R.drawable.ic_height,R.drawable.ic_height_selected, getString(R.string.height)));
        menuItems.add(new ToolItem(R.drawable.ic_waist,R.drawable.ic_waist_selected, getString(R.string.waist)));
        menuItems.add(new ToolItem(R.drawable.ic_hips,R.drawable.ic_hips_selected, getString(R.string.hips)));
        menuItems.add(new ToolItem(R.drawable.ic_skincolor,R.drawable.ic_skincolor_selected, getString(R.string.skin_color)));

        hairColorMode = (getIntent().getBooleanExtra("HairColor", false));
        loadingDialog = new LoadingDialog(this);
        if (ConnectionUtils.isConnected()) {
            AdManager.showNativeAd(this, findViewById(R.id.fml_slimbody_sponsored),
                    1, AdConfig.getInstance().getAdUnit(this));
        }

        Thread decodePhoto;
        if (savedInstanceState == null) {
            // A fresh start removes image files left in the app files directory by an earlier
            // session, so stale history steps cannot be loaded.
            for (String path : getFilesDir().list()) {
                if (path.endsWith(".jpg") || path.endsWith(".png")) {
                    deleteFile(path);
                }
            }
            // getExtras() must not be null here, so the caller has to pass the orientation and
            // path extras.
            this.orientation = getIntent().getExtras().getInt("orientationImage");
            this.imagePath = getIntent().getStringExtra("path");
            decodePhoto = new Thread(new DecodePhotoRunnable());
        } else {
            this.lastId = savedInstanceState.getInt("mIdLast");
            this.currentId = savedInstanceState.getInt("mIdCurrent");
            // After recreation the cursor restarts at the step that was showing.
            this.stepIndex = this.currentId;
            decodePhoto = new Thread(new CleanupAndLoadRunnable());
        }
        decodePhoto.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        int i = 0;
        // Step files run from main_0 to main_lastId, so this covers every one that may exist.
        // A configuration change keeps them, since the recreated activity reloads them.
        if (!isChangingConfigurations()) {
            while (i <= this.lastId) {
                deleteFile("main_" + i + ".png");
                i++;
            }
            deleteFile("original.png");
        }
        // Both bitmaps are recycled on every destroy, including a configuration change, because
        // the new instance decodes its own copies from the files.
        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
        }
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Drops any input events still queued for the page when the screen returns, on API 19
            // and later where this call exists.
            findViewById(R.id.page).onCancelPendingInputEvents();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two ids are saved; the bitmaps themselves are reloaded from
        // main_<currentId>.png and original.png by CleanupAndLoadRunnable.
        outState.putInt("mIdCurrent", this.currentId);
        outState.putInt("mIdLast", this.lastId);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        // Holding a finger on the before view shows the original, and any other action, including
        // cancel, falls through to show the edited bitmap again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                imageView.setImageBitmap(this.originalBitmap);
                return true;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        imageView.setImageBitmap(this.bitmap);
        return true;
    }

    /**
     * The overlay is drawn at the top-left corner of the working bitmap, and the result is
     * recorded as a new history step.
     */
    public void applyOverlay(Bitmap overlay) {
        this.canvas = new Canvas(bitmap);
        canvas.drawBitmap(overlay, 0, 0, null);
        saveHistoryStep();
    }

    /**
     * Precondition: toolPanel must be set, because it is shown again once the step is stored.
     */
    public void saveHistoryStep() {
        int i;
        trackEvent("Tool - V");
        this.currentId++;
        // drop redo steps beyond the new current step
        if (this.currentId <= this.lastId) {
            for (i = this.currentId; i <= this.lastId; i++) {
                deleteFile("main_" + i + ".png");
            }
        }
        this.lastId = this.currentId;
        this.stepIndex = this.lastId;
        // The write uses a copy so the background thread compresses a fixed snapshot while tools
        // keep drawing on bitmap; the copy is recycled after a successful write.
        final Bitmap copy = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        toolPanel.setShown(true);
        final String fileName = "main_" + this.currentId + ".png";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream fos = SlimBodyActivity.this.openFileOutput(fileName, MODE_PRIVATE);
                    copy.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    copy.recycle();
                } catch (Exception e) {
                    Log.d("My", "Error (save Bitmap): " + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void onBitmapUpdated(Bitmap bitmap, int oldId, int newId) {
        // A null bitmap means the step could not be loaded, so the cursor goes back to oldId and
        // the shown image stays the same.
        if (bitmap == null) {
            this.stepIndex = oldId;
        } else if ((newId > oldId && this.currentId < newId) || (newId < oldId && newId < this.currentId)) {
            this.bitmap.recycle();
            // The working bitmap must be mutable, so an immutable decode is copied and the decoded
            // one recycled.
            if (bitmap.isMutable()) {
                this.bitmap = bitmap;
            } else {
                this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
            }
            this.imageView.setImageBitmap(this.bitmap);
            this.stepIndex = newId;
            this.currentId = newId;
            this.imageView.refresh();
        }
    }

    public void trackEvent(String label) {
    }

    @Override
    public void onBackPressed() {
        PremiumDialogFragment premiumDialogFragment = DialogHelper.getPremiumDialog(this);
        // Back closes an open premium dialog first, and does nothing else while a tool is busy.
        if (premiumDialogFragment != null && premiumDialogFragment.isVisible()) {
            premiumDialogFragment.closeDialog();
        } else if (!this.busy) {
            // On the main screen back asks to discard; inside a tool it only closes the tool.
            if (this.topUtils.getVisibility() == View.VISIBLE) {
                confirmDiscard();
            } else if (this.toolPanel != null) {
                this.toolPanel.setShown(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!this.busy) {
            switch (v.getId()) {
                case R.id.mBack:
                    // busy was already checked above, so this branch always opens the discard
                    // dialog.
                    if (!this.busy) {
                        confirmDiscard();
                        return;
                    }
                    return;
                case R.id.mShare:
                    SaveHelper.onSave(this);
                    // In hair mode the colour tool's change is applied to the bitmap before the
                    // save task copies it out.
                    if (hairColorMode) {
                        if (this.toolPanel instanceof SkinColorTool) {
                            ((SkinColorTool) this.toolPanel).apply();
                        }
                    }
                    trackEvent("Photo saved");
                    SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    this.runSaveTask();
                    // Keeps a running count of saved photos in the app's shared preferences,
                    // starting from 0 when the key is absent.
                    editor.putInt("numberOfSavedPhoto", sharedPreferences.getInt("numberOfSavedPhoto", 0) + 1);
                    editor.apply();
                    return;
                case R.id.mUndoButton:
                    // Above step 1 the previous step file is loaded through
                    // ImageUtils.restoreStep, which reports back in onBitmapUpdated. Example:
                    // stepIndex 3 loads main_2.png with oldId 3 and newId 2.
                    if (this.stepIndex > 1) {
                        int index = this.stepIndex;
                        this.stepIndex--;
                        String fileName = "main_" + this.stepIndex + ".png";
                        ImageUtils.restoreStep(index, this.stepIndex, fileName, this, this);
                        this.redoButton.setEnabled(true);
                        trackEvent("Tool - Back");
                        return;
                    } else if (this.stepIndex == 1) {
                        this.redoButton.setEnabled(true);
                        this.undoButton.setEnabled(false);
                        this.stepIndex = 0;
                        this.currentId = 0;
                        this.bitmap.recycle();
                        this.bitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        this.imageView.setImageBitmap(this.bitmap);
                        trackEvent("Tool - Back");
                        this.imageView.refresh();
                        return;
                    } else {
                        return;
                    }
                case R.id.mRedoButton:
                    // Example: stepIndex 1 and lastId 2 load main_2.png; stepIndex becomes 2,
                    // which equals lastId, so redo is disabled.
                    if (this.stepIndex < this.lastId) {
                        int oldId = this.stepIndex;
                        this.stepIndex++;
                        this.undoButton.setEnabled(true);
                        if (this.stepIndex >= this.lastId) {
                            this.redoButton.setEnabled(false);
                        }
                        ImageUtils.restoreStep(oldId, this.stepIndex, "main_" + this.stepIndex + ".png", this, this);
                        trackEvent("Tool - Forward");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Shows the loading dialog, writes the working bitmap on a background thread, then opens the
     * share screen after an interstitial.
     */
    public class PhotoSaveTask extends BackgroundTask<Object, Object, Object> {
        public PhotoSaveTask() {
        }

        @Override
        public Object doInBackground(Object... objects) {
            SlimBodyActivity.this.prepareShareImage();
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            SlimBodyActivity.this.loadingDialog.dismiss();
            AdManager.showInterstitial(SlimBodyActivity.this,
                    new Runnable() {
                        @Override
                        public void run() {
                            // An empty or null path means the write failed, so an error toast is
                            // shown on the UI thread and no screen opens.
                            if (TextUtils.isEmpty(sharePath)) {
                                SlimBodyActivity.this.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SlimBodyActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                return;
                            }
                            Intent intent = new Intent(SlimBodyActivity.this, SaveAndShareActivity.class);
                            if (sharePath != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_CHOOSE", sharePath);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
        }

        @Override
        public void onPreExecute() {
            SlimBodyActivity.this.loadingDialog.show();
        }
    }

    /**
     * Menu positions map to tools in the order the items were added in onCreate: 0 Refine, 1
     * Enhance, 2 Height, 3 Waist, 4 Hips, 5 Skin Color.
     */
    public class ToolSelectListener implements ToolMenuAdapter.OnItemSelectListener {
        public ToolSelectListener() {
        }

        @Override
        public void onItemSelected(int index) {
            // busy stays true while a tool is open, which blocks the top buttons and back handling
            // in this class.
            busy = true;
            trackEvent("Tool - open");
            if (toolPanel != null) {
                // The previous panel is hidden before a new one replaces it; any index above 5
                // only hides it.
                toolPanel.setShown(false);
            }
            if (index != 0) {
                if (index != 1) {
                    if (index != 2) {
                        if (index != 3) {
                            if (index != 4) {
                                if (index != 5) {
                                    return;
                                }
                                toolPanel = new SkinColorTool(bitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                                return;
                            }
                            toolPanel = new HipsTool(bitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                            return;
                        }
                        toolPanel = new WaistTool(bitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                        return;
                    }
                    toolPanel = new HeightTool(bitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                    return;
                }
                toolPanel = new EnhanceTool(bitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
                return;
            }
            toolPanel = new RefineTool(bitmap, SlimBodyActivity.this, SlimBodyActivity.this.imageView);
        }
    }

    /**
     * Used after recreation: it clears numbered tool files, decodes the original off the main
     * thread, then loads the current step and builds the views on the main thread.
     */
    public class CleanupAndLoadRunnable implements Runnable {

        @Override
        public void run() {
            int i = 0;

            // Deletion goes up from tool_1 and stops at the first number with neither a .jpg nor a
            // .png file. Example: if tool_1 and tool_2 exist, the loop deletes both and ends at 3.
            while (true) {
                try {
                    i++;
                    // stop once no tool file with this number is left
                    if (!SlimBodyActivity.this.deleteFile("tool_" + i + ".jpg")
                            && !SlimBodyActivity.this.deleteFile("tool_" + i + ".png")) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SlimBodyActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SlimBodyActivity.this.finish();
                        }
                    });
                    return;
                }
            }
            try {
                FileInputStream originalStream = new FileInputStream(new File(SlimBodyActivity.this.getFilesDir(), "original.png"));
                final Bitmap original = BitmapFactory.decodeStream(originalStream);
                originalStream.close();
                SlimBodyActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        originalBitmap = original;
                        try {
                            // The step file is decoded on the main thread because it depends on
                            // currentId, which the main thread also changes.
                            FileInputStream stepStream = new FileInputStream(new File(SlimBodyActivity.this.getFilesDir(), "main_" + currentId + ".png"));
                            bitmap = BitmapFactory.decodeStream(stepStream);
                            stepStream.close();
                            // currentId 0 has no main_0 file, so it lands in this fallback or the
                            // catch below, and both restart from a copy of the original.
                            if (bitmap == null) {
                                bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                currentId = 0;
                                stepIndex = 0;
                            }
                            // A decoded step is immutable, and applyOverlay draws on bitmap.
                            if (!bitmap.isMutable()) {
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                        } catch (IOException e) {
                            bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            currentId = 0;
                            stepIndex = 0;
                            e.printStackTrace();
                        }
                        setupViews();
                    }
                });
            } catch (IOException e) {
                // Without the original nothing can be restored, so the screen closes.
                SlimBodyActivity.this.handler.post(SlimBodyActivity.this::finish);
            }
        }
    }

    /**
     * Used on a fresh start: decodes the photo from imagePath, limits and rotates it, makes
     * original and working copies, stores the original, and posts setupViews.
     */
    public class DecodePhotoRunnable implements Runnable {
        @Override
        public void run() {
            Bitmap tempBitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            try {
                int degrees = 0;
                // EXIF orientation to rotation degrees
                int exifOrientation = SlimBodyActivity.getOrientation(SlimBodyActivity.this);
                if (exifOrientation == 3) {
                    degrees = 180;
                } else if (exifOrientation == 6) {
                    degrees = 90;
                } else if (exifOrientation == 8) {
                    degrees = 270;
                }
                tempBitmap = BitmapFactory.decodeFile(SlimBodyActivity.this.imagePath, options);
                // A path that cannot be decoded ends the screen.
                if (tempBitmap == null) {
                    SlimBodyActivity.this.finish();
                    return;
                }
                int width = tempBitmap.getWidth();
                int height = tempBitmap.getHeight();
                int maxSize = Math.max(width, height);
                // downscale so the longer side is at most 1500 px
                if (maxSize > 1500) {
                    float ratio = 1500f / maxSize;
                    width = (int) (((float) width) * ratio);
                    height = (int) (((float) height) * ratio);
                    SlimBodyActivity.this.originalBitmap = Bitmap.createScaledBitmap(tempBitmap, width, height, true);
                    tempBitmap.recycle();
                } else {
                    SlimBodyActivity.this.originalBitmap = tempBitmap;
                }
                if (degrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) degrees);
                    // width and height are the scaled size, which createBitmap needs to take the
                    // whole bitmap before it rotates it.
                    tempBitmap = Bitmap.createBitmap(SlimBodyActivity.this.originalBitmap, 0, 0, width, height, matrix, true);
                    SlimBodyActivity.this.originalBitmap.recycle();
                    SlimBodyActivity.this.originalBitmap = tempBitmap;
                }
                if (SlimBodyActivity.this.originalBitmap == null) {
                    SlimBodyActivity.this.finish();
                    return;
                }
                // A scale or rotation can return an immutable bitmap, so the original is copied
                // into a mutable one.
                if (!SlimBodyActivity.this.originalBitmap.isMutable()) {
                    tempBitmap = SlimBodyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    SlimBodyActivity.this.originalBitmap.recycle();
                    SlimBodyActivity.this.originalBitmap = tempBitmap;
                }
                File inputFile = new File(SlimBodyActivity.this.imagePath);
                // A photo that sits in the app's external Pictures directory is deleted once it is
                // decoded, and only a successful delete is tracked as a camera capture.
                if (inputFile.getParentFile().equals(SlimBodyActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)) && inputFile.delete()) {
                    SlimBodyActivity.this.trackEvent("Camera - Tap");
                }
                // The working bitmap starts as a separate copy, so edits never touch the original.
                SlimBodyActivity.this.bitmap = SlimBodyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Writes the original to original.png in app-private storage, which
                            // CleanupAndLoadRunnable reads after recreation; onDestroy deletes it
                            // when the screen closes for good.
                            OutputStream fos = SlimBodyActivity.this.openFileOutput("original.png", MODE_PRIVATE);
                            SlimBodyActivity.this.originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                        } catch (Exception e) {
                            Log.d("My", "Error (save Original): " + e.getMessage());
                        }
                    }
                }).start();
                SlimBodyActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SlimBodyActivity.this.setupViews();
                    }
                });
            } catch (Throwable th) {
                // Any failure while decoding, scaling or rotating closes the screen.
                SlimBodyActivity.this.finish();
            }
        }
    }

    /**
     * Implemented by the tool classes; setShown(false) hides a panel and setShown(true) shows it
     * again after a step is saved.
     */
    public interface ToolPanel {
        void setShown(boolean shown);
    }

    public final void confirmDiscard() {
        // Only the positive choice acts: it shows an interstitial and then finishes the screen.
        ConfirmDialog.show(this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true, (dialog, which) -> AdManager.showInterstitial(SlimBodyActivity.this, ()-> {
                            finish();
                }));
    }

    public void clearTools() {
        menuAdapter.clear();
        // With toolPanel null, back presses no longer try to hide a panel.
        toolPanel = null;
    }
    /**
     * Returns the orientation code that onCreate read from the intent.
     */
    public static int getOrientation(SlimBodyActivity slimBodyActivity) {
        return slimBodyActivity.orientation;
    }
}
