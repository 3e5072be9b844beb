package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;

import common.photo.editor.support.action.ActionCallback;
import common.photo.editor.support.action.ActivityHelper;
import common.photo.editor.support.decor.item.DecorateItem;
import common.photo.editor.support.task.BaseTask;
import lib.collage.dialog.DialogHelper;
import app.fragment.StickerFragment;
import lib.collage.sticker.core.EraserView;
import lib.collage.sticker.core.ModelManager;
import lib.collage.sticker.core.PreviewHost;
import lib.collage.sticker.core.StickerView;
import lib.collage.text.state.ColorPickerHelper;
import lib.collage.util.FileUtils;
import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends c.m.a.c_2 implements PreviewHost, View.OnClickListener {
    /**
     * This is written to preferences in onPause.
     */
    public static boolean gridLocked = false;
    public ModelManager modelManager;
    public FrameLayout stickerContainer;
    public ArrayList<StrokeView> decorateViews = new ArrayList<>();
    public boolean dirty2 = false;
    public Paint paint = new Paint();
    public c.m.a.c_2 contextRef = this;
    public Context context = this;
    public int containerId = R.id.collage_text_view_fragment_container;

    // Save modes: 0 saves, 4 saves and closes, 1 shares, 3 opens the save and share screen.
    public class SaveImageTask extends BaseTask<Object, Object, Object> {
        public int saveMode = 0;
        public String savedPath = null;

        class OpenShareCallback implements ActionCallback {
            OpenShareCallback() {
            }

            @Override
            public void onAction() {
                Intent intent = new Intent(CollageArtActivity.this.context, SaveAndShareActivity.class);
                // Without a saved path the save-and-share screen is not opened.
                if (SaveImageTask.this.savedPath != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_CHOOSE", SaveImageTask.this.savedPath);
                    intent.putExtras(bundle);
                    // Request code 1543 marks this launch in the result callback.
                    CollageArtActivity.this.startActivityForResult(intent, 1543);
                }
            }
        }

        public SaveImageTask() {
        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // params[0] must be an Integer save mode. With null params the mode stays 0, which
                // is a plain save.
                this.saveMode = ((Integer) params[0]).intValue();
            }
            // This runs off the UI thread and reads collageView, selectedIndex and baseHeight as
            // they are at that moment.
            this.savedPath = CollageView.formatLabel(collageView, selectedIndex, baseHeight);
            return null;
        }

        @Override
        public void onPreExecute() {
            CollageArtActivity.getProgressView(CollageArtActivity.this).show();
        }

        @Override
        public void onPostExecute(Object result) {
            // The progress view is dismissed first, whatever the mode.
            CollageArtActivity.getProgressView(CollageArtActivity.this).dismiss();
            if (this.saveMode == 0 || this.saveMode == 4) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(CollageArtActivity.this.context, String.format(CollageArtActivity.this.getString(R.string.save_image_message), new Object[]{CollageArtActivity.this.getString(R.string.directory)}), Toast.LENGTH_LONG);
                // Gravity 17 is Gravity.CENTER, and the default offsets are halved.
                toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanClient(CollageArtActivity.this.getApplicationContext(), new File(this.savedPath));
                if (this.saveMode == 4) {
                    CollageArtActivity.this.finish();
                }
            } else if (this.saveMode == 1) {
                super.onPostExecute(result);
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(268435456);
                    intent.setType("image/jpeg");
                    // A share is started only when the save produced a path.
                    if (this.savedPath != null) {
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.savedPath)));
                        CollageArtActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast toast2 = Toast.makeText(CollageArtActivity.this.context, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
                    toast2.setGravity(17, toast2.getXOffset() / 2, toast2.getYOffset() / 2);
                    toast2.show();
                }
            } else if (this.saveMode == 3) {
                ActivityHelper.runAction(CollageArtActivity.this, new OpenShareCallback());
            }
            new MediaScanClient(CollageArtActivity.this.getApplicationContext(), new File(this.savedPath));
        }
    }

    public int eraserUndoCount;
    public int eraserRedoCount;
    public ColorPickerHelper colorPickerHelper;
    public ViewFlipper viewFlipper;
    public int selectedIndex;
    public CollageView collageView;
    public c.b.k.b_2 alertDialog;
    public StickerFragment adjustHelper;
    public ViewGroup contextMenu;
    public int baseHeight;
    public LinearLayout stickerEditOption;
    public SeekBar borderSeekBar;
    public TextView sizeCountText;
    public CircleSizePaint circleSizePaint;
    public LinearLayout eraserLayout;
    public LinearLayout bottomBar3;
    public LinearLayout colorPanel;
    public LinearLayout colorPanel2;
    public SeekBar opacitySeek;
    public EraserView editingView;
    public StickerView selectedSticker;
    public FrameLayout collageContainer;
    public RelativeLayout motionBlurLayout;
    public View filterButton;
    public LinearLayout blurLayout;
    public RelativeLayout bottomLayout;
    public View overlayView;
    public View bottomSeparator;
    public SeekBar brightnessSeek;
    public SeekBar sizeSeekBar;
    public SeekBar contrastSeek;
    public TextView titleText2;
    public SeekBar alphaSeekBar2;
    public ImageView previewImage;
    public SeekBar blurSeekBar3;
    public StrokeView canvasView2;
    public SeekBar focalVerticalSeekBar;
    public int activeIndex2 = -1;

    public class StrokeView extends View {
        public Bitmap buffer;
        public Canvas canvas;
        public Path circlePath;
        public float lastX;
        public float lastY;
        public Path path;
        public Paint paint;
        public Paint bitmapPaint;
        public int xLeft;

        public StrokeView(Context c) {
            super(c);
            // Flag 4 is Paint.DITHER_FLAG and applies when the buffer bitmap is blitted.
            this.bitmapPaint = new Paint(4);
            this.paint = new Paint();
            this.circlePath = new Path();
            this.path = new Path();
            this.paint.setAntiAlias(true);
            // -16776961 is 0xFF0000FF, opaque blue, used only for the cursor ring.
            this.paint.setColor(-16776961);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeJoin(Paint.Join.MITER);
            this.paint.setStrokeWidth(4.0f);
        }

        public final void commitPath() {
            // This closes the stroke at the last accepted point, burns it into the bitmap and
            // clears the live path and cursor ring. If the canvas is null because no size has been
            // assigned yet, the stroke is not kept.
            this.path.lineTo(this.lastX, this.lastY);
            this.circlePath.reset();
            if (this.canvas != null) {
                this.canvas.drawPath(this.path, CollageArtActivity.getPenPaint(CollageArtActivity.this));
            }
            this.path.reset();
        }

        public void touchDown(float x, float y) {
            moveStart(x, y);
            invalidate();
        }

        public void touchMove(float x, float y) {
            addQuadSegment(x, y);
            invalidate();
        }

        public void touchUp(float x, float y) {
            commitPath();
            invalidate();
        }

        public final void addQuadSegment(float x, float y) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            // Moves under 4 px on both axes are ignored, and lastX and lastY advance only once the
            // threshold is passed.
            if (dx >= 4.0f || dy >= 4.0f) {
                // The previous point is the control point and the midpoint is the end point, which
                // gives a smooth curve. For example, last (0,0) and new (10,0) give control (0,0)
                // and end (5,0).
                this.path.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
                this.lastX = x;
                this.lastY = y;
                this.circlePath.reset();
                // The ring has a 30 px radius and is drawn around the latest accepted point.
                this.circlePath.addCircle(this.lastX, this.lastY, 30.0f, Path.Direction.CW);
            }
        }

        public final void moveStart(float x, float y) {
            this.path.reset();
            this.path.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // This relies on onSizeChanged having created the buffer. The committed bitmap is
            // drawn first, then the live path, then the cursor ring on top.
            canvas.drawBitmap(this.buffer, 0.0f, 0.0f, this.bitmapPaint);
            canvas.drawPath(this.path, CollageArtActivity.getPenPaint(CollageArtActivity.this));
            canvas.drawPath(this.circlePath, this.paint);
        }

        @Override
        public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            // Every size change allocates a fresh empty bitmap, so strokes committed before a
            // resize do not carry over.
            this.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.buffer);
        }

        public int getxLeft() {
            return this.xLeft;
        }

        public void setxLeft(int xLeft) {
            this.xLeft = xLeft;
        }
    }

    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    // When a touch on a decoration ends, the item takes the crop matrix if one is
                    // available; with a null matrix the item is left as it is.
                    Matrix m = getCropMatrix();
                    if (m != null) {
                        decorateItem.applyMatrix(m);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CollageView.layoutPiecesOf(collageView, collageView.selectedCell, selectedIndex, selectedIndex);
            CollageArtActivity.getDeleteButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public void onEditStickerBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_focal_zoom_sticker_done:
                this.stickerEditOption.setVisibility(View.VISIBLE);
                this.bottomLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_motion_blur:
                this.stickerEditOption.setVisibility(View.GONE);
                this.motionBlurLayout.setVisibility(View.VISIBLE);
                // The slider holds ten times the distance, so 2.5 shows as 25, and a maximum of 50
                // covers distances up to 5.0.
                this.brightnessSeek.setProgress((int) (10.0f * this.selectedSticker.getMotionBlurDistance()));
                this.brightnessSeek.setMax(50);
                // The slider holds ten times the angle.
                this.contrastSeek.setProgress((int) (10.0f * this.selectedSticker.getMotionBlurAngle()));
                return;
            case R.id.btn_motion_blur_sticker_done:
                this.stickerEditOption.setVisibility(View.VISIBLE);
                this.motionBlurLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_blur:
                this.stickerEditOption.setVisibility(View.GONE);
                this.blurLayout.setVisibility(View.VISIBLE);
                this.alphaSeekBar2.setProgress(FileUtils.blurToProgress(this.selectedSticker.getBlurSticker()));
                return;
            case R.id.btn_blur_sticker_done:
                this.stickerEditOption.setVisibility(View.VISIBLE);
                this.blurLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_focal_zoom:
                this.stickerEditOption.setVisibility(View.GONE);
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.blurSeekBar3.setProgress(this.selectedSticker.getFocalZoomHorizontal());
                this.focalVerticalSeekBar.setProgress(this.selectedSticker.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_eraser:
                startEraser();
                return;
            case R.id.btn_eraser_undo:
                this.editingView.undo();
                return;
            case R.id.btn_eraser_redo:
                this.editingView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                hideStickerEditor(true);
                return;
            case R.id.btn_sticker_transparent:
                this.stickerEditOption.setVisibility(View.GONE);
                this.colorPanel2.setVisibility(View.VISIBLE);
                this.opacitySeek.setProgress(this.selectedSticker.getBitmapAlpha());
                return;
            case R.id.btn_transparent_sticker_done:
                this.stickerEditOption.setVisibility(View.VISIBLE);
                this.colorPanel2.setVisibility(View.GONE);
                return;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // gridLocked is static and therefore shared by all instances. It is persisted under
        // "is_grid_locked2", and commit() writes synchronously.
        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sharedPrefsEditor.putBoolean("is_grid_locked2", gridLocked);
        sharedPrefsEditor.commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These are created here if absent so the restore call below has an instance to use.
        if (this.colorPickerHelper == null) {
            this.colorPickerHelper = new ColorPickerHelper();
        }
        if (this.modelManager == null) {
            this.modelManager = new ModelManager();
        }
        // Views are wired only the first time, while stickerContainer is still null. Each
        // bringToFront puts that view above the ones raised before it, so this order sets the
        // stacking.
        if (this.stickerContainer == null) {
            this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
            this.stickerContainer.setOnHierarchyChangeListener(new DecorateViewHierarchyListener());
            findViewById(R.id.collage_footer_container).bringToFront();
            if (this.viewFlipper == null) {
                this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
            }
            if (this.viewFlipper != null) {
                this.viewFlipper.bringToFront();
            }
            View view = findViewById(R.id.collage_header);
            if (view != null) {
                view.bringToFront();
            }
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            if (this.contextMenu == null) {
                this.contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
            }
            if (this.contextMenu != null) {
                this.contextMenu.bringToFront();
            }
            this.bottomSeparator = findViewById(R.id.select_image_swap);
            if (this.bottomSeparator != null) {
                this.bottomSeparator.bringToFront();
                // The swap and filter buttons start invisible after restore.
                this.bottomSeparator.setVisibility(View.INVISIBLE);
            }
            this.filterButton = findViewById(R.id.select_image_filter);
            if (this.filterButton != null) {
                this.filterButton.bringToFront();
                this.filterButton.setVisibility(View.INVISIBLE);
            }
        }
        if (this.colorPickerHelper != null) {
            // The state is restored into stickerContainer, which must already be set by the block
            // above.
            this.colorPickerHelper.restoreState(this.contextRef, savedInstanceState, this.stickerContainer, this.containerId, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.colorPickerHelper != null) {
            this.colorPickerHelper.saveState(outState, this.stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    public void ensureShopFragment() {
        if (this.adjustHelper == null) {
            // The tag "ShopFragmentTab" must stay identical in both calls below. A new
            // StickerFragment is built from this activity's intent extras only when the first call
            // yields null.
            this.adjustHelper = (StickerFragment) o().a("ShopFragmentTab");
            if (this.adjustHelper == null) {
                this.adjustHelper = StickerFragment.newInstance(getIntent().getExtras(), true);
                o().a().a((int) R.id.fml_collage_sticker_shop_container, this.adjustHelper, "ShopFragmentTab").b();
            }
        }
    }

    public final void showDiscardDialog() {
        // Confirming finishes the activity through ActivityHelper.runAction.
        DialogHelper.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityHelper.runAction(CollageArtActivity.this, new ActionCallback() {
                    @Override
                    public void onAction() {
                        finish();
                    }
                });
            }
        });
    }

    public void resetCollage() {
        showToolMenu(10, -1);
        viewFlipper.setDisplayedChild(9);
        updateMenuSelection(-1);
    }

    // Keeps the first eraserUndoCount strokes and appends the current one.
    public final ArrayList<StrokeView> snapshotStrokes() {
        // Clamping keeps the copy loop inside the list. For example, with 5 strokes and
        // eraserUndoCount 3, the result is strokes 0 to 2 plus the current one, and the counter
        // becomes 4.
        if (eraserUndoCount > decorateViews.size()) {
            eraserUndoCount = decorateViews.size();
        }
        ArrayList<StrokeView> result = new ArrayList<>();
        for (int j = 0; j < eraserUndoCount; j++) {
            result.add(decorateViews.get(j));
        }
        result.add(result.size(), canvasView2);
        eraserUndoCount++;
        return result;
    }

    public void deleteCurrentImage() {
        // Deleting is refused while the first page holds exactly one image, so a page is never
        // left with none through this path.
        if (collageView.pages.get(0).images.length == 1) {
            Toast toast = Toast.makeText(this.context, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
            toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }
        c.b.k.b_2.a_2 dialog = new c.b.k.b_2.a_2(this.context);
        dialog.a(R.string.delete_image_message);

        dialog.a(true);
        // Only the positive button changes the collage; the negative one does nothing.
        dialog.b(getString(R.string.positive_dialog_button), new ResetClickListener());
        dialog.a(getString(R.string.negative_dialog_button), new CancelClickListener());
        this.alertDialog = dialog.a();
        this.alertDialog.show();
    }

    public final void addStroke() {
        // Each stroke gets its own StrokeView overlay added to collageContainer.
        canvasView2 = new StrokeView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The pen colour is taken from eraserRedoCount.
        paint.setColor(eraserRedoCount);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12.0f);
        // Alpha is the slider progress times getStrokeScale(), so progress 50 gives alpha 100.
        paint.setAlpha((int) (((float) sizeSeekBar.getProgress()) * getStrokeScale()));
        int alpha = (int) (((float) sizeSeekBar.getProgress()) * getStrokeScale());
        Log.e("pentouch", " int " + alpha);
        collageContainer.addView(canvasView2);
        decorateViews.add(canvasView2);
        // Setting the counter to the full size makes the next snapshot keep every stroke.
        eraserUndoCount = decorateViews.size();
    }

    public final void commitStroke() {
        canvasView2 = new StrokeView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(eraserRedoCount);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12.0f);
        paint.setAlpha((int) (((float) sizeSeekBar.getProgress()) * getStrokeScale()));
        int alpha = (int) (((float) sizeSeekBar.getProgress()) * getStrokeScale());
        Log.e("pentouch", " int " + alpha);
        collageContainer.addView(canvasView2);
        ArrayList<StrokeView> items = snapshotStrokes();
        // The stroke list is replaced by the snapshot, so strokes past the kept count are dropped
        // from it.
        decorateViews.clear();
        decorateViews.addAll(items);
    }

    public final float getStrokeScale() {
        return 2.0f;
    }

}
