package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import app.editor.ui.FrameSticker;
import app.editor.ui.ImageSticker;
import app.editor.ui.PreviewHost;
import app.fragment.FilterFragment2;
import app.fragment.PipFragment;
import app.fragment.ShapeRenderer;
import app.fragment.StickerFragment;
import app.gesture.detector.TouchDetector;
import luxury.art.blend.me.photo.maker.R;
import java.io.File;

@TargetApi(13)
public class FrameEditorActivity extends c.m.a.c_2 implements PreviewHost {
    public int bitmapMode = 2;
    public int selectedIndex = -1;
    public EditorCanvasView canvasView;
    public String imagePath;
    public Bitmap sourceBitmap;
    public Bitmap overlayBitmap;
    public Bitmap backgroundBitmap;
    public Matrix maskMatrix;
    public Matrix tempMatrix;
    public int activeTool;
    public String defaultTitle = "Editor";
    public c.m.a.c_2 activityRef = this;
    public Context appContext = this;
    public Matrix baseMatrix = new Matrix();
    public Button[] toolButtons;
    public int canvasHeight = 0;
    public int canvasWidth = 0;
    /**
     * Blurred copy of the source bitmap.
     */
    public Bitmap originalBitmap;
    public int defaultPadding = 4;
    public int defaultMargin = 5;
    public int defaultColumns = 3;
    public float cutoutSize;
    public ViewFlipper viewFlipper;
    public LinearLayout eraserModeButton;
    public ImageButton backButton;
    public SeekBar sizeSeekBar2;
    public boolean blurMode = false;
    public SeekBar opacitySeekBar;
    public Matrix imageMatrix;
    public TextView sizeCountText;
    public FrameSticker frameSticker;
    public StickerFragment stickerFragment;
    public FilterFragment2 blurFragment;
    public ShapeRenderer frameImageFragment;
    public PipFragment pipFragment;
    public FrameLayout pipContainer;
    public FrameLayout stickerContainer;
    public ImageSticker activeImageSticker;
    public CircleSizePaint brushSizePaint;
    public boolean alphaMode = false;
    public RelativeLayout editorLayout;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public Animation slideOutAnimation;
    public Animation slideInAnimation;

    /**
     * Canvas view that handles dragging and scaling of the edited image.
     */
    public class EditorCanvasView extends View {
        public int totalRotation = 0;
        public boolean dragging = false;
        public float defaultStrokeWidth = 4.0F;
        public float offsetX;
        public float offsetY;
        public Paint borderPaint = new Paint();
        public int blurRadius = 0;
        public float multiTouchX = 0.0F;
        public float multiTouchY = 0.0F;
        public PointF centerPoint = new PointF();
        public Path guidePathA = new Path();
        public Path guidePathB = new Path();
        public float imageWidth;
        public float imageHeight;
        public float containerWidth;
        public float containerHeight;
        public Matrix savedMatrix = new Matrix();
        public int activePointerId = -1;
        public float imageTranslateY;
        public float imageTranslateX;
        public float lastTouchX;
        public float lastTouchY;
        public boolean touchOutsideMask = true;
        public float imageScale;
        public int exportSize = 1280;
        public RectF maskRect = new RectF();
        public float containerWidth2;
        public float rotationDegrees = 0.0F;
        public float[] maskCenterBuffer = new float[2];
        public RectF imageBounds = new RectF();
        public float[] centerBuffer = new float[2];
        public RectF cropBounds = new RectF();
        public Path guideScreenA = new Path();
        public Path guideScreenB = new Path();
        public TouchDetector drawHelper;
        public Paint backgroundPaint = new Paint(3);
        public Paint bitmapPaint = new Paint(3);
        public float fitScale;
        public float availableHeight;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;

