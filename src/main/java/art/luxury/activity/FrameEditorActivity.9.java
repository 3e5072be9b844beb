package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import art.luxury.widgets.customview.CircleSizePaint;
import editor.core.sticker.view.StickerCallback;
import editor.core.sticker.view.StickerData;
import editor.core.sticker.view.StickerHelper;
import editor.core.sticker.view.StickerPanel;
import editor.core.sticker.view.StickerView;
import editor.core.tools.draw.DrawHelper;
import editor.core.tools.text.TextData;
import editor.core.tools.text.TextStickerView;
import editor.core.tools.text.TextTool;
import editor.core.util.FileUtils;
import f.c.a.d.d.e.d_2;
import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(13)
public class FrameEditorActivity extends c.m.a.c_2 implements StickerCallback {
    public Bitmap effectBitmap;
    public RelativeLayout editorLayout;
    public Matrix imageMatrix;
    public Matrix frameMatrix;
    public SeekBar opacitySeekBar;
    public Matrix maskMatrix;
    public StickerHelper stickerHelper;
    public EditorCanvasView canvasView;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public StickerPanel stickerPanel;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public ViewFlipper viewFlipper;
    public int activeToolIndex;
    public Bitmap maskBitmap;
    public CircleSizePaint activeBrushPaint;
    public Bitmap frameBitmap;
    public Bitmap sourceBitmap;
    public LinearLayout bottomLayout;
    public String defaultTitle = "Editor";
    public int defaultPadding = 4;
    public int defaultMargin = 5;
    public int defaultColumns = 3;
    public c.m.a.c_2 activityRef = this;
    public Context appContext = this;
    public int bitmapMode = 2;
    public Matrix tempMatrix = new Matrix();
    public Matrix drawMatrix = new Matrix();
    public int canvasHeight = 0;
    public int canvasWidth = 0;
    public int selectedIndex = -1;
    public boolean effectApplied = false;
    public boolean blurMode = false;

    /**
     * Draws the photo, an optional mask and frame, and the drag guides. It also renders the same
     * content, plus stickers, at export size.
     */
    public class EditorCanvasView extends View {
        public float availableHeight;
        public float maxScale;
        public float lastTouchX;
        public float lastTouchY;
        public float contentLeft;
        public float contentTop;
        public float contentHeight;
        public float contentWidth;
        public float contentScale;
        /**
         * This size is in dp and is converted to pixels at export time.
         */
        public int exportSize = 1280;
        public RectF mappedBounds = new RectF();
        public RectF bounds = new RectF();
        public int activePointerId = -1;
        /**
         * Flag 3 is ANTI_ALIAS_FLAG together with FILTER_BITMAP_FLAG.
         */
        public Paint imagePaint = new Paint(3);
        public Paint bitmapPaint = new Paint(3);
        public RectF layerBounds = new RectF();
        public Paint maskPaint = new Paint(3);
        public float[] centerBuffer = new float[2];
        public PointF centerPoint = new PointF();
        public Path mappedFirstGuide = new Path();
        public Path mappedSecondGuide = new Path();
        public boolean dragging = false;
        public RectF sourceBounds = new RectF();
        public float lastRotation = 0.0F;
        public float scaleLimit = 4.0F;
        public Paint guidePaint = new Paint();
        public int touchCount = 0;
        public int touchMode = 0;
        public float focusX = 0.0F;
        public float focusY = 0.0F;
        public Matrix savedMatrix = new Matrix();
        public Path firstGuidePath = new Path();
        public Path secondGuidePath = new Path();
        public float containerWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float imageWidth;
        public float imageHeight;
        public DrawHelper drawHelper;

        /**
         * Dragging pans the photo. Double tap keeps the default behaviour.
         */
        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            public GestureListener() {
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                // The scroll distances are previous minus current position, so they are negated to
                // make the photo follow the finger.
                FrameEditorActivity.this.imageMatrix.postTranslate(-distanceX, -distanceY);
                EditorCanvasView.this.updateBounds();
                EditorCanvasView.this.invalidate();
                return true;
            }
        }

