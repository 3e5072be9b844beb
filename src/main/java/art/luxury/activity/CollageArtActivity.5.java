package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.core.adapter.LayoutAdapter;
import app.core.collage.editor.PreviewHost;
import app.core.common.BitmapHolder;
import app.core.common.InterstitialHelper;
import app.core.utils.FileUtils;
import app.core.utils.LoadingDialog;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import lib.photo.editor.base.image.cache.BitmapCache;
import lib.photo.editor.base.image.layout.CollageLayouts;
import lib.photo.editor.base.image.sticker.StickerData;
import lib.photo.editor.base.sponsor.SponsorConfig;
import lib.photo.editor.base.sponsor.SponsorLoader;
import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Hosts the collage editor: loads the chosen grid layout, its pattern and color lists, the sponsor
 * slot and the sticker and eraser controls, and releases the collage bitmaps on destroy.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends c.m.a.c_2 implements PreviewHost, View.OnClickListener {
    public LoadingDialog helper;
    public Bitmap[] bitmaps;
    public RecyclerView penRecycler;
    public float lastScaleX;
    public float bottomInset;
    public ViewFlipper viewFlipper;
    public LayoutAdapter adapter;
    public int baseWidth;
    public RecyclerView gridRecycler;
    public CollageView collageView;
    public LinearLayout colorContainer;
    public int colorIndex;
    public int currentPage;
    public ViewGroup rootView;
    public Button deleteButton;
    public Button centerButton;
    public int baseHeight;
    public Button moveButton;
    public Button gridLockButton;
    public FrameLayout stickerEditFrame;
    public FrameLayout eraserContainer;
    public LinearLayout stickerEditOption;
    public RelativeLayout bottomBar;
    public SeekBar opacitySeekBar;
    public SeekBar borderSeekBar;
    public TextView sizeCountText;
    public TextView titleText;
    public CircleSizePaint circleSizePaint;
    public ImageButton backEraserButton;
    public LinearLayout eraserLayout;
    public BitmapHolder bitmapHolder;
    public LinearLayout bottomBar3;
    public LinearLayout colorPanel;
    public RecyclerView colorRecycler;
    public ImageButton eraserCutButton;
    public ImageButton redrawCutButton;
    public SeekBar borderSeekBar2;
    public ImageButton blurModeButton;
    public SeekBar alphaSeekBar;
    public LinearLayout colorPanel2;
    public SeekBar roundSeekBar;
    public SeekBar opacitySeek;
    public SeekBar blurSeekBar;
    public SeekBar zoomSeekBar;
    public SeekBar blurSeekBar2;
    public SeekBar cascadeNumberSeekBar;
    public RelativeLayout motionBlurLayout;
    public LinearLayout blurLayout;
    public RelativeLayout bottomLayout2;
    public View overlayView;
    public SeekBar brightnessSeek;
    public Animation slideInAnimation;
    public SeekBar contrastSeek;
    public SeekBar alphaSeekBar2;
    public SeekBar blurSeekBar4;
    public SeekBar focalVerticalSeekBar;
    public ArrayList<StrokeView> decorateViews = new ArrayList<>();
    public Activity activity = this;
    public Context context = this;
    public boolean busy = false;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();
    public float alphaFactor = 1.0F;

    /**
     * Every child added to the watched container is cast to DecorateView, so adding any other view
     * type there throws a ClassCastException.
     */
    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                // When a touch on a sticker ends, the activity's crop matrix is copied into it; a
                // null matrix leaves the sticker's own matrix unchanged.
                public void onTouchUp(StickerData sticker) {
                    Matrix crop = CollageArtActivity.this.getCropMatrix();
                    if (crop != null) {
                        sticker.setCropMatrix(crop);
                    }
                }
            });
        }

        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Scans one file per instance: the constructor connects, the scan starts only in the connected
     * callback, and the connection is closed once the scan completes.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection connection;
        public String filePath;
        public String mimeType;

        public MediaScanClient(Context context, File file, String mime) {
            filePath = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Handles the pen toolbar. Ids not matched below are ignored.
     */
    public void onClickPent(View v) {
        int id = v.getId();
        if (id == R.id.btn_transparent_pen) {
            // Value 0 is View.VISIBLE. Showing the overlay hides the pen list, and a second tap
            // hides the overlay again.
            if (this.overlayView.getVisibility() != 0) {
                this.overlayView.setVisibility(0);
                this.penRecycler.setVisibility(View.GONE);
                return;
            } else {
                this.overlayView.setVisibility(View.GONE);
                return;
            }
        } else if (id != R.id.btn_pen_color) {
            if (id == R.id.btn_pen_left) {
                selectPrevPen();
                return;
            } else if (id == R.id.btn_pen_right) {
                selectNextPen();
                return;
            } else if (id == R.id.btn_ok_pent) {
                Log.e("pentouch", "dv btn_ok_pent");
                applyPenAction(10, R.id.button_mirror_pen);
                return;
            } else {
                return;
            }
        } else if (findViewById(R.id.list_color).getVisibility() == View.VISIBLE) {
            findViewById(R.id.list_color).setVisibility(View.GONE);
        } else {
            findViewById(R.id.list_color).setVisibility(View.VISIBLE);
            this.overlayView.setVisibility(View.GONE);
        }
    }


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Screen size in raw pixels, read before any layout exists.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        baseWidth = defaultDisplay.getWidth();
        baseHeight = defaultDisplay.getHeight();
        FileUtils.ensureDir(this.context);
        // Fixed dp sizes are turned into pixels; at density 2.0, 92dp becomes 184px and 140dp
        // becomes 280px. alphaFactor keeps the density itself.
        float density = getResources().getDisplayMetrics().density;
        lastScaleX = 92.0f * density;
        bottomInset = 140.0f * density;
        alphaFactor = density;
        Bundle extras = getIntent().getExtras();
        // Must run before initViews and every findViewById below, which return null until the
        // layout is inflated.
        setContentView(R.layout.activity_collage_art);
        initViews();
        FrameLayout sponsorView = (FrameLayout) findViewById(R.id.fml_collage_sponsor);
        SponsorLoader.load(this, sponsorView, 1, SponsorConfig.getInstance().getConfig(this));
        sponsorView.bringToFront();
        this.helper = new LoadingDialog(this);
        // The layout index is 1-based: a value of 1 picks CollageLayouts.grids[0]. A value of 0,
        // or one above the number of grids, throws ArrayIndexOutOfBoundsException.
        int layout_pos = readLayoutIndex(extras);
        TextView headerCaption = (TextView) findViewById(R.id.textView_header);
        this.roundSeekBar = (SeekBar) findViewById(R.id.seekbar_round);
        this.roundSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.roundSeekBar);
        this.alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_padding);
        this.alphaSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.alphaSeekBar);
        this.zoomSeekBar = (SeekBar) findViewById(R.id.seekbar_size);
        this.zoomSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.zoomSeekBar);
        this.blurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur);
        this.blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.blurSeekBar);
        this.borderSeekBar2 = (SeekBar) findViewById(R.id.seekbar_collage_border);
        this.borderSeekBar2.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.borderSeekBar2);
        this.blurSeekBar2 = (SeekBar) findViewById(R.id.seekbar_collage_blur_cascade);
        this.blurSeekBar2.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.blurSeekBar2);
        this.cascadeNumberSeekBar = (SeekBar) findViewById(R.id.seekbar_cascade_number);
        this.cascadeNumberSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.cascadeNumberSeekBar);
        this.gridRecycler = (RecyclerView) findViewById(R.id.recyclerView_grid);
        // Both fields hold resolved color ints from resources, not indexes, and are passed to the
        // layout adapter.
        this.colorIndex = getResources().getColor(R.color.main_bottom_menu_background);
        this.currentPage = getResources().getColor(R.color.red_main);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this.context);
        gridLayoutManager.j(0);
        this.gridRecycler.setLayoutManager(gridLayoutManager);
        int[] layouts = CollageLayouts.grids[layout_pos - 1];
        this.adapter = new LayoutAdapter(layouts, new LayoutAdapter.OnSelectListener() {
            // Picking a grid item switches the collage view to that page index.
            public void onSelect(int index) {
                CollageArtActivity.this.collageView.setPage(index);
            }
        }, this.colorIndex, this.currentPage, false, true);
        this.gridRecycler.setAdapter(this.adapter);
        this.gridRecycler.setItemAnimator(new c.t.c.c_2());
        this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
        this.viewFlipper.setDisplayedChild(9);
        RecyclerView patternRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(this.context);
        patternLayoutManager.j(LinearLayoutManager.HORIZONTAL);
        this.colorContainer = (LinearLayout) findViewById(R.id.color_container);
        patternRecycler.setLayoutManager(patternLayoutManager);
        // bitmapHolder is dereferenced on the next line, so it must be non-null once initPatterns
        // returns.
        initPatterns();
        patternRecycler.setAdapter(this.bitmapHolder.patternAdapter);
        patternRecycler.setItemAnimator(new c.t.c.c_2());
        this.colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this.context);
        colorLayoutManager.j(LinearLayoutManager.HORIZONTAL);
        this.colorRecycler.setLayoutManager(colorLayoutManager);
        // Hint animation: scroll the footer to its far end, then back. The delays let layout
        // measure the child first; before that its measured width is 0 and the first scroll would
        // not move.
        if (InterstitialHelper.shouldShowHint(this)) {
            final HorizontalScrollView footerScroller = (HorizontalScrollView) findViewById(R.id.collage_footer_scrollview);
            footerScroller.bringToFront();
            footerScroller.postDelayed(new Runnable() {
                public void run() {
                    // Scrolling by the full child width overshoots, and HorizontalScrollView
                    // clamps it to the last visible position.
                    footerScroller.scrollTo(footerScroller.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);
            footerScroller.postDelayed(new Runnable() {
                public void run() {
                    // 17 is View.FOCUS_LEFT, which returns the footer to its start.
                    footerScroller.fullScroll(17);
                }
            }, 1500);
        }
        LoadCollageTask task = new LoadCollageTask();
        task.setClickListener(this);
        // Both the intent extras and the saved state go to the loader. The saved bundle is null on
        // a fresh start, and the extras may also be null.
        task.startTask(new Bundle[]{extras, bundle});
        this.deleteButton = (Button) findViewById(R.id.button_collage_context_delete);
        Button swapButton = (Button) findViewById(R.id.button_collage_context_swap);
        Button swapLeftRightButton = (Button) findViewById(R.id.button_collage_cascade);
        Button swapUpDownButton = (Button) findViewById(R.id.button_collage_screen_mode);
        this.centerButton = (Button) findViewById(R.id.button_collage_context_center);
        Button fitButton = (Button) findViewById(R.id.button_collage_context_fit);
        Button cropButton = (Button) findViewById(R.id.button_collage_context_crop);
        Button rotateLeftButton = (Button) findViewById(R.id.button_collage_context_rotate_left);
        Button rotateRightButton = (Button) findViewById(R.id.button_collage_context_rotate_right);
        Button flipLeftRightButton = (Button) findViewById(R.id.button_collage_context_flip_horizontal);
        Button flipUpDownButton = (Button) findViewById(R.id.button_collage_context_flip_vertical);
        Button zoomInButton = (Button) findViewById(R.id.button_collage_context_zoom_in);
        Button zoomOutButton = (Button) findViewById(R.id.button_collage_context_zoom_out);
        this.moveButton = (Button) findViewById(R.id.button_collage_move);
        this.gridLockButton = (Button) findViewById(R.id.button_collage_grid_lock);
        bindContextButtons();
        stickerEditFrame = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        eraserContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        stickerEditOption = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        bottomBar = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        colorPanel2 = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        sizeCountText = (TextView) findViewById(R.id.tvSizeCount);
        titleText = (TextView) findViewById(R.id.tvHardnessCount);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        borderSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Starting values for the cut brush: 25 for size, 75 for hardness.
        opacitySeekBar.setProgress(25);
        borderSeekBar.setProgress(75);
        opacitySeek = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        alphaSeekBar2 = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        circleSizePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        circleSizePaint.setShow(false);
        backEraserButton = (ImageButton) findViewById(R.id.btnBackEraser);
        eraserLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        bottomBar3 = (LinearLayout) findViewById(R.id.layout_redraw);
        colorPanel = (LinearLayout) findViewById(R.id.layout_zoom);
        blurModeButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        eraserCutButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        // Eraser is the selected cut mode when the screen opens.
        eraserCutButton.setSelected(true);
        redrawCutButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
        bindEraserViews();
        bindStickerViews();
        opacitySeek = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        FileUtils.styleSeekBar(this, opacitySeek);
        opacitySeek.setOnSeekBarChangeListener(seekBarListener);
        motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        bottomLayout2 = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        brightnessSeek = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        brightnessSeek.setOnSeekBarChangeListener(seekBarListener);
        contrastSeek = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        contrastSeek.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar4 = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        blurSeekBar4.setOnSeekBarChangeListener(seekBarListener);
        focalVerticalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alphaSeekBar2 = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        alphaSeekBar2.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Everything below is released after super.onDestroy. Any bitmap recycled here must not be
     * drawn again, so no view may still hold it after this point.
     */
    public void onDestroy() {
        super.onDestroy();
        int index;
        if (this.bitmaps != null) {
            for (int i = 0; i < this.bitmaps.length; i++) {
                if (this.bitmaps[i] != null) {
                    this.bitmaps[i].recycle();
                }
            }
        }
        // Each non-null cell of every page is released in place; the pages and their cell arrays
        // are kept.
        int position = 0;
        if (this.collageView != null) {
            if (this.collageView.pages != null) {
                for (int page = 0; page < this.collageView.pages.size(); page++) {
                    for (int cell = 0; cell < collageView.pages.get(page).cells.length; cell++) {
                        if (collageView.pages.get(page).cells[cell] != null) {
                            collageView.pages.get(page).cells[cell].recycle();
                        }
                    }
                }
            }
            // Tile bitmaps are recycled only when they are not already recycled, and each slot is
            // then set to null so that later reads see null rather than a dead bitmap.
            if (collageView.tileBitmaps != null) {
                while (true) {
                    index = position;
                    if (index >= collageView.tileBitmaps.length) {
                        break;
                    }
                    if (collageView.tileBitmaps[index] != null) {
                        if (!(collageView.tileBitmaps[index] == null || collageView.tileBitmaps[index].isRecycled())) {
                            collageView.tileBitmaps[index].recycle();
                        }
                        collageView.tileBitmaps[index] = null;
                    }
                    position = index + 1;
                }
            }
        }
        // The holder's bitmap is recycled but stays referenced, so the holder must not be used to
        // draw after this.
        if (this.bitmapHolder != null) {
            Bitmap bitmap = bitmapHolder.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // The cache is cleared last, after the bitmaps above have been released.
        if (this.collageView != null) {
            CollageView collageView = this.collageView;
            BitmapCache cache = collageView.bitmapCache;
            if (cache != null) {
                cache.clear();
            }
        }
    }

}