        /**
         * Fits the source bitmap and the mask into the available area and rebuilds the matrices.
         */
        public void fitImageToView() {

            if (sourceBitmap != null) {
                resetImageBounds();
                totalRotation = 0;
                containerWidth = canvasWidth;
                float ssw = (backgroundBitmap == null) ? sourceBitmap.getWidth() : backgroundBitmap.getWidth();
                float ssh = (backgroundBitmap == null) ? sourceBitmap.getHeight() : backgroundBitmap.getHeight();
                float sw = sourceBitmap.getWidth();
                float sh = sourceBitmap.getHeight();
                // The source is scaled to cover the background, as in a centre crop. For a
                // 1000x500 background and a 500x500 source, max(2, 1) = 2, so the source becomes
                // 1000x1000 and covers all of 1000x500.
                float maskScale = Math.max(ssw / sw, ssh / sh);
                // A non-zero result from getLastFrameIndex is used directly as a height in pixels.
                // Zero falls back to the header_height dimension.
                float headerHeight = (FrameEditorActivity.getLastFrameIndex(FrameEditorActivity.this) == 0) ? getResources()
                        .getDimension(R.dimen.header_height) : FrameEditorActivity.getLastFrameIndex(FrameEditorActivity.this);
                // A small canvasHeight can make this zero or negative, which then gives a zero or
                // negative fitScale below.
                availableHeight = canvasHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap)
                        - FrameEditorActivity.getBlurRadius(FrameEditorActivity.this)
                        - getResources().getDimension(R.dimen.header_height) - headerHeight;
                int w = (overlayBitmap == null) ? sourceBitmap.getWidth() : overlayBitmap.getWidth();
                int h = (overlayBitmap == null) ? sourceBitmap.getHeight() : overlayBitmap.getHeight();
                boolean isPortrait = (overlayBitmap == null) ? this.isTallerThanView(sourceBitmap) : this.isTallerThanView(overlayBitmap);
                if (isPortrait) {
                    fitScale = containerWidth / w;
                    // resetImageBounds above has just set containerWidth2 to canvasWidth, so this
                    // is always 0.
                    this.offsetX = (int) ((canvasWidth - containerWidth2) / 2.0F);
                } else {
                    fitScale = this.availableHeight / h;
                    // Here the height is fitted and the result is centred horizontally. With
                    // canvasWidth 1080, availableHeight 1500, w 600 and h 1000, fitScale is 1.5,
                    // the scaled width is 900 and offsetX is 540 - 450 = 90.
                    this.offsetX = (canvasWidth / 2.0F - w * fitScale / 2.0F);
                }
                // This centres on (canvasHeight + getBlurRadius) / 2, so the image sits half that
                // value lower than true centre. With 1920, 100 and a scaled height of 1500: 1010 -
                // 750 = 260.
                this.offsetY = (((canvasHeight + FrameEditorActivity.getBlurRadius(FrameEditorActivity.this)) / 2.0F) - h * fitScale / 2.0F);
                // With no selection, the image is fitted to its own size. Otherwise it is placed
                // to fill the background bitmap, and backgroundBitmap must then be non-null.
                if (selectedIndex == -1) {
                    if (imageMatrix == null)
                        imageMatrix = new Matrix();
                    imageMatrix.reset();
                    isPortrait = isTallerThanView(sourceBitmap);
                    if (isPortrait) {
                        imageScale = containerWidth / sourceBitmap.getWidth();
                        imageTranslateX = (int) ((canvasWidth - containerWidth2) / 2.0F);
                    } else {
                        imageScale = availableHeight / sourceBitmap.getHeight();
                        imageTranslateX = (canvasWidth / 2.0F - sourceBitmap.getWidth() * imageScale / 2.0F);
                    }
                    this.imageTranslateY = (((canvasHeight + FrameEditorActivity.getBlurRadius(FrameEditorActivity.this)) / 2.0F) - sourceBitmap.getHeight() * imageScale / 2.0F);
                    imageMatrix.postScale(imageScale, imageScale);
                    imageMatrix.postTranslate(imageTranslateX, imageTranslateY);
                } else {
                    if (imageMatrix == null)
                        imageMatrix = new Matrix();
                    imageScale = fitScale;
                    imageMatrix.reset();
                    imageMatrix.postScale(maskScale, maskScale);
                }
                // These offsets centre the oversized source over the background. With the numbers
                // above, dx = -(1000 - 1000) / 2 = 0 and dy = -(1000 - 500) / 2 = -250, so the
                // overflow is cut equally from top and bottom.
                float dx = -(sw * maskScale - ssw) / 2.0F;
                float dy = -(sh * maskScale - ssh) / 2.0F;
                // New Matrix objects are created on every call, so keep reading the fields rather
                // than holding an earlier instance.
                maskMatrix = new Matrix();
                maskMatrix.reset();
                maskMatrix.postScale(fitScale, fitScale);
                maskMatrix.postTranslate(this.offsetX, this.offsetY);
                tempMatrix = new Matrix();
                tempMatrix.reset();
                tempMatrix.postScale(fitScale, fitScale);
                if (selectedIndex != -1) {
                    imageMatrix.postScale(fitScale, fitScale);
                }
                tempMatrix.postTranslate(this.offsetX, this.offsetY);
                if (selectedIndex != -1) {
                    // This translate must come after both postScale calls so that the offsets are
                    // applied in screen pixels. The image matrix is then maskScale, then fitScale,
                    // then offset plus the crop shift.
                    imageMatrix.postTranslate(this.offsetX + dx, this.offsetY + dy);
                    // maskRect is the background bounds in screen coordinates. ACTION_DOWN uses it
                    // to decide whether a drag may start.
                    maskRect.set(0.0F, 0.0F, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                    tempMatrix.mapRect(maskRect);
                }
                updateDecorateMatrices(getTransformMatrix());
            }
        }