        public EditorCanvasView(Context context) {
            super(context);
            // SRC_IN keeps only the photo pixels that land where the layer already holds opaque
            // mask pixels. The mask therefore has to be drawn into the layer before the photo.
            this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Width is captured once at construction. Later changes to canvasWidth do not reach
            // isTallerThanView.
            this.containerWidth = FrameEditorActivity.this.canvasWidth;
            this.resetImageBounds();
            this.fitImageToView();
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            this.gestureDetector = new GestureDetector(context, new GestureListener());
            this.imageWidth = FrameEditorActivity.this.sourceBitmap.getWidth();
            this.imageHeight = FrameEditorActivity.this.sourceBitmap.getHeight();
            this.drawHelper = new DrawHelper(drawCallback);
            this.sourceBounds.set(0.0F, 0.0F, this.imageWidth, this.imageHeight);
            // Dashes and gaps are 1/40 of the canvas width, and the stroke is a sixth of that. An
            // 800 px canvas gives 20 px dashes and a stroke of about 3.33. A width of 0 or less
            // falls back to 5 px dashes.
            float dashLength = FrameEditorActivity.this.canvasWidth / 40.0F;
            float defaultLength = 5.0F;
            if (dashLength <= 0.0F) {
                dashLength = 5.0F;
            }

            float strokeWidth = dashLength / 6.0F;
            float guideStroke = !(strokeWidth <= 0.0F) ? strokeWidth : defaultLength;
            this.guidePaint.setStrokeWidth(guideStroke);
            this.guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0F));
            this.guidePaint.setStyle(Paint.Style.STROKE);
            this.updateGuidePaths();
        }

        // Rotation of the matrix in whole degrees
        public float extractRotation(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // 57.2957… is 180/π, which turns atan2's radians into degrees. Rounding goes to the
            // nearest whole degree, so 44.6 reads as 45.
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
        }

        public final void updateBounds() {
            // mappedBounds is the photo's rect on screen, while bounds stays in bitmap pixels. The
            // decorate matrices are recomputed every time the image matrix moves.
            this.mappedBounds.set(0.0F, 0.0F, FrameEditorActivity.this.sourceBitmap.getWidth(), FrameEditorActivity.this.sourceBitmap.getHeight());
            FrameEditorActivity.this.imageMatrix.mapRect(this.mappedBounds);
            this.bounds.set(0.0F, 0.0F, FrameEditorActivity.this.sourceBitmap.getWidth(), FrameEditorActivity.this.sourceBitmap.getHeight());
            FrameEditorActivity activity = FrameEditorActivity.this;
            activity.updateDecorateMatrices(activity.getTransformMatrix());
        }

        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap currentBitmap = FrameEditorActivity.this.sourceBitmap;
            float width = this.imageWidth;
            if (right > width) {
                right = (int) width;
            }

            float height = this.imageHeight;
            if (bottom > height) {
                bottom = (int) height;
            }

            int cropWidth = right - left;
            // A crop with zero or negative width or height changes nothing.
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    // left and top are not clamped and must be 0 or more, because createBitmap
                    // rejects an origin outside the source. When the crop covers the whole
                    // immutable bitmap, createBitmap can return the source itself.
                    activity.sourceBitmap = Bitmap.createBitmap(currentBitmap, left, top, cropWidth, cropHeight);
                    // The crop replaces any earlier effect result. The block below reapplies the
                    // current effect to the cropped photo.
                    activity.effectBitmap = activity.sourceBitmap;

                    if (FrameEditorActivity.getEffectProcessor(activity) != null) {
                        FrameEditorActivity.getEffectProcessor(activity).setBitmap(activity.sourceBitmap);

                        if (FrameEditorActivity.getFrameParams(activity).j != 0 || FrameEditorActivity.getFrameParams(activity).i != 0) {
                            FrameEditorActivity.getEffectProcessor(activity).applyFrameParams(FrameEditorActivity.getFrameParams(activity));
                        }

                        FrameEditorActivity.getEffectProcessor(activity).applyEffect(FrameEditorActivity.getEffectIndex(activity), FrameEditorActivity.getFrameParams(activity));

                        // The adjustment level is only reapplied, and the preview only refreshed,
                        // when the level is above 0.
                        if (FrameEditorActivity.getAdjustLevel(activity) > 0) {
                            FrameEditorActivity.getEffectProcessor(activity).applyLevel(FrameEditorActivity.getEffectProcessor(activity).getSelectedAdjustment(), FrameEditorActivity.getAdjustLevel(activity));
                            FrameEditorActivity.getEffectProcessor(activity).refreshPreview();
                        }
                    }

                    activity.canvasView.imagePaint.setAlpha(FrameEditorActivity.getFrameAlpha(activity));
                    // The old bitmap is recycled only after the crop exists, and only when it is a
                    // different instance. Recycling a returned source would break the photo that
                    // is still in use.
                    if (currentBitmap != activity.sourceBitmap) {
                        currentBitmap.recycle();
                    }

                    // The stored size is refreshed so the next crop clamps against the new
                    // dimensions.
                    this.imageHeight = activity.sourceBitmap.getHeight();
                    this.imageWidth = activity.sourceBitmap.getWidth();
                    this.sourceBounds.set(0.0F, 0.0F, this.imageWidth, this.imageHeight);
                    this.resetImageBounds();
                    this.updateGuidePaths();
                    this.setScaleMatrix(0);
                }
            }
        }

        public final void drawContent(Canvas canvas) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            // -1 draws the photo alone. Any other value draws the photo clipped to the mask, with
            // the frame on top.
            if (activity.selectedIndex != -1) {
                layerBounds.set(0.0F, 0.0F, activity.canvasWidth, activity.canvasHeight);
                Bitmap mask = activity.maskBitmap;
                if (mask != null && !mask.isRecycled()) {
                    // 31 = Canvas.ALL_SAVE_FLAG; the photo is drawn clipped to the mask
                    int saveCount = canvas.saveLayer(layerBounds, null, 31);
                    // The mask goes in first because the SRC_IN photo draw that follows needs it
                    // as the destination. Swapping the two draws would leave the layer empty.
                    canvas.drawBitmap(activity.maskBitmap, activity.maskMatrix, maskPaint);
                    Bitmap source = activity.sourceBitmap;
                    if (source != null && !source.isRecycled()) {
                        Bitmap effect = activity.effectBitmap;
                        Bitmap photo;
                        // Modes 0 and 2 show the effect result when it is usable. Any other mode,
                        // or a missing or recycled effect, falls back to the source photo.
                        if (effect != null && !effect.isRecycled()
                                && (activity.bitmapMode == 0 || activity.bitmapMode == 2)) {
                            photo = activity.effectBitmap;
                        } else {
                            photo = activity.sourceBitmap;
                        }
                        canvas.drawBitmap(photo, activity.imageMatrix, bitmapPaint);
                    }
                    // Restoring composites the masked photo onto the canvas. The frame is drawn
                    // afterwards, so it always sits on top of the masked photo.
                    canvas.restoreToCount(saveCount);
                }

                Bitmap frame = activity.frameBitmap;
                if (frame != null && !frame.isRecycled()) {
                    canvas.drawBitmap(activity.frameBitmap, activity.frameMatrix, imagePaint);
                }
            } else {
                Bitmap source = activity.sourceBitmap;
                if (source != null && !source.isRecycled()) {
                    Bitmap effect = activity.effectBitmap;
                    Bitmap photo;
                    if (effect != null && !effect.isRecycled()
                            && (activity.bitmapMode == 0 || activity.bitmapMode == 2)) {
                        photo = activity.effectBitmap;
                    } else {
                        photo = activity.sourceBitmap;
                    }
                    canvas.drawBitmap(photo, activity.imageMatrix, imagePaint);
                }
            }

            // The guides exist in bitmap coordinates and are mapped through the image matrix, so
            // they move with the photo. They are drawn only while dragging.
            if (dragging) {
                firstGuidePath.transform(activity.imageMatrix, mappedFirstGuide);
                secondGuidePath.transform(activity.imageMatrix, mappedSecondGuide);
                canvas.drawPath(mappedFirstGuide, guidePaint);
                canvas.drawPath(mappedSecondGuide, guidePaint);
            }
        }

        // Scales the matrix to cover the content area and centres it there
        public void fitMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            // Taking the larger ratio makes the image cover the content area, and the overflow is
            // cropped. For example, content 1000×800 with a 500×500 image gives scale 2, a
            // 1000×1000 image and dy = contentTop − 100.
            float scale = Math.max(contentWidth / width, contentHeight / height);
            float dx = contentLeft + (contentWidth - width * scale) / 2.0F;
            float dy = contentTop + (contentHeight - height * scale) / 2.0F;
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, dy);
        }

        public void applyFilter(d_2 params) {
            FrameEditorActivity.setFrameParams(FrameEditorActivity.this, new d_2(params));
        }

        public boolean isTallerThanView(Bitmap bitmap) {
            // Returns true when the bitmap, scaled to containerWidth, fits inside availableHeight.
            // For example, a container 1080 wide and 1500 high with a 2000×2500 bitmap gives scale
            // 0.54 and a height of 1350, so the result is true.
            float scale = this.containerWidth / bitmap.getWidth();
            return this.availableHeight >= bitmap.getHeight() * scale;
        }

        public void restoreSavedMatrix() {
            FrameEditorActivity.this.imageMatrix.set(savedMatrix);
            updateBounds();
            invalidate();
        }

        public void transformBitmap(Matrix matrix) {
            Bitmap source = FrameEditorActivity.this.sourceBitmap;
            // Passing true filters the result when the matrix scales or rotates. The source bitmap
            // is left untouched here.
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), FrameEditorActivity.this.sourceBitmap.getHeight(), matrix, true);
            FrameEditorActivity.setTransformedBitmap(FrameEditorActivity.this, bitmap);
        }

        public final String saveToFile() {
            int targetPixels = FileUtils.dpToPx(FrameEditorActivity.this.appContext, (float) exportSize);
            FrameEditorActivity activity = FrameEditorActivity.this;
            float offsetX;
            float offsetY;
            float exportScale;
            Bitmap result;
            Canvas canvas;
            Matrix saveMatrix;

            if (activity.selectedIndex == -1) {
                float originalWidth = activity.sourceBitmap.getWidth();
                float originalHeight = activity.sourceBitmap.getHeight();
                float displayScale;

                if (isTallerThanView(activity.sourceBitmap)) {
                    displayScale = containerWidth / activity.sourceBitmap.getWidth();
                    offsetX = (int) ((activity.canvasWidth - contentWidth) / 2.0F);
                } else {
                    displayScale = availableHeight / activity.sourceBitmap.getHeight();
                    offsetX = activity.canvasWidth / 2.0F - activity.sourceBitmap.getWidth() * displayScale / 2.0F;
                }

                // The photo is centred vertically in the canvas height plus the vertical offset.
                offsetY = (activity.canvasHeight + FrameEditorActivity.getVerticalOffset(activity)) / 2.0F
                        - activity.sourceBitmap.getHeight() * displayScale / 2.0F;

                int scaledWidth = (int) (originalWidth * displayScale);
                int scaledHeight = (int) (originalHeight * displayScale);
                // The longer side of the on-screen rect becomes targetPixels. For example, a
                // 900×600 rect with targetPixels 2560 gives exportScale 2.844 and a 2560×1706
                // bitmap. If truncation yields 0, the on-screen size is used instead.
                exportScale = (float) targetPixels / Math.max(scaledHeight, scaledWidth);
                int finalWidth = (int) (scaledWidth * exportScale);
                int finalHeight = (int) (scaledHeight * exportScale);
                result = Bitmap.createBitmap(finalWidth > 0 ? finalWidth : scaledWidth, finalHeight > 0 ? finalHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                saveMatrix = new Matrix();
            } else {
                offsetX = this.contentLeft;
                offsetY = this.contentTop;
                float originalWidth = activity.frameBitmap.getWidth();
                float originalHeight = activity.frameBitmap.getHeight();
                float displayScale;

                if (isTallerThanView(activity.frameBitmap)) {
                    displayScale = Math.min(contentWidth / originalWidth, contentHeight / originalHeight);
                } else {
                    displayScale = contentScale;
                }

                int scaledWidth = (int) (originalWidth * displayScale);
                int scaledHeight = (int) (originalHeight * displayScale);
                exportScale = (float) targetPixels / Math.max(scaledHeight, scaledWidth);
                int finalWidth = (int) (scaledWidth * exportScale);
                int finalHeight = (int) (scaledHeight * exportScale);
                result = Bitmap.createBitmap(finalWidth > 0 ? finalWidth : scaledWidth, finalHeight > 0 ? finalHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                saveMatrix = new Matrix();
            }

            saveMatrix.reset();
            // Translating before scaling moves the on-screen content origin to 0,0 first. The
            // offset then stays in screen pixels. Reversing the two calls would scale the offset
            // as well and shift the export.
            saveMatrix.postTranslate(-offsetX, -offsetY);
            saveMatrix.postScale(exportScale, exportScale);
            canvas.setMatrix(saveMatrix);
            drawContent(canvas);
            // The save captures the page matrix. Each sticker then replaces the matrix with its
            // own, and the restore puts the page matrix back so the watermark is drawn in scaled
            // screen coordinates.
            canvas.save();
            for (int index = 0; index < activity.stickerContainer.getChildCount(); index++) {
                Matrix stickerMatrix = new Matrix();
                View child = activity.stickerContainer.getChildAt(index);

                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    StickerData stickerData = stickerView.getStickerData();
                    // The sticker's screen matrix is followed by the same offset and scale as the
                    // page, so stickers land where they appear on screen.
                    stickerMatrix.set(stickerData.getMatrix());
                    stickerMatrix.postTranslate(-offsetX, -offsetY);
                    stickerMatrix.postScale(exportScale, exportScale);
                    canvas.setMatrix(stickerMatrix);
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
                    }
                } else if (child instanceof TextStickerView) {
                    TextData textData = ((TextStickerView) child).getTextData();

                    // A text sticker with a default matrix is drawn with the identity matrix, plus
                    // the page offset and scale.
                    if (!textData.hasDefaultMatrix()) {
                        stickerMatrix.set(textData.getMatrix());
                    }

                    stickerMatrix.postTranslate(-offsetX, -offsetY);
                    stickerMatrix.postScale(exportScale, exportScale);
                    canvas.setMatrix(stickerMatrix);
                    // Text is laid out against the screen canvasWidth, so its wrapping matches
                    // what is shown on screen.
                    TextTool.drawText(canvas, textData, activity.canvasWidth);
                }
            }
            canvas.restore();

            if (FrameEditorActivity.getWaterMarkView(activity) != null
                    && !FrameEditorActivity.getWaterMarkView(activity).isHidden()) {
                canvas.drawText(FrameEditorActivity.getWaterMarkView(activity).getWaterMarkText(),
                        FrameEditorActivity.getWaterMarkView(activity).getWaterMarkPositionX(),
                        FrameEditorActivity.getWaterMarkView(activity).getWaterMarkPositionY(),
                        FrameEditorActivity.getWaterMarkView(activity).getWaterMarkTextPaint());
            }

            // Any alpha below 255 switches the output to PNG, which keeps transparency. JPEG would
            // drop it. PNG ignores the quality value.
            boolean hasTransparency = activity.canvasView.imagePaint.getAlpha() < 255
                    || activity.canvasView.maskPaint.getAlpha() < 255;

            String fileName = Environment.getExternalStorageDirectory().toString()
                    + getString(R.string.directory)
                    + String.valueOf(System.currentTimeMillis())
                    + (hasTransparency ? ".png" : ".jpg");

            File file = new File(fileName);
            // Creates the output folder if needed. The result of mkdirs is not checked.
            file.getParentFile().mkdirs();

            try {
                FileOutputStream output = new FileOutputStream(fileName);
                if (hasTransparency) {
                    result.compress(Bitmap.CompressFormat.PNG, 100, output);
                } else {
                    result.compress(Bitmap.CompressFormat.JPEG, 90, output);
                }
                output.flush();
                output.close();
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            // Only the path leaves this method. The rendered bitmap is released here.
            result.recycle();
            return fileName;
        }

        /**
         * Renders the same image as saveToFile, but without text stickers or the watermark. The
         * caller receives the bitmap and is responsible for recycling it.
         */
        public Bitmap renderBitmap() {
            int targetPixels = FileUtils.dpToPx(FrameEditorActivity.this.appContext, (float) exportSize);
            FrameEditorActivity activity = FrameEditorActivity.this;
            float offsetX;
            float offsetY;
            float exportScale;
            Bitmap result;
            Canvas canvas;
            Matrix matrix;

            if (activity.selectedIndex == -1) {
                float originalWidth = activity.sourceBitmap.getWidth();
                float originalHeight = activity.sourceBitmap.getHeight();
                float displayScale;

                if (isTallerThanView(activity.sourceBitmap)) {
                    displayScale = containerWidth / activity.sourceBitmap.getWidth();
                    offsetX = (int) ((activity.canvasWidth - contentWidth) / 2.0F);
                } else {
                    displayScale = availableHeight / activity.sourceBitmap.getHeight();
                    offsetX = activity.canvasWidth / 2.0F - activity.sourceBitmap.getWidth() * displayScale / 2.0F;
                }

                offsetY = (activity.canvasHeight + FrameEditorActivity.getVerticalOffset(activity)) / 2.0F
                        - activity.sourceBitmap.getHeight() * displayScale / 2.0F;

                int scaledWidth = (int) (originalWidth * displayScale);
                int scaledHeight = (int) (originalHeight * displayScale);
                exportScale = (float) targetPixels / Math.max(scaledHeight, scaledWidth);
                int finalWidth = (int) (scaledWidth * exportScale);
                int finalHeight = (int) (scaledHeight * exportScale);
                result = Bitmap.createBitmap(finalWidth > 0 ? finalWidth : scaledWidth, finalHeight > 0 ? finalHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                matrix = new Matrix();
            } else {
                offsetX = this.contentLeft;
                offsetY = this.contentTop;
                float originalWidth = activity.frameBitmap.getWidth();
                float originalHeight = activity.frameBitmap.getHeight();
                float displayScale;

                if (isTallerThanView(activity.frameBitmap)) {
                    displayScale = Math.min(contentWidth / originalWidth, contentHeight / originalHeight);
                } else {
                    displayScale = contentScale;
                }

                int scaledWidth = (int) (originalWidth * displayScale);
                int scaledHeight = (int) (originalHeight * displayScale);
                exportScale = (float) targetPixels / Math.max(scaledHeight, scaledWidth);
                int finalWidth = (int) (scaledWidth * exportScale);
                int finalHeight = (int) (scaledHeight * exportScale);
                result = Bitmap.createBitmap(finalWidth > 0 ? finalWidth : scaledWidth, finalHeight > 0 ? finalHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                matrix = new Matrix();
            }

            matrix.reset();
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postScale(exportScale, exportScale);
            canvas.setMatrix(matrix);
            drawContent(canvas);
            canvas.save();
            for (int index = 0; index < activity.stickerContainer.getChildCount(); index++) {
                Matrix stickerMatrix = new Matrix();
                View child = activity.stickerContainer.getChildAt(index);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    StickerData stickerData = stickerView.getStickerData();
                    stickerMatrix.set(stickerData.getMatrix());
                    stickerMatrix.postTranslate(-offsetX, -offsetY);
                    stickerMatrix.postScale(exportScale, exportScale);
                    canvas.setMatrix(stickerMatrix);
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
                    }
                }
            }
            canvas.restore();
            return result;
        }
    }
}
