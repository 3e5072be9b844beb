package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;

import app.core.collage.adapter.CollageAdapter;
import app.core.collage.model.ModelManager;
import app.core.collage.model.PreviewHost;
import app.core.editor.EditorHelper;
import app.core.sticker.view.StickerAdapter;
import app.core.util.FileUtils;
import app.core.util.LoadingDialog;
import lib.collage.engine.grid.layout.cell.CellTool;
import lib.collage.engine.grid.layout.draw.DrawConstants;
import lib.collage.engine.grid.layout.piece.Layer;
import lib.collage.engine.grid.layout.piece.LayerGroup;
import lib.collage.engine.grid.layout.piece.PieceGroup;
import lib.collage.engine.grid.layout.sticker.DecorateItem;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends c.m.a.c_2 implements PreviewHost, View.OnClickListener {
    // Static, so one setting is shared by every instance and used by all setBounds and translate
    // calls.
    public static boolean limitMovement = false;
    public LoadingDialog loadingDialog;
    public ModelManager modelManager;
    public Bitmap[] sourceBitmaps;
    public float widthRatio;
    public ViewFlipper viewFlipper;
    public int selectedIndex;
    public RecyclerView recyclerView;
    public CollageView collageView;
    public LinearLayout toolsLayout;
    public int layoutWidth;
    public int layoutHeight;
    public ViewGroup decorateViewGroup;
    public CollageAdapter collageAdapter;
    public int patternIndex;
    public StickerAdapter stickerAdapter;
    public SeekBar borderSeekBar;
    public RelativeLayout rootLayout;
    public TextView titleText;
    public NinePatchDrawable shadowDrawable;
    public CircleSizePaint circleSizePaint;
    public Button actionButton;
    public ImageButton backButton;
    public CellTool[] cellTools;
    public EditorHelper editorHelper;
    public LinearLayout bottomBar;
    public Button[] actionButtons;
    public SeekBar spaceSeekBar;
    public ImageButton menuButton;
    public SeekBar cornerSeekBar;
    public SeekBar sizeSeekBar;
    public FrameLayout collageContainer;
    public View toolbarView;
    public View contentView;
    public View footerView;
    public SeekBar alphaSeekBar;
    public Animation slideInAnimation;
    public TextView infoText;
    public Animation slideOutAnimation;
    public SeekBar blurSeekBar;
    public ImageView previewImage;
    public SeekBar shadowSeekBar;
    public OverlayView overlayView;
    // -1 means no position is selected.
    public int selectedPosition = -1;
    public boolean isEditing = false;
    public int defaultCount = 11;
    Activity activity = this;
    public c.m.a.c_2 hostActivity = this;
    public int itemCount = 14;
    private Bitmap resultBitmap = null;
    public Bitmap backgroundBitmap = null;
    private Context context = this;
    public boolean editMode = false;
    public float scaleFactor = 1.0F;
    public float zoomFactor = 1.0F;
    public boolean isSaved = false;
    public int textFragmentContainerId = luxury.art.blend.me.photo.maker.R.id.collage_text_view_fragment_container;

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int selected = view.selectedPiece;
            int index = activity.selectedIndex;
            // The selected index is passed for both index arguments, then the reset button is
            // deselected.
            CollageView.layoutPiecesOf(view, selected, index, index);
            CollageArtActivity.getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        // Closes the dialog without changing anything.
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    Matrix cropMatrix = CollageArtActivity.this.getCropMatrix();
                    if (cropMatrix != null) {
                        // When a decoration is released, the current crop matrix is applied to it;
                        // with no crop matrix the item is left as it is.
                        decorateItem.applyMatrix(cropMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public class CollageView extends View {
        public Bitmap frameBitmap;
        public RectF frameRect;
        public float lastTouchX;
        public float lastLayerX;
        public float lastTouchY;
        public float lastLayerY;
        public Bitmap[] pieceBitmaps;
        public int offsetX;
        public int offsetY;
        public boolean isLoaded;
        public Bitmap backgroundBitmap;
        public int previousSelected;
        public float[] centerPoint;
        // Drawing is skipped until the view reaches state 5.
        public int state = 5;
        public float minScale = 0.1F;
        public RectF topMaskRect = new RectF();
        public int spacing;
        public int cornerRadius;
        public int shadowRadius;
        public int blurLevel;
        public int backgroundMode;
        public RectF backgroundRect;
        public Rect backgroundSrcRect;
        public Paint selectionPaint;
        public RectF bottomMaskRect;
        public int nestedCount;
        public float nestedWidth;
        public float nestedHeight;
        public RectF[] nestedRects;
        public int currentLayout;
        public RectF collageRect;
        public float pinchDistance;
        public Matrix screenMatrix;
        public boolean isRotating;
        public boolean isButtonPressed;
        public RectF leftMaskRect;
        public Paint circleStrokePaint;
        public ArrayList<LayerGroup> layerGroups;
        public int activePointerId;
        public Matrix arrowMatrix;
        public boolean snapped;
        public float layoutSpace;
        public Paint bitmapPaint;
        public Paint backgroundPaint;
        public Paint circleFillPaint;
        public Paint colorPaint;
        public float handleRadius;
        public RectF rightMaskRect;
        public int selectedPiece;
        public List<PieceGroup> pieceGroups;
        public Matrix viewMatrix;
        public float startAngle;
        public float[] matrixValues;
        public float widthRatio;
        public float heightRatio;
        public PointF scaleStartPoint;
        public int viewWidth;
        public int viewHeight;
        public Paint borderPaint;
        public RectF boundsRect;
        public c.i.m.c_2 gestureDetector;
        public ScaleGestureDetector scaleGestureDetector;
        public Bitmap arrowBitmap;

        public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                CollageView view = CollageView.this;
                if (!view.isButtonPressed) {
                    // Double tap and single tap up pass false and true as the last argument; both
                    // are skipped while a piece button is held.
                    CollageView.applyTransformTo(CollageArtActivity.this.collageView, event.getX(), event.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                // A double tap returns false when no layout is active; lookupIndex is only reached
                // with a valid layout.
                if (current.currentLayout < 0) {
                    return false;
                }
                CollageView.lookupIndex(current, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                CollageView view = CollageView.this;
                if (!view.isButtonPressed) {
                    CollageView.applyTransformTo(CollageArtActivity.this.collageView, event.getX(), event.getY(), true);
                }
                return true;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (state == 5) {
                int width = getWidth();
                int height = getHeight();
                float widthF = width;
                // Both nested sizes are a quarter of the collage size, and both derive from the
                // view width: heightRatio is multiplied by the width, not the height.
                this.nestedWidth = widthRatio * widthF / 4.0F;
                nestedHeight = heightRatio * widthF / 4.0F;
                canvas.save();
                if (this.backgroundMode == 2) {
                    float nestedW = this.nestedWidth;
                    int count = this.nestedCount;
                    // Each nested rectangle is inset by (i + 1) steps on every side. For example a
                    // 200 px nested width with 3 rectangles gives a 50 px step, so insets of 50,
                    // 100 and 150.
                    float stepX = nestedW / (count + 1);
                    float stepY = nestedHeight / (count + 1);
                    int next;
                    for (int index = 0; index < this.nestedCount; index = next) {
                        next = index + 1;
                        RectF rect = nestedRects[index];
                        int left = this.offsetX;
                        float step = next;
                        float insetX = step * stepX;
                        int top = this.offsetY;
                        float insetY = step * stepY;
                        rect.set(left + insetX, top + insetY, left + widthRatio * widthF - insetX, top + heightRatio * widthF - insetY);
                    }
                }
                RectF rect = collageRect;
                int left = this.offsetX;
                int top = this.offsetY;
                // The collage rectangle takes its height from heightRatio times the view width
                // too, so the whole layout scales with width only.
                rect.set(left, top, left + widthRatio * widthF, top + heightRatio * widthF);
                canvas.drawPaint(backgroundPaint);
                if (this.backgroundMode == 0) {
                    canvas.drawRect(collageRect, colorPaint);
                }
                Bitmap background = backgroundBitmap;
                // A recycled background bitmap is skipped rather than drawn.
                if (background != null && !background.isRecycled()) {
                    int mode = this.backgroundMode;
                    // Modes 1 and 2 stretch the background bitmap over the collage; mode 2 then
                    // draws it again into each nested rectangle, the innermost last and so on top.
                    // Mode 0 uses a plain color instead.
                    if (mode == 1 || mode == 2) {
                        backgroundRect.set(collageRect);
                        canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, backgroundRect, bitmapPaint);
                        if (this.backgroundMode == 2) {
                            for (int index = 0; index < this.nestedCount; index++) {
                                canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, nestedRects[index], bitmapPaint);
                            }
                        }
                    }
                }
                if (!CollageArtActivity.this.editMode) {
                    // Outside edit mode the zoom and pan matrix applies to the pieces, selection
                    // and frame drawn after this point.
                    canvas.setMatrix(viewMatrix);
                }
                int saveLayer;
                if (!CollageArtActivity.this.editMode) {
                    float margin = DrawConstants.margin;
                    // 31 saves all layer state
                    saveLayer = canvas.saveLayer(-margin, 0.0F, margin + widthF, height, null, 31);
                } else {
                    saveLayer = 0;
                }
                for (int index = 0; index < this.pieceGroups.get(currentLayout).pieces.length; index++) {
                    boolean selected = index == this.pieceGroups.get(currentLayout).getSelectedIndex();
                    if (CollageArtActivity.this.editMode) {
                        this.pieceGroups.get(currentLayout).pieces[index].drawInEditMode(canvas, width, height, index == selectedPiece, snapped);
                    } else {
                        // The last argument is true only when the layout has exactly one piece.
                        this.pieceGroups.get(currentLayout).pieces[index].draw(canvas, width, height, saveLayer, selected, false, this.pieceGroups.get(currentLayout).pieces.length == 1);
                    }
                }
                int layerIndex;
                if (!CollageArtActivity.this.editMode && selectedPiece >= 0) {
                    List<PieceGroup> groups = this.pieceGroups;
                    layerIndex = 0;
                    if (groups.get(0).pieces.length > 1) {
                        canvas.drawRect(this.pieceGroups.get(currentLayout).pieces[selectedPiece].bounds, selectionPaint);
                    }
                } else {
                    layerIndex = 0;
                }
                Bitmap frame = frameBitmap;
                if (frame != null && !frame.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, null, frameRect, bitmapPaint);
                }
                // This restore pops the save made at the start of drawing, so the masks below are
                // drawn without any piece transform.
                if (CollageArtActivity.this.editMode) {
                    // Mask everything outside the collage area
                    canvas.restore();
                    topMaskRect.set(0.0F, 0.0F, canvas.getWidth(), collageRect.top);
                    leftMaskRect.set(0.0F, collageRect.top, collageRect.left, collageRect.bottom);
                    rightMaskRect.set(collageRect.right, collageRect.top, canvas.getWidth(), collageRect.bottom);
                    bottomMaskRect.set(0.0F, collageRect.bottom, canvas.getWidth(), canvas.getHeight());
                    canvas.drawRect(topMaskRect, backgroundPaint);
                    canvas.drawRect(leftMaskRect, backgroundPaint);
                    canvas.drawRect(rightMaskRect, backgroundPaint);
                    canvas.drawRect(bottomMaskRect, backgroundPaint);
                } else {
                    float maskLeft;
                    float maskTop;
                    // offsetX 0 means the collage spans the full width and is offset vertically,
                    // so the bands above and below are masked; offsetY 0 masks the bands left and
                    // right. The screen matrix is used so the masks ignore zoom.
                    if (this.offsetX == 0) {
                        canvas.restore();
                        canvas.setMatrix(screenMatrix);
                        canvas.drawRect(0.0F, 0.0F, viewWidth, this.offsetY, backgroundPaint);
                        maskLeft = this.offsetX;
                        maskTop = this.offsetY + widthF * heightRatio;
                        canvas.drawRect(maskLeft, maskTop, viewWidth, viewHeight, backgroundPaint);
                    } else {
                        int currentOffsetY = this.offsetY;
                        canvas.restore();
                        if (currentOffsetY == 0) {
                            canvas.setMatrix(screenMatrix);
                            canvas.drawRect(0.0F, 0.0F, this.offsetX, viewHeight, backgroundPaint);
                            maskLeft = this.offsetX + widthF * widthRatio;
                            maskTop = this.offsetY;
                            canvas.drawRect(maskLeft, maskTop, viewWidth, viewHeight, backgroundPaint);
                        }
                    }
                }
                if (!CollageArtActivity.this.editMode) {
                    ArrayList<LayerGroup> groups = layerGroups;
                    if (groups != null && groups.get(currentLayout).showHandles) {
                        canvas.setMatrix(viewMatrix);
                        // Handles are positioned in collage coordinates, so the zoom matrix and
                        // the collage offset are both applied first.
                        canvas.translate(this.offsetX, this.offsetY);
                        ArrayList<Layer> layers = layerGroups.get(currentLayout).layers;
                        if (layers != null && !layers.isEmpty()) {
                            for (; layerIndex < layers.size(); layerIndex++) {
                                if (!layers.get(layerIndex).locked) {
                                    // -1 is opaque white as an ARGB int; only the selected layer's
                                    // handle gets the highlight color.
                                    circleFillPaint.setColor(-1);
                                    if (layerGroups.get(currentLayout).selectedLayer == layerIndex) {
                                        circleFillPaint.setColor(ContextCompat.getColor(CollageArtActivity.this.context,
                                                luxury.art.blend.me.photo.maker.R.color.collage_double_arrow_selected));
                                    }
                                    canvas.drawCircle(layers.get(layerIndex).center.x, layers.get(layerIndex).center.y, handleRadius, circleFillPaint);
                                    canvas.drawCircle(layers.get(layerIndex).center.x, layers.get(layerIndex).center.y, handleRadius, circleStrokePaint);
                                    arrowMatrix.reset();
                                    // Subtracting half the bitmap size centres the arrow on the
                                    // handle before it is rotated about that same point.
                                    arrowMatrix.postTranslate(layers.get(layerIndex).center.x - arrowBitmap.getWidth() / 2,
                                            layers.get(layerIndex).center.y - arrowBitmap.getHeight() / 2);
                                    // 57.29577951308232 converts radians to degrees
                                    arrowMatrix.postRotate(-(float) (Math.atan(1.0F / layers.get(layerIndex).slope) * 57.29577951308232),
                                            layers.get(layerIndex).center.x, layers.get(layerIndex).center.y);
                                    canvas.drawBitmap(arrowBitmap, arrowMatrix, circleFillPaint);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both gesture detectors see every event before the switch, so taps and pinches are
            // detected even when a case returns early.
            scaleGestureDetector.onTouchEvent(event);
            gestureDetector.a(event);
            CollageArtActivity activity = CollageArtActivity.this;
            if (activity.editMode) {
                // In edit mode stickers receive the same events as the pieces.
                CollageArtActivity.getStickerAdapter(activity).onTouchEvent(event);
            }
            int action = event.getAction();
            int index = 0;
            // The low byte holds the action code: 0 down, 1 up, 2 move, 3 cancel, 6 secondary
            // pointer up.
            switch (action & 0xff) {
                case 0: {
                    previousSelected = selectedPiece;
                    float x = event.getX();
                    float y = event.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    snapped = false;
                    activePointerId = event.getPointerId(0);
                    if (CollageArtActivity.this.editMode && selectedPiece >= 0) {
                        scaleStartPoint.set(x, y);
                        this.centerPoint = pieceGroups.get(currentLayout).pieces[selectedPiece].getCenter();
                        float[] center = this.centerPoint;
                        // Without a centre the start angle keeps its previous value.
                        if (center != null) {
                            startAngle = -FileUtils.computeAngle(x, y, center[0], center[1]);
                        }
                        isRotating = pieceGroups.get(currentLayout).pieces[selectedPiece].isOnRotateHandle(x, y);
                        isButtonPressed = pieceGroups.get(currentLayout).pieces[selectedPiece].isOnButton(x, y);
                    } else {
                        applyTransform(x, y, false);
                    }
                    if (!CollageArtActivity.this.editMode) {
                        ArrayList<LayerGroup> groups = layerGroups;
                        if (groups != null && !groups.isEmpty() && layerGroups.get(currentLayout).showHandles) {
                            viewMatrix.getValues(matrixValues);
                            float[] values = matrixValues;
                            float scale = values[0];
                            float translateX = values[2];
                            float translateY = values[5];
                            int left = this.offsetX;
                            lastLayerX = x - left;
                            int top = this.offsetY;
                            lastLayerY = y - top;
                            // Maps the touch back through the view matrix (scale at [0],
                            // translation at [2] and [5]) and then removes the collage offset. For
                            // example scale 2, translateX 100, x 300 and offsetX 20 give (300 -
                            // 100) / 2 - 20 = 80.
                            float localX = (x - translateX) / scale - left;
                            float localY = (y - translateY) / scale - top;
                            layerGroups.get(currentLayout).selectedLayer = -1;
                            for (; index < layerGroups.get(currentLayout).layers.size(); index++) {
                                Layer layer = layerGroups.get(currentLayout).layers.get(index);
                                // Dividing by scale keeps the hit radius at twice the handle
                                // radius on screen whatever the zoom. The loop does not stop at
                                // the first hit, so the last matching unlocked layer wins.
                                if (layer.contains(localX, localY, handleRadius * 2.0F / scale) && !layer.locked) {
                                    layerGroups.get(currentLayout).selectedLayer = index;
                                }
                            }
                            if (layerGroups.get(currentLayout).selectedLayer >= 0) {
                                onHandleSelected();
                            }
                            // Down is consumed here whenever handles are shown, even if no handle
                            // was hit, so the crop matrix step at the end of this method is
                            // skipped for this event.
                            return true;
                        }
                    }
                    break;
                }
                case 1: {
                    if (!CollageArtActivity.this.editMode) {
                        ArrayList<LayerGroup> groups = layerGroups;
                        // Release commits a handle drag: layers are updated, every piece is
                        // refitted to its cell and the layer selection is cleared.
                        if (groups != null && !groups.isEmpty() && layerGroups.get(currentLayout).showHandles && layerGroups.get(currentLayout).selectedLayer >= 0) {
                            layerGroups.get(currentLayout).update();
                            for (int pieceIndex = 0; pieceIndex < pieceGroups.get(currentLayout).pieces.length; pieceIndex++) {
                                pieceGroups.get(currentLayout).pieces[pieceIndex].setBounds(pieceGroups.get(currentLayout).pieces[pieceIndex].cellRect, CollageArtActivity.limitMovement);
                                updateLayerScale(currentLayout, layoutSpace, true);
                            }
                            layerGroups.get(currentLayout).selectedLayer = -1;
                        }
                    }
                    snapped = false;
                    activePointerId = -1;
                    // The piece button fires on release only; cancel clears the flag without
                    // firing it.
                    if (isButtonPressed) {
                        CollageArtActivity.this.onPieceButtonTapped();
                    }
                    isRotating = false;
                    isButtonPressed = false;
                    invalidate();
                    break;
                }
                case 2: {
                    // While a piece button is held, moves neither drag nor rotate.
                    if (!isButtonPressed) {
                        int pointerIndex = event.findPointerIndex(activePointerId);
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        if (!CollageArtActivity.this.editMode) {
                            ArrayList<LayerGroup> groups = layerGroups;
                            if (groups != null && !groups.isEmpty() && layerGroups.get(currentLayout).showHandles && layerGroups.get(currentLayout).selectedLayer >= 0) {
                                ArrayList<LayerGroup> currentGroups = layerGroups;
                                if (currentGroups != null && !currentGroups.isEmpty()) {
                                    if (layerGroups.get(currentLayout).selectedLayer >= 0) {
                                        viewMatrix.getValues(matrixValues);
                                        // Moves the selected handle by the change in
                                        // offset-relative touch position since the last event,
                                        // then refits every piece to its updated cell.
                                        layerGroups.get(currentLayout).moveSelected(x - lastLayerX - this.offsetX, y - lastLayerY - this.offsetY);
                                        lastLayerX = x - this.offsetX;
                                        lastLayerY = y - this.offsetY;
                                        layerGroups.get(currentLayout).update();
                                        for (; index < pieceGroups.get(currentLayout).pieces.length; index++) {
                                            pieceGroups.get(currentLayout).pieces[index].setBounds(pieceGroups.get(currentLayout).pieces[index].cellRect, CollageArtActivity.limitMovement);
                                            updateLayerScale(currentLayout, layoutSpace, true);
                                        }
                                        invalidate();
                                    }
                                    // Moves during a handle drag return here, so pieces are not
                                    // dragged and the crop matrix step is skipped.
                                    return true;
                                }
                            }
                        }
                        if (selectedPiece < 0) {
                            applyTransform(x, y, false);
                        }
                        if (selectedPiece >= 0) {
                            if (CollageArtActivity.this.editMode && isRotating) {
                                this.centerPoint = pieceGroups.get(currentLayout).pieces[selectedPiece].getCenter();
                                float[] center = this.centerPoint;
                                float angle = -FileUtils.computeAngle(x, y, center[0], center[1]);
                                float rotation = normalizeAngle(pieceGroups.get(currentLayout).pieces[selectedPiece].rotation);
                                // Snap to right angles within 4 degrees
                                if (rotation != 0.0F && rotation != 90.0F && rotation != 180.0F && rotation != -180.0F && rotation != -90.0F
                                        || !(Math.abs(startAngle - angle) < 4.0F)) {
                                    float target;
                                    // rotation - startAngle + angle is tested against 0, 90, 180,
                                    // -180 and -90 within 4 degrees. For example rotation 88,
                                    // startAngle 30 and angle 31 give 89, which is within 4 of 90,
                                    // so the angle is pulled to the snap target.
                                    if (Math.abs(rotation - startAngle + angle) < 4.0F) {
                                        target = startAngle;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (Math.abs(90.0F - (rotation - startAngle + angle)) < 4.0F) {
                                        target = startAngle + 90.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (Math.abs(180.0F - (rotation - startAngle + angle)) < 4.0F) {
                                        target = startAngle + 180.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (Math.abs(-180.0F - (rotation - startAngle + angle)) < 4.0F) {
                                        target = startAngle + -180.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (!(Math.abs(-90.0F - (rotation - startAngle + angle)) < 4.0F)) {
                                        snapped = false;
                                    } else {
                                        target = startAngle + -90.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    }
                                    pieceGroups.get(currentLayout).pieces[selectedPiece].rotate(startAngle - angle);
                                    // Storing the new angle makes each move rotate only by the
                                    // change since the previous move.
                                    startAngle = angle;
                                } else {
                                    snapped = true;
                                }
                                float[] pivot = this.centerPoint;
                                float distance = (float) Math.sqrt((x - pivot[0]) * (x - pivot[0]) + (y - pivot[1]) * (y - pivot[1]));
                                PointF start = scaleStartPoint;
                                float startX = start.x;
                                float[] startPivot = this.centerPoint;
                                float startDistanceX = (startX - startPivot[0]) * (startX - startPivot[0]);
                                float startY = start.y;
                                // Ratio of the finger's current distance from the piece centre to
                                // its distance at the last applied step, e.g. 150 / 100 gives 1.5.
                                // Resetting scaleStartPoint after scaling keeps each step
                                // incremental.
                                float ratio = distance / (float) Math.sqrt(startDistanceX + (startY - startPivot[1]) * (startY - startPivot[1]));
                                float scale = pieceGroups.get(currentLayout).pieces[selectedPiece].getScale();
                                float minimum = this.minScale;
                                // Below the minimum scale only enlarging steps (ratio above 1) are
                                // applied, so a piece can grow back but never shrink further.
                                if (scale >= minimum || scale < minimum && ratio > 1.0F) {
                                    pieceGroups.get(currentLayout).pieces[selectedPiece].scale(ratio, ratio);
                                    scaleStartPoint.set(x, y);
                                }
                            } else {
                                // Translates by the movement since the previous event;
                                // limitMovement is passed on as the bound rule.
                                pieceGroups.get(currentLayout).pieces[selectedPiece].translate(x - lastTouchX, y - lastTouchY, CollageArtActivity.limitMovement);
                                lastTouchX = x;
                                lastTouchY = y;
                            }
                            invalidate();
                        }
                    }
                    break;
                }
                // Cancel clears pointer and handle state but commits nothing and fires no button.
                case 3:
                    activePointerId = -1;
                    isRotating = false;
                    isButtonPressed = false;
                    break;
                case 6: {
                    pinchDistance = 0.0F;
                    // The pointer index sits in bits 8 to 15 of the action value, so masking with
                    // 0xff00 and shifting by 8 extracts it; for example 0x0106 gives index 1 with
                    // action 6, the pointer-up code.
                    int upIndex = (action & 0xff00) >> 8;
                    if (event.getPointerId(upIndex) == activePointerId) {
                        // Hand tracking over to the remaining pointer
                        if (upIndex == 0) {
                            index = 1;
                        }
                        lastTouchX = event.getX(index);
                        lastTouchY = event.getY(index);
                        activePointerId = event.getPointerId(index);
                    }
                    break;
                }
            }
            CollageArtActivity host = CollageArtActivity.this;
            // After every handled event the crop matrix is applied again so decorations stay
            // aligned with the collage.
            host.applyCropMatrix(host.getCropMatrix());
            return true;
        }
    }
}