        /**
         * Rebuilds the vertical and horizontal center guide lines.
         */
        public final void updateGuidePaths() {
            guidePathA.reset();
            guidePathB.reset();
            // Both guide lines reach one fifth past each edge, in image coordinates. For
            // imageHeight 1000 the vertical line runs from -200 to 1200.
            guidePathA.moveTo(imageWidth / 2.0F, -imageHeight / 5.0F);
            guidePathA.lineTo(imageWidth / 2.0F, 6.0F * imageHeight / 5.0F);
            guidePathB.moveTo(-imageWidth / 5.0F, imageHeight / 2.0F);
            guidePathB.lineTo(6.0F * imageWidth / 5.0F, imageHeight / 2.0F);
        }

        public void saveImageMatrix() {
            savedMatrix.set(FrameEditorActivity.this.imageMatrix);
        }

        public PointF getCenterOfImage() {
            if (centerPoint == null)
                centerPoint = new PointF();
            if (centerBuffer == null)
                centerBuffer = new float[2];
            float halfHeight = imageHeight / 2.0F;
            centerBuffer[0] = imageWidth / 2.0F;
            centerBuffer[1] = halfHeight;
            // The buffer is mapped in place and centerPoint is reused, so the returned PointF is
            // overwritten by the next call.
            imageMatrix.mapPoints(centerBuffer);
            centerPoint.set(centerBuffer[0], centerBuffer[1]);
            return centerPoint;
        }

        public float[] getCenterOfMask() {
            maskCenterBuffer[0] = (float) backgroundBitmap.getWidth() / 2.0f;
            maskCenterBuffer[1] = (float) backgroundBitmap.getHeight() / 2.0f;
            // This returns the shared buffer, so callers must read it before calling again.
            tempMatrix.mapPoints(maskCenterBuffer);
            return maskCenterBuffer;
        }

        /**
         * Horizontal offset of the fitted image.
         *
         * @return x-coord
         */
        public float getOffsetX() {
            return this.offsetX;
        }

        /**
         * Vertical offset of the fitted image.
         *
         * @return y-coord
         */
        public float getOffsetY() {
            return this.offsetY;
        }

        /**
         * Recomputes the container size and the guide paths.
         */
        public void resetImageBounds() {
            containerWidth2 = canvasWidth;
            containerHeight = canvasHeight - cutoutSize;
            updateGuidePaths();
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event before the mode check, so scroll and pinch still
            // apply when this method returns early.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

            // In frame edit mode only the two-finger midpoint is recorded. drawHelper, dragging
            // and the decoration update are skipped.
            if (FrameEditorActivity.isFrameEditable(FrameEditorActivity.this) && FrameEditorActivity.isEditing(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    multiTouchX = (event.getX(0) + event.getX(1)) / 2.0F;
                    multiTouchY = (event.getY(0) + event.getY(1)) / 2.0F;
                }
                return true;
            }
            drawHelper.onTouchEvent(event);
            int action = event.getAction();
            // Returning false on ACTION_DOWN means this view gets no further events for that
            // gesture.
            if (selectedIndex == -1)
                return false;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    activePointerId = event.getPointerId(0);
                    // Dragging only starts from inside the mask
                    touchOutsideMask = (lastTouchX < maskRect.left || lastTouchX > maskRect.right || lastTouchY < maskRect.top || lastTouchY > maskRect.bottom);
                    break;


                case MotionEvent.ACTION_POINTER_UP:
                    rotationDegrees = 0.0F;
                    dragging = false;
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // If the lifted finger was the tracked one, tracking moves to pointer 1 or 0,
                    // so the drag keeps going without a jump.
                    if (event.getPointerId(pointerIndex) == activePointerId) {
                        int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;


                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    dragging = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // An early return here also skips the decoration update and the invalidate
                    // below.
                    if (touchOutsideMask) {
                        return false;
                    }
                    int index = event.findPointerIndex(activePointerId);
                    float x = event.getX(index);
                    float y = event.getY(index);
                    // Only the delta since the last event is applied, and lastTouchX and
                    // lastTouchY are updated after it, so moves add up.
                    FrameEditorActivity.this.imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    updateBounds();
                    lastTouchX = x;
                    lastTouchY = y;

                    invalidate();
                    break;
            }
            updateDecorateMatrices(getTransformMatrix());
            postInvalidate();
            return true;
        }

        public void setBlurBitmap(int radius) {
            if (radius < 0)
                radius = 0;
            // Negative radii become 0. The blurred copy is rebuilt only when the radius changes,
            // so the same radius twice does nothing.
            if (blurRadius != radius) {
                i.b.a.a.b_2 blurFactor = new i.b.a.a.b_2();
                blurFactor.a = sourceBitmap.getWidth();
                blurFactor.b = sourceBitmap.getHeight();
                blurFactor.c = radius;
                originalBitmap = i.b.a.a.a_2.a(appContext, sourceBitmap, blurFactor);
                blurRadius = radius;
                postInvalidate();
            }
        }

