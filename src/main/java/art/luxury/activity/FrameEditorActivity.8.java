package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;

import c.m.a.n_2;
import app.sticker.adapter.ItemAdapter;
import app.fragment.EffectFragment;
import app.fragment.FilterFragment;
import app.fragment.FilterFragment2;
import editor.core.fragment.ShapeFragment;
import app.fragment.StickerFragment;
import editor.core.gesture.rotation.RotationGestureDetector;
import editor.core.tools.crop.CropFragment;
import editor.core.tools.layer.EraserView;
import editor.core.tools.layer.FrameSticker;
import editor.core.tools.layer.ImageSticker;
import editor.core.tools.layer.Material;
import editor.core.tools.layer.PreviewHost;
import editor.core.util.AppUtils;
import editor.core.util.FileUtils;
import editor.core.util.LoadingDialog;
import frame.kit.core.base.model.decor.DecorItem;
import frame.kit.core.base.model.layout.FrameParams;
import frame.kit.core.base.model.layout.picker.ImagePickerView;
import frame.kit.core.base.task.CustomAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class-level target API only silences lint for newer calls; it adds no runtime version check, so
 * guarded calls such as the one in SaveImageTask still need their own SDK_INT test.
 */
@TargetApi(13)
public class FrameEditorActivity extends c.m.a.c_2 implements PreviewHost {
    public LinearLayout btnRedrawCutCon;
    public LinearLayout btnBrushMode;
    public Bitmap originalBitmap;
    public ImageButton btnEraser;
    public ImageButton btnRedrawCut;
    public ImageButton btnBrush;
    public RelativeLayout rlMenu;
    public Matrix matrixImageView;
    public Matrix savedMatrix;
    public SeekBar opacitySeek;
    public Matrix touchMatrix;
    public EraserView eraserView;
    public EditorSurfaceView editorView;
    public SeekBar blurSeekBar;
    public FrameSticker frameSticker;
    public Button[] mainBottomButton;
    public ImagePickerView imagePickerView;
    public FrameLayout stickerEditLayer;
    public StickerFragment stickerFragment;
    public ImageSticker currentImageSticker;
    public i.a.a.a.a.a_2 adMoblib;
    public FilterFragment2 fullFilterFragment;
    public FilterFragment filterFragment;
    public ShapeFragment shapeFragment;
    public ItemAdapter backgroundItemAdapter;
    public ItemAdapter overlayItemAdapter;
    public EffectFragment effectFragment;
    public CropFragment motionFragment;
    public LoadingDialog loadingDialog;
    public FrameParams frameParams;
    public SeekBar brushSeekSize;
    public SeekBar brushSeekHardness;
    public int selectedPosition;
    public Bitmap backgroundBitmap;
    public Bitmap overlayBitmap;
    public RecyclerView frameOverlay;
    public ImageButton btnBack;
    public Bitmap sourceBitmap;
    public FrameLayout layerRoot;
    public LinearLayout btnEraserMode;
    /**
     * Action codes passed as the first parameter to SaveImageTask and compared in its
     * onPostExecute; each value must stay distinct.
     */
    public int saveAction = 4;
    public int shareInstagramAction = 5;
    public int shareAction = 3;
    public c.m.a.c_2 activityRef = this;
    public Context appContext = this;
    /**
     * Starts at 2, one of the modes that makes the effect and motion panels work on originalBitmap
     * while it is usable.
     */
    public int activeModeBitmap = 2;
    public Matrix baseMatrix = new Matrix();
    public int stateIndex = 0;
    public boolean isChanged = false;
    public List<Material> frameOverlays = new ArrayList<>();

