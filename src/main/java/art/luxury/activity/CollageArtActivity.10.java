package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.fragment.app.FragmentActivity;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import collagekit.frame.layout.model.draw.piece.CollagePiece;
import collagekit.frame.layout.model.draw.piece.PieceLayout;
import collagekit.frame.layout.model.draw.style.CollageStyle;
import collagekit.frame.layout.model.draw.sticker.DecorateItem;
import luxury.art.blend.me.photo.maker.R;
import photokit.core.gallery.crop.FocusCropFragment;
import photokit.core.gallery.editor.PreviewHost;
import photokit.core.gesture.rotate.RotationDetector;
import photokit.core.util.FileUtils;
import photokit.core.util.LoadingDialog;

import java.io.File;
import java.util.List;

/**
 * Lint's NewApi check is off for the whole class, so calls above the minimum API level are not
 * flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements PreviewHost, View.OnClickListener {
    public Activity activity = this;

    public CollageView collageView;
    public ViewGroup container;
    public FocusCropFragment canvasView;
    public StrokeView canvasView2;
    public SeekBar opacitySeekBar, blurSeekBar;
    public SeekBar blurSeekBar2, cascadeNumberSeekBar, focalVerticalSeekBar;
    public CircleSizePaint circleSizePaint;
    /**
     * Only activeIndex2 starts at -1; selectedIndex starts at 0.
     */
    public int selectedIndex, activeIndex2 = -1;
    public LoadingDialog helper;
    public RelativeLayout bottomBar;
    public View overlayView;
    public LinearLayout eraserLayout, bottomBar3;
    public boolean dirty2 = false;
    public View bottomSeparator;

    public boolean busy = false;
    public boolean collagePending = false;
    public int defaultCount = 11;
    public float alphaFactor = 1.0f;

    public boolean exportPending = false;


    public NinePatchDrawable backgroundDrawable;

    public Bitmap resultBitmap = null;
    public Animation slideInAnimation, slideOutAnimation, backwardInAnimation;

    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();


    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    // On touch-up the item takes the current crop matrix. If there is none, the
                    // item is left as it is.
                    Matrix matrix = CollageArtActivity.this.getCropMatrix();
                    if (matrix != null) {
                        decorateItem.applyMatrix(matrix);
                    }
                }
            });
        }

        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public class SeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boolean isCascadeBlur2 = false;
            if (seekBar.getId() == R.id.seekbar_round) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView.setCornerRadiusOf(CollageArtActivity.this.collageView, (float) progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_padding) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView.rotatePieceOf(CollageArtActivity.this.collageView, CollageArtActivity.this.collageView.currentPage, progress, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_size) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView.applyMatrixTo(CollageArtActivity.this.collageView, CollageArtActivity.this.collageView.currentPage, CollageArtActivity.this.collageView.animMatrix, progress, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (CollageArtActivity.getStickerView(CollageArtActivity.this) != null) {
                    CollageArtActivity.getStickerView(CollageArtActivity.this).setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                if (CollageArtActivity.getStickerView(CollageArtActivity.this) != null) {
                    progress = (int) FileUtils.scaleProgress(progress);
                    CollageArtActivity.getStickerView(CollageArtActivity.this).setBlurSticker(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_cascade_number) {
                if (CollageArtActivity.this.collageView != null) {
                    // Adding 1 keeps spacing at least 1. Progress 0 gives 1.
                    CollageArtActivity.this.collageView.spacing = progress + 1;
                    CollageArtActivity.this.collageView.invalidate();
                }
            } else if (seekBar.getId() == R.id.seekbar_collage_border) {
                // A non-positive factor is reset to 1, so the border is not zeroed or flipped in
                // sign by it.
                if (CollageArtActivity.this.alphaFactor <= 0.0f) {
                    CollageArtActivity.this.alphaFactor = 1.0f;
                }
                // borderWidth is a static field on CollageStyle, so every collage drawn with it
                // changes. With factor 1, progress 11 gives 10 * 0.4 = 4 and progress 1 gives 0.
                CollageStyle.borderWidth = ((float) (progress - 1)) * CollageArtActivity.this.alphaFactor * 0.4f;
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.invalidate();
                }
            }
            // blur updates are throttled to one every 350 ms while dragging
            if ((seekBar.getId() == R.id.seekbar_collage_blur || seekBar.getId() == R.id.seekbar_collage_blur_cascade)
                    && System.currentTimeMillis() - CollageArtActivity.getLastClickTime(CollageArtActivity.this) > 350) {
                // The timestamp is updated before the sibling bar's setProgress below. That call
                // re-enters onProgressChanged, and it is then inside the 350 ms window, so the two
                // blur bars cannot keep updating each other.
                CollageArtActivity.setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());
                // Progress maps to a blur of progress / 4, clamped to 0..25. For example, 60 gives
                // 15 and 120 gives 25.
                float blur = ((float) progress) / 4.0f;
                float MAX_BLUR2 = 25.0f;
                if (blur > 25.0f) {
                    blur = MAX_BLUR2;
                }
                if (blur < 0.0f) {
                    blur = 0.0f;
                }
                isCascadeBlur2 = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                // Keeps both blur bars on the same position. The sibling bar is moved whether or
                // not this change came from the user.
                if (isCascadeBlur2) {
                    if (CollageArtActivity.this.blurSeekBar != null) {
                        CollageArtActivity.this.blurSeekBar.setProgress(progress);
                    }
                } else if (CollageArtActivity.this.blurSeekBar2 != null) {
                    CollageArtActivity.this.blurSeekBar2.setProgress(progress);
                }
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.setLayoutMode((int) blur, isCascadeBlur2);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Restarting the timer here means the first throttled blur update comes 350 ms into
            // the drag, not on the first touch.
            CollageArtActivity.setLastClickTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the blur is applied without the throttle, so the final position is never
            // dropped by the 350 ms window.
            if (seekBar.getId() == R.id.seekbar_collage_blur || seekBar.getId() == R.id.seekbar_collage_blur_cascade) {
                int progress = seekBar.getProgress();
                float blur = ((float) progress) / 4.0f;
                float MAX_BLUR2 = 25.0f;
                if (blur > 25.0f) {
                    blur = MAX_BLUR2;
                }
                if (blur < 0.0f) {
                    blur = 0.0f;
                }
                boolean isCascadeBlur2 = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                if (isCascadeBlur2) {
                    if (CollageArtActivity.this.blurSeekBar != null) {
                        CollageArtActivity.this.blurSeekBar.setProgress(progress);
                    }
                } else if (CollageArtActivity.this.blurSeekBar2 != null) {
                    CollageArtActivity.this.blurSeekBar2.setProgress(progress);
                }
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.setLayoutMode((int) blur, isCascadeBlur2);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_motion_blur_distance || seekBar.getId() == R.id.seekbar_sticker_motion_blur_angle) {
                if (CollageArtActivity.getStickerView(CollageArtActivity.this) != null) {
                    // Distance is progress / 10 and angle is progress * 0.45. For example, a
                    // distance of 50 gives 5.0 and an angle of 200 gives 90 degrees.
                    float distance = ((float) CollageArtActivity.getMotionBlurDistanceSeekBar(CollageArtActivity.this).getProgress()) / 10.0f;
                    CollageArtActivity.getStickerView(CollageArtActivity.this).setMotionBlur(distance, ((float) CollageArtActivity.getMotionBlurAngleSeekBar(CollageArtActivity.this).getProgress()) * 0.45f);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_focal_zoom_vertical || seekBar.getId() == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (CollageArtActivity.getStickerView(CollageArtActivity.this) != null) {
                    CollageArtActivity.getStickerView(CollageArtActivity.this).setFocalZoom(CollageArtActivity.getFocalVerticalSeekBar(CollageArtActivity.this).getProgress(), CollageArtActivity.getFocalHorizontalSeekBar(CollageArtActivity.this).getProgress());
                }
            }
        }
    }

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public String mimeType;

        public MediaScannerConnection connection;

        public void onScanCompleted(String path, Uri uri) {
            // The connection is released after the single file has been scanned, so each client
            // handles exactly one file.
            this.connection.disconnect();
        }

        public void onMediaScannerConnected() {
            this.connection.scanFile(this.filePath, this.mimeType);
        }

        public MediaScanClient(Context context, File file, String mime) {
            this.filePath = file.getAbsolutePath();
            // The connection is stored before connect() because the callbacks read it. The scan
            // starts only once the service is connected.
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }
    }

    public class CollageView extends View {
        public int animStep;

        public Bitmap[] bitmaps;
        public int animationTarget;
        public long lastFrameTime;
        public Matrix savedMatrix;
        public float scaleFactor;
        public int selectedCell;
        public List<PieceLayout> pages;
        public int currentPage;
        public float angle;
        public float dragOffsetY;
        public boolean isAnimating;
        public boolean isDirty;
        public boolean isLocked2;
        public Bitmap sourceBitmap;
        public CollagePiece selectedPiece;
        public Paint borderPaint;
        public Matrix animMatrix;
        public int cellCount;
        public int frameColor;
        public int cellPadding = 5;
        public int columnCount;
        public Rect invalidRect;

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling needs a selected cell. With selectedCell below 0, gestures are consumed
                // but change nothing.
                if (CollageView.this.selectedCell >= 0) {
                    CollageView.this.scaleFactor = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        // The detector reports a per-event factor. Clamping each event to 0.1..5
                        // limits a single jump, not the total scale.
                        CollageView.this.scaleFactor = Math.max(0.1f, Math.min(CollageView.this.scaleFactor, 5.0f));
                        CollageView.this.selectedPiece = CollageView.this.pages.get(CollageView.this.currentPage).pieces[CollageView.this.selectedCell];
                    } else {
                        CollageView.this.scaleFactor = Math.max(0.1f, Math.min(CollageView.this.scaleFactor, 5.0f));
                        CollageView.this.selectedPiece = CollageView.this.pages.get(CollageView.this.currentPage).pieces[CollageView.this.selectedCell];
                    }
                    // While busy, the piece scales without a pivot; otherwise it scales around its
                    // own rect center.
                    if (CollageArtActivity.this.busy) {
                        CollagePiece selectedPiece = CollageView.this.selectedPiece;
                        float factor = CollageView.this.scaleFactor;
                        selectedPiece.scale(factor, factor);
                    } else {
                        CollagePiece selectedPiece2 = CollageView.this.selectedPiece;
                        float factor2 = CollageView.this.scaleFactor;
                        selectedPiece2.scaleAround(factor2, factor2, selectedPiece2.rect.centerX(), CollageView.this.selectedPiece.rect.centerY());
                    }
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
                return true;
            }
        }

        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {

            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            public boolean onDoubleTap(MotionEvent e) {
                // Locking only blocks the transform; the lookup below still runs on a double tap.
                if (!CollageView.this.isLocked2) {
                    CollageView.applyTransformTo(CollageArtActivity.this.collageView, e.getX(), e.getY(), false);
                }
                CollageView view = CollageArtActivity.this.collageView;
                // A negative currentPage makes the double tap unhandled, so the detector can pass
                // it on.
                if (view.currentPage < 0) {
                    return false;
                }
                CollageView.lookupIndex(view, 1);
                return true;
            }

            public boolean onSingleTapUp(MotionEvent e) {
                if (!CollageView.this.isLocked2) {
                    CollageView.applyTransformTo(CollageArtActivity.this.collageView, e.getX(), e.getY(), true);
                }
                return true;
            }
        }

        public class AnimationRunnable implements Runnable {

            public void run() {
                int deltaTime;
                boolean reschedule = true;
                // Nanoseconds since the last frame are turned into milliseconds and then divided
                // by columnCount, which must not be zero. For example, 48 ms with columnCount 3
                // gives 16.
                deltaTime = (int) (((float) (System.nanoTime() - CollageView.this.lastFrameTime)) / 1000000.0f);
                deltaTime /= CollageView.this.columnCount;
                // Always advancing by at least 1 guarantees that animStep eventually reaches
                // animationTarget and the animation stops.
                if (deltaTime <= 0) {
                    deltaTime = 1;
                }
                // The first frame after a reset steps from 0 to 1 whatever time has passed.
                CollageView.this.animStep = CollageView.this.animStep == 0 ? CollageView.this.animStep + 1 : CollageView.this.animStep + deltaTime;
                CollageView.applyMatrixTo(CollageView.this, 0, CollageView.this.animMatrix, CollageView.this.computeOffset(CollageView.this.animStep), false);
                if (CollageView.this.animStep >= CollageView.this.animationTarget) {
                    CollageView.this.isAnimating = false;
                    reschedule = false;
                }
                if (reschedule) {
                    // frameColor is used as the delay in milliseconds before the next frame.
                    CollageView.this.postDelayed(this, (long) CollageView.this.frameColor);
                } else {
                    // When the animation ends, animMatrix goes back to the saved matrix so the
                    // piece keeps no animated offset.
                    CollageView.this.animMatrix.set(CollageView.this.savedMatrix);
                }
                // Only the bounds of the first piece on the current page are redrawn. invalidRect
                // is reused for every frame.
                CollageView.this.pages.get(CollageView.this.currentPage).pieces[0].outline.roundOut(CollageView.this.invalidRect);
                CollageView.this.invalidate(CollageView.this.invalidRect);
                // The time is stamped after drawing, so the next delta covers one frame-to-frame
                // interval.
                CollageView.this.lastFrameTime = System.nanoTime();
            }
        }

        public class RotationListener implements RotationDetector.Listener {

            @Override
            public void onRotate(RotationDetector detector) {
                if (CollageView.this.selectedCell >= 0) {
                    float rotAngle = detector.getAngle();
                    CollageView.this.selectedPiece = CollageView.this.pages.get(CollageView.this.currentPage).pieces[CollageView.this.selectedCell];
                    // The piece angle is normalized before comparing it against the right angles
                    // below.
                    float pieceAngle = CollageView.this.normalizeAngle(CollageView.this.selectedPiece.angle);
                    // a piece already on a right angle stays there for small rotations
                    if ((pieceAngle == 0.0f || pieceAngle == 90.0f || pieceAngle == 180.0f || pieceAngle == -180.0f || pieceAngle == -90.0f)
                            && Math.abs(CollageView.this.angle - rotAngle) < 4.0f) {
                        CollageView.this.isDirty = true;
                        return;
                    }
                    // snap to the nearest right angle within 4 degrees
                    if (Math.abs(pieceAngle - CollageView.this.angle + rotAngle) < 4.0f) {
                        rotAngle = CollageView.this.angle - pieceAngle;
                        CollageView.this.isDirty = true;
                    }
                    if (Math.abs(90.0f - (pieceAngle - CollageView.this.angle + rotAngle)) < 4.0f) {
                        rotAngle = CollageView.this.angle + 90.0f - pieceAngle;
                        CollageView.this.isDirty = true;
                    }
                    if (Math.abs(180.0f - (pieceAngle - CollageView.this.angle + rotAngle)) < 4.0f) {
                        rotAngle = CollageView.this.angle + 180.0f - pieceAngle;
                        CollageView.this.isDirty = true;
                    }
                    if (Math.abs(-180.0f - (pieceAngle - CollageView.this.angle + rotAngle)) < 4.0f) {
                        rotAngle = CollageView.this.angle - 0.024902344f - pieceAngle;
                        CollageView.this.isDirty = true;
                    }
                    if (Math.abs(-90.0f - (pieceAngle - CollageView.this.angle + rotAngle)) < 4.0f) {
                        rotAngle = CollageView.this.angle - 0.049804688f - pieceAngle;
                        CollageView.this.isDirty = true;
                    } else {
                        CollageView.this.isDirty = false;
                    }
                    // The piece turns by the difference between the previous and the current
                    // gesture angle. Storing the angle afterwards makes the next event relative to
                    // this one.
                    CollageView.this.selectedPiece.setRotation(CollageView.this.angle - rotAngle);
                    CollageView.this.angle = rotAngle;
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
            }
        }


    }


    public class CancelClickListener implements DialogInterface.OnClickListener {

        /**
         * Does nothing itself; the dialog still closes on a button click.
         */
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button (DialogInterface.BUTTON_POSITIVE, -1) toggles the flip;
            // negative, neutral and list-item clicks return without changes.
            if (which != -1) {
                return;
            }
            CollageArtActivity.this.toggleFlipped();
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {

        /**
         * This runs for any button, unlike ConfirmClickListener. selectedIndex is passed for both
         * the third and fourth arguments, and afterwards the reset button is deselected.
         */
        public void onClick(DialogInterface dialog, int which) {
            CollageView.setBackgroundRes(CollageArtActivity.this.collageView, CollageArtActivity.this.collageView.selectedCell, CollageArtActivity.this.selectedIndex, CollageArtActivity.this.selectedIndex);
            CollageArtActivity.getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

}