        public void setFensaZoBitmap(Bitmap bitmap) {
            // The old blurred copy is dropped. blurRadius is left as it was, so a later
            // setBlurBitmap with that same radius will not rebuild the copy.
            originalBitmap = null;
            sourceBitmap = bitmap;
            FrameEditorActivity.getImageEditor(FrameEditorActivity.this).setBitmap(sourceBitmap);
            // The sizes must be updated before setScaleMatrix(0), because getCenterOfImage and the
            // guide paths read them.
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setBrushesBitmap(Bitmap bitmap) {

            sourceBitmap = bitmap;
            FrameEditorActivity.getImageEditor(FrameEditorActivity.this).setBitmap(sourceBitmap);
            FrameEditorActivity.getImageEditor(FrameEditorActivity.this).refresh();
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap bitmap) {

            sourceBitmap = bitmap;
            FrameEditorActivity.getImageEditor(FrameEditorActivity.this).setBitmap(sourceBitmap);
            FrameEditorActivity.getImageEditor(FrameEditorActivity.this).refresh();
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * @param type 0 fit, 1 fit to mask, 2 rotate right, 3 rotate left, 4 flip horizontally, 5 flip vertically
         */
        public void setScaleMatrix(int type) {
            // This refreshes centerPoint from the current imageMatrix, which must already exist.
            getCenterOfImage();
            Matrix mat = new Matrix();
            if (type == 0) {
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    // The sticker rotation is undone with -totalRotation before fitImageToView
                    // sets totalRotation back to 0. Swapping these two steps loses the undo.
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).rotate(-totalRotation);
                }
                fitImageToView();
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).updatePosition();
            } else if (type == 1) {
                fitMatrix(imageMatrix, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            } else if (type == 3) {
                // The image turns one way and the sticker turns the opposite way by the same 90
                // degrees. totalRotation keeps the net turn for type 0.
                totalRotation -= 90;
                mat.postRotate(-90f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                transformBitmap(mat);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).rotate(90f);
                }
            } else if (type == 2) {
                totalRotation += 90;
                mat.postRotate(90f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                transformBitmap(mat);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).rotate(-90f);
                }
            } else if (type == 4) {
                // The flip mirrors about the bitmap centre. The sticker uses the same flip() for
                // both axes.
                mat.postScale(-1f, 1f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                transformBitmap(mat);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).flip();
                }
            } else if (type == 5) {
                mat.postScale(1f, -1f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                transformBitmap(mat);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).flip();
                }
            }
            updateDecorateMatrices(getTransformMatrix());
            postInvalidate();
        }

        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
            public PanGestureListener() {
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                // The distance is previous minus current, so it is negated to follow the finger.
                FrameEditorActivity.this.imageMatrix.postTranslate(-distanceX, -distanceY);
                updateBoundsFor(EditorCanvasView.this);
                invalidate();
                return true;
            }
        }

        public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleGestureListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                float[] arrayOfFloat;
                float max;
                if (FrameEditorActivity.isFrameEditable(FrameEditorActivity.this) && FrameEditorActivity.isEditing(FrameEditorActivity.this)) {
                    // In edit mode the scale is unclamped and pivots on the view pivot.
                    imageMatrix.postScale(scaleFactor, scaleFactor, getPivotX(EditorCanvasView.this),
                            getPivotY(EditorCanvasView.this));
                } else if (detector.isInProgress()) {
                    arrayOfFloat = getCenterOfMask();
                    // Each event's factor is clamped to the range 0.1 to 5 around the mask centre.
                    // This bounds one step, not the total zoom.
                    max = Math.max(0.1F, Math.min(scaleFactor, 5.0F));
                    imageMatrix.postScale(max, max, arrayOfFloat[0], arrayOfFloat[1]);
                } else {
                    arrayOfFloat = getCenterOfMask();
                    max = Math.max(0.1F, Math.min(scaleFactor, 5.0F));
                    imageMatrix.postScale(max, max, arrayOfFloat[0], arrayOfFloat[1]);
                }
                updateBoundsFor(EditorCanvasView.this);
                invalidate();
                return true;
            }
        }
    }

    /**
     * MEDIA SCAN CLIENT
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public MediaScannerConnection scanner;
        public String mimeType;

        public MediaScanClient(Context context, File file, String path) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The scan can only start once the connection is up.
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The connection is released after the one file has been scanned.
            this.scanner.disconnect();
        }
    }

    /**
     * DECORATE CHILD LISTENER
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(f.c.a.d.d.h.a_2 decorate) {
                    // On touch up the decoration receives the current transform matrix, so it
                    // matches the image after a move.
                    decorate.a(getTransformMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }


}