    /**
     * Scans one saved file into the media store. It connects in the constructor, scans once
     * connected and disconnects after the scan completes, so each file needs its own instance.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String path;
        public MediaScannerConnection connection;

        public MediaScanClient(Context context, File file, String type) {
            path = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Every child added to the watched group is cast to DecorateView, so only DecorateView
     * children may be added there or the cast throws.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorItem item) {
                    // On touch-up, the item takes the current transform matrix, which keeps
                    // decorations aligned with the image after the user moves them.
                    item.applyMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    /**
     * The container is raised first so the panel shows above the other layers. An existing
     * fragment only gets its progress and bitmap refreshed and is not added again under the same
     * tag.
     */
    public final void showEffectFragment() {
        ((FrameLayout) findViewById(luxury.art.blend.me.photo.maker.R.id.motion_fragment_container)).bringToFront();
        this.effectFragment = (EffectFragment) o().a("effect_fragment");
        EffectFragment fragment = this.effectFragment;
        if (fragment == null) {
            this.effectFragment = EffectFragment.newInstance();
            this.effectFragment.setProgress(effectProgress);
            Bitmap bitmap = originalBitmap;
            EffectFragment target;
            Bitmap targetBitmap;
            // modes 0 and 2 work on the edited bitmap, the others on the source
            if (bitmap != null && !bitmap.isRecycled()) {
                int mode = activeModeBitmap;
                if (mode == 0 || mode == 2) {
                    target = this.effectFragment;
                    targetBitmap = originalBitmap;
                } else {
                    target = this.effectFragment;
                    targetBitmap = sourceBitmap;
                }
            } else {
                target = this.effectFragment;
                targetBitmap = sourceBitmap;
            }
            target.setBitmap(targetBitmap);
            // Extras are attached only when the fragment is first created; a reused fragment keeps
            // the ones it got then.
            this.effectFragment.m(getIntent().getExtras());
            n_2 transaction = o().a();
            transaction.a(luxury.art.blend.me.photo.maker.R.id.motion_fragment_container, this.effectFragment, "effect_fragment");
            transaction.b();
            return;
        }
        fragment.setProgress(effectProgress);
        Bitmap bitmap = originalBitmap;
        EffectFragment target;
        Bitmap targetBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            int mode = activeModeBitmap;
            if (mode == 0 || mode == 2) {
                target = this.effectFragment;
                targetBitmap = originalBitmap;
            } else {
                target = this.effectFragment;
                targetBitmap = sourceBitmap;
            }
        } else {
            target = this.effectFragment;
            targetBitmap = sourceBitmap;
        }
        target.setBitmap(targetBitmap);
    }

    /**
     * Runs its body only once; later calls keep the first fragment, which was built from
     * sourceBitmap.
     */
    public final void initFilterFragment() {
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance();
            filterFragment.setBitmap(sourceBitmap);
            filterFragment.setEmbedded(true);
            filterFragment.setHost(this);
            filterFragment.setPreviewListener(new FilterFragment.PreviewListener() {
                @Override
                public void onPreview(Bitmap bitmap) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.originalBitmap = bitmap;
                    activity.editorView.postInvalidate();
                }

                @Override
                public void onApply(Bitmap bitmap) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.originalBitmap = bitmap;
                    activity.editorView.postInvalidate();
                }
            });
        }
    }

    /**
     * Does nothing once fullFilterFragment is set, so the listener below is attached only on the
     * first call. A fragment found by tag is refreshed with the current sourceBitmap and
     * frameParams instead of being re-added.
     */
    public void showFullFilterFragment() {
        if (fullFilterFragment == null) {
            fullFilterFragment = (FilterFragment2) o().a("FULL_FRAGMENT");
            FilterFragment2 fragment = fullFilterFragment;
            if (fragment == null) {
                fullFilterFragment = new FilterFragment2();
                fullFilterFragment.m(getIntent().getExtras());
                fullFilterFragment.setBitmap(sourceBitmap);
                try {
                    n_2 transaction = o().a();
                    transaction.a(luxury.art.blend.me.photo.maker.R.id.pip_effect_fragment_container, fullFilterFragment, "FULL_FRAGMENT");
                    transaction.b();
                } catch (Exception ignored) {}
            } else {
                fragment.update(sourceBitmap, frameParams);
            }
            try {
                n_2 transaction = o().a();
                transaction.c(fullFilterFragment);
                transaction.b();
            } catch (Exception ignored) {}
            fullFilterFragment.setFilterListener(new FilterFragment2.FilterListener() {
                @Override
                public void onClosed() {
                    FrameEditorActivity.this.updateFilterLayer(false);
                    FrameEditorActivity.this.editorView.postInvalidate();
                }

                @Override
                public void onFilterSelected(int index) {
                    FrameEditorActivity.applyFilterAt(FrameEditorActivity.this, index);
                }

                @Override
                public void onFilterApplied(Bitmap bitmap, FrameParams params) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.originalBitmap = bitmap;
                    if (FrameEditorActivity.frameHelperOf(activity) != null) {
                        FrameEditorActivity.frameHelperOf(FrameEditorActivity.this).setPreviewMode(false);
                    }
                    FrameEditorActivity.this.editorView.applyFrameParams(params);
                    FrameEditorActivity.this.editorView.postInvalidate();
                    n_2 transaction = FrameEditorActivity.this.o().a();
                    transaction.c(FrameEditorActivity.fullFragmentOf(FrameEditorActivity.this));
                    transaction.b();
                    FrameEditorActivity.this.editorView.postInvalidate();
                }
            });
            // Posted to the UI thread so the container is raised after the queued transaction
            // work.
            runOnUiThread(() -> findViewById(luxury.art.blend.me.photo.maker.R.id.pip_effect_fragment_container)
                    .bringToFront());
        }
    }

    /**
     * Same pattern as showEffectFragment, using the "motion_fragment" tag and motionProgress.
     */
    public final void showMotionFragment() {
        ((FrameLayout) findViewById(luxury.art.blend.me.photo.maker.R.id.motion_fragment_container)).bringToFront();
        this.motionFragment = (CropFragment) o().a("motion_fragment");
        CropFragment fragment = this.motionFragment;
        if (fragment == null) {
            this.motionFragment = CropFragment.newInstance();
            this.motionFragment.setProgress(motionProgress);
            Bitmap bitmap = originalBitmap;
            CropFragment target;
            Bitmap targetBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                int mode = activeModeBitmap;
                if (mode == 0 || mode == 2) {
                    target = this.motionFragment;
                    targetBitmap = originalBitmap;
                } else {
                    target = this.motionFragment;
                    targetBitmap = sourceBitmap;
                }
            } else {
                target = this.motionFragment;
                targetBitmap = sourceBitmap;
            }
            target.setBitmap(targetBitmap);
            this.motionFragment.m(getIntent().getExtras());
            n_2 transaction = o().a();
            transaction.a(luxury.art.blend.me.photo.maker.R.id.motion_fragment_container, this.motionFragment, "motion_fragment");
            transaction.b();
            return;
        }
        fragment.setProgress(motionProgress);
        Bitmap bitmap = originalBitmap;
        CropFragment target;
        Bitmap targetBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            int mode = activeModeBitmap;
            if (mode == 0 || mode == 2) {
                target = this.motionFragment;
                targetBitmap = originalBitmap;
            } else {
                target = this.motionFragment;
                targetBitmap = sourceBitmap;
            }
        } else {
            target = this.motionFragment;
            targetBitmap = sourceBitmap;
        }
        target.setBitmap(targetBitmap);
    }

    /**
     * The three tool buttons act as a radio group: each click leaves exactly one selected. Their
     * selection state updates even when no eraserView exists yet, and only the mode change is
     * skipped then.
     */
    public final void initEraserModeButtons() {
        btnBack.setOnClickListener(view -> onBackPressed());
        btnEraserMode.setOnClickListener(view -> {
            EraserView eraser = eraserView;
            if (eraser != null) {
                eraser.setMode(2);
            }
            btnEraser.setSelected(true);
            btnRedrawCut.setSelected(false);
            btnBrush.setSelected(false);
        });
        btnRedrawCutCon.setOnClickListener(view -> {
            EraserView eraser = eraserView;
            if (eraser != null) {
                eraser.setMode(3);
            }
            btnEraser.setSelected(false);
            btnBrush.setSelected(false);
            btnRedrawCut.setSelected(true);
        });
        btnBrushMode.setOnClickListener(view -> {
            btnEraser.setSelected(false);
            btnBrush.setSelected(true);
            btnRedrawCut.setSelected(false);
            EraserView eraser = eraserView;
            if (eraser != null) {
                eraser.setMode(4);
            }
        });
    }

    public void initStickerShopFragment() {
        if (stickerFragment == null) {
            stickerFragment = (StickerFragment) o().a("ShopFragmentTab");
            if (stickerFragment == null) {
                stickerFragment = StickerFragment.newInstance(getIntent().getExtras(), false);
                n_2 transaction = o().a();
                transaction.a(luxury.art.blend.me.photo.maker.R.id.fml_sticker_shop_container, stickerFragment, "ShopFragmentTab");
                transaction.b();
            }
        }
    }

    public final void initSeekBars() {
        brushSeekSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (FrameEditorActivity.eraserViewOf(FrameEditorActivity.this) != null) {
                    EraserView eraser = FrameEditorActivity.eraserViewOf(FrameEditorActivity.this);
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    // eraser size ranges up to a fifth of the container width
                    eraser.setSizeEraser((int) activity.mapProgress(progress, 0.0F, FrameEditorActivity.layoutOf(activity).container.getWidth() / 5));
                    FrameEditorActivity.sizeTextOf(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setSize(progress);
                    // Size is stored under "sizeEraserSticker" and hardness under
                    // "hardnessEraser"; these keys must match wherever the saved values are read
                    // back.
                    AppUtils.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (FrameEditorActivity.eraserViewOf(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Hides the preview circle without checking for an eraser, so the circle helper
                // must exist whenever this bar can be touched.
                FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setShow(false);
            }
        });
        brushSeekHardness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (FrameEditorActivity.eraserViewOf(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.hardnessTextOf(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setHardness(progress);
                    AppUtils.putInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (FrameEditorActivity.eraserViewOf(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setShow(false);
            }
        });
        // Opacity and blur share one listener, which has to tell the two bars apart by the SeekBar
        // it receives.
        opacitySeek.setOnSeekBarChangeListener(seekBarChangeListener);
        blurSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            // Rendering runs off the UI thread; all view changes wait for onPostExecute.
            return FrameEditorActivity.this.editorView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FrameEditorActivity.loadingDialogOf(FrameEditorActivity.this).hideLoading();
            // The sticker layer is cleared and rebuilt, and the current item is reset, before the
            // blur bitmap is handed to the surface.
            FrameEditorActivity.this.stickerEditLayer.removeAllViews();
            if (!FrameEditorActivity.stickerListOf(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.restoreStickers(FrameEditorActivity.this);
            }
            FrameEditorActivity.setCurrentItem(FrameEditorActivity.this, null);
            FrameEditorActivity.this.editorView.setFensaZoBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.loadingDialogOf(FrameEditorActivity.this).showLoading();
        }
    }

    /**
     * Renders and saves the surface, then finishes according to the action code given as the first
     * parameter.
     */
    public class SaveImageTask extends CustomAsyncTask<Object, Object, Object> {
        public long startTime;
        public int action = 0;
        public String savedPath = null;

        public SaveImageTask() {}

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // The first parameter must be an Integer. With null params, action stays 0, which
                // matches no action code, so only the media scan runs.
                action = (Integer) params[0];
            }
            savedPath = EditorSurfaceView.saveImage(FrameEditorActivity.this.editorView);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // keep the progress indicator visible for at least a second
            if (System.currentTimeMillis() - startTime < 1000L) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The delayed work may run after finish(), which the save action calls right
                    // away, so it touches no views once the activity is finishing.
                    if (!FrameEditorActivity.this.isFinishing()) {
                        try {
                            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.pgb_frame_save)
                                    .setVisibility(8);
                            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.button_save_pip_image)
                                    .setVisibility(0);
                        } catch (Exception ignored) {}
                    }
                }, 1000L);
            } else {
                FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.pgb_frame_save)
                        .setVisibility(8);
                FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.button_save_pip_image)
                        .setVisibility(0);
            }
            int selectedAction = action;
            FrameEditorActivity activity = FrameEditorActivity.this;
            if (selectedAction == activity.saveAction) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(activity.appContext,
                        String.format(activity.getString(luxury.art.blend.me.photo.maker.R.string.save_image_message),
                        activity.getString(luxury.art.blend.me.photo.maker.R.string.directory)), 1);
                // Gravity 17 centers the toast; duration 1 is the long length.
                toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanClient(activity.getApplicationContext(), new File(savedPath), null);
                activity.finish();
            } else if (selectedAction == activity.shareInstagramAction) {
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/*");
                    // Flag 1 grants the receiving app read access to the shared content URI; from
                    // API 24 a file path cannot be shared directly.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(1);
                    }
                    intent.putExtra("android.intent.extra.STREAM", FileUtils.getShareUri(activity, new File(savedPath), false));
                    intent.putExtra("android.intent.extra.TEXT",
                            activity.getString(luxury.art.blend.me.photo.maker.R.string.hashtag_twitter)
                            + " ");
                    // Restricting the intent to one package makes startActivity throw when that
                    // app is absent. The catch then shows a message and falls back to the general
                    // share sheet.
                    intent.setPackage("com.instagram.android");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(activity.appContext,
                            activity.getString(luxury.art.blend.me.photo.maker.R.string.no_instagram_app_install), 1);
                    toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    activity.shareImage(savedPath);
                }
            } else if (selectedAction == activity.shareAction) {
                activity.shareImage(savedPath);
            }
            new MediaScanClient(activity.getApplicationContext(), new File(savedPath), null);
        }

        @Override
        public void onPreExecute() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.pgb_frame_save).setVisibility(0);
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.button_save_pip_image)
                    .setVisibility(8);
            startTime = System.currentTimeMillis();
        }
    }

    public class EditorSurfaceView extends View {
        public float startX;
        public float startY;
        public float endX;
        public float endY;
        public float scaleX;
        public float scaleY;
        public float offsetX;
        public float offsetY;
        public float currentScale;
        public float minScale;
        public float maxScale;
        public int maxBitmapSize = 1280;
        public RectF boundsRect = new RectF();
        public RectF imageRect = new RectF();
        public int selectedIndex = -1;
        public RectF drawRect = new RectF();
        /**
         * Flags 3 turn on anti-aliasing and bitmap filtering for smoother scaled drawing.
         */
        public Paint bitmapPaint = new Paint(3);
        public Paint framePaint = new Paint(3);
        public float[] touchPoint = new float[2];
        public RectF clipRect = new RectF();
        public boolean needsSetup = true;
        public Paint eraserPaint = new Paint(3);
        public float[] mappedPoint = new float[2];
        public PointF midPoint = new PointF();
        public Path eraserPath = new Path();
        public Path drawPath = new Path();
        public boolean snapped = false;
        public RectF frameRect = new RectF();
        public float previousRotation = 0.0F;
        /**
         * Snap tolerance in degrees, used by the rotation listener.
         */
        public float snapThreshold = 4.0F;
        public RotationGestureDetector.OnRotationGestureListener rotationListener = new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void onRotation(RotationGestureDetector detector) {
                float angle = detector.getAngle();
                float matrixAngle = EditorSurfaceView.this.getMatrixAngle(FrameEditorActivity.this.matrixImageView);
                // mark the rotation as snapped when it is close to a multiple of 90 degrees
                if (matrixAngle == 0.0F || matrixAngle == 90.0F || matrixAngle == 180.0F || matrixAngle == -180.0F || matrixAngle == -90.0F) {
                    // While the matrix sits exactly on a right angle, small moves are held back
                    // without updating previousRotation, so they add up. At 90 degrees with
                    // previousRotation 20, an angle of 22 is absorbed, but 25 rotates the matrix
                    // by -5 in a single step.
                    float diff = Math.abs(EditorSurfaceView.this.previousRotation - angle);
                    if (diff < EditorSurfaceView.this.snapThreshold) {
                        EditorSurfaceView.this.snapped = true;
                        return;
                    }
                }
                float diff = Math.abs(matrixAngle - EditorSurfaceView.this.previousRotation + angle);
                if (diff < EditorSurfaceView.this.snapThreshold) {
                    EditorSurfaceView.this.snapped = true;
                }
                float diff90 = Math.abs(90.0F - (matrixAngle - EditorSurfaceView.this.previousRotation + angle));
                if (diff90 < EditorSurfaceView.this.snapThreshold) {
                    EditorSurfaceView.this.snapped = true;
                }
                float diff180 = Math.abs(180.0F - (matrixAngle - EditorSurfaceView.this.previousRotation + angle));
                if (diff180 < EditorSurfaceView.this.snapThreshold) {
                    EditorSurfaceView.this.snapped = true;
                }
                float diffMinus180 = Math.abs(-180.0F - (matrixAngle - EditorSurfaceView.this.previousRotation + angle));
                if (diffMinus180 < EditorSurfaceView.this.snapThreshold) {
                    EditorSurfaceView.this.snapped = true;
                }
                float diffMinus90 = Math.abs(-90.0F - (matrixAngle - EditorSurfaceView.this.previousRotation + angle));
                if (diffMinus90 < EditorSurfaceView.this.snapThreshold) {
                    EditorSurfaceView.this.snapped = true;
                } else {
                    EditorSurfaceView.this.snapped = false;
                }
                PointF centerOfImage = EditorSurfaceView.this.getCenterOfImage();
                // Only the change since the last event is applied, pivoting on the image center.
                // previousRotation must be updated right after, or the same change would be
                // applied again on the next event.
                FrameEditorActivity.this.matrixImageView.postRotate(EditorSurfaceView.this.previousRotation - angle, centerOfImage.x, centerOfImage.y);
                EditorSurfaceView.this.previousRotation = angle;
                EditorSurfaceView.this.invalidate();
            }
        };
        public Paint linePaint = new Paint();
        public int viewWidth = 0;
        public int viewHeight = 0;
        public float translateX = 0.0F;
        public float translateY = 0.0F;
        public Matrix inverseMatrix = new Matrix();
        public Path clipPath = new Path();
        public Path maskPath = new Path();
        public float startDistance;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float lastTouchX;
        public float lastTouchY;
        public RotationGestureDetector rotationDetector;
    }
}
