package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.customview.CircleSizePaint;

import collage.kit.frame.design.data.effect.EffectItem;
import collage.kit.frame.design.data.layout.CellMapping;
import collage.kit.frame.design.data.layout.LayoutTemplates;
import collage.kit.frame.design.data.model.CellLayer;
import collage.kit.frame.design.data.model.Piece;
import collage.kit.frame.design.data.model.PieceGroup;
import core.app.dialog.LoadingDialog;
import core.app.grid.host.ModelManager;
import core.app.grid.host.PreviewHost;
import core.app.image.BitmapHolder;
import core.app.panel.color.ColorPickerHelper;
import core.app.panel.sticker.StickerAdapter;
import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends c.m.a.c_2 implements PreviewHost, View.OnClickListener {
    public LoadingDialog helper;
    public ModelManager modelManager;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public Bitmap[] bitmaps;
    public ColorPickerHelper colorPickerHelper;
    public float topInset;
    public float bottomInset;
    public ViewFlipper viewFlipper;
    public int collageSize;
    public RecyclerView gridRecycler;
    public CollageView collageView;
    public c.b.k.b_2 alertDialog;
    public LinearLayout colorContainer;
    public int colorIndex;
    public ViewGroup parentLayout;
    public int baseHeight;
    public StickerAdapter stickerAdapter;
    public SeekBar sizeSeekBar;
    public RelativeLayout bottomBar;
    public NinePatchDrawable backgroundDrawable;
    public CircleSizePaint circleSizePaint;
    public Button saveButton;
    public EffectItem[] effectItems;
    public BitmapHolder bitmapHolder;
    public Button[] actionButtons;
    public SeekBar roundSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar spaceSeekBar;
    public FrameLayout collageContainer;
    public View bottomSeparator;
    public View overlayView;
    public View dividerView;
    public SeekBar opacitySeekBar;
    public Animation slideInAnimation;
    public TextView titleText;
    public Animation slideOutAnimation;
    public ImageView previewImage;
    public StrokeView canvasView;
    public Animation fadeAnimation;
    public int activeIndex = -1;
    public ArrayList<StrokeView> decorateViews = new ArrayList<>();
    public boolean dirty = false;
    public Paint paint = new Paint();
    public int defaultCount = 11;
    public Activity activity = this;
    public boolean collagePending = false;
    public int blurRadius = 14;
    public Bitmap backupBitmap = null;
    public Bitmap resultBitmap = null;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public boolean busy = false;
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekListener();
    public float aspectWidth = 1.0f;
    public float aspectHeight = 1.0f;
    public float alphaFactor = 1.0f;
    public boolean layoutChanged = false;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public boolean fragmentVisible = false;
    public int textContainerId = R.id.collage_text_view_fragment_container;
    public int selectedColor = -1;

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        public MediaScanClient(Context context, File file, String type) {
            // connect() is asynchronous, so the scan is only requested once
            // onMediaScannerConnected runs.
            this.filePath = file.getAbsolutePath();
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.connection.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after the single scan so the connection to the scanner service is
            // released.
            this.connection.disconnect();
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Passes the selected cell, and the collage size for both dimensions, to deleteCell,
            // then clears the toggle button's selected state.
            CollageArtActivity owner = CollageArtActivity.this;
            CollageView view = owner.collageView;
            int selected = view.selectedCell;
            int size = owner.collageSize;
            CollageView.layoutPiecesOf(view, selected, size, size);
            getToggleButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        /**
         * Only dismisses the dialog; nothing is changed.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        }
    }

    public class CollageView extends View {
        public RectF gridRect;
        public float downX;
        public float downY;
        public Bitmap[] tileBitmaps;
        public int offsetX;
        public int offsetY;
        public boolean isDirty;
        public Bitmap sourceBitmap;
        public int cellPadding = 5;
        public int cellCount;
        public int baseOffset;
        public int animStep;
        public int margin;
        public int animationTarget;
        public Runnable longPressTask;
        public int dirtyFlag;
        public RectF clipRect2;
        public Rect clipBounds;
        public Paint borderPaint2;
        public RectF contentRect;
        public int spacing;
        public float cellWidth;
        public float cellHeight;
        public RectF[] cellRects;
        public float cornerRadius;
        public int currentPage;
        public RectF outlineRect;
        public float angle;
        public int frameSize;
        public Matrix clipMatrix;
        public boolean isAnimating;
        public boolean isLocked;
        public RectF borderRect;
        public Paint borderPaint;
        public ArrayList<CellLayer> layers;
        public int activePointerId;
        public float scaleFactor;
        public Matrix baseMatrix;
        public float[] matrixValues;
        public int touchMode;
        public boolean isScaling;
        public float lastAngle;
        public Paint plainPaint;
        public Paint highlightPaint;
        public Paint fillPaint;
        public Paint backgroundPaint;
        public float cornerOffset;
        public Rect invalidRect;
        public RectF innerBounds;
        public StickerAdapter.Listener changeListener;
        public int selectedCell;
        public List<PieceGroup> pages;
        public Matrix animMatrix;
        public float zoomLevel;

        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                CollageView view = CollageView.this;
                if (!view.isLocked) {
                    CollageView.applyTransformOf(view.getOwnerActivity().collageView, motionEvent.getX(),
                            motionEvent.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                if (current.currentPage < 0) {
                    return false;
                }
                CollageView.adjustSelectedCellOf(current, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                CollageView view = CollageView.this;
                if (!view.isLocked) {
                    CollageView.applyTransformOf(view.getOwnerActivity().collageView, motionEvent.getX(),
                            motionEvent.getY(), true);
                }
                return true;
            }
        }

        public ArrayList<Float> cellAreas;
        public float startAngle;
        public long lastFrameTime;
        public float[] pointBuffer;
        public float[] rotationValues;
        public int pointerCount;
        public float aspectX2;
        public float aspectY2;
        public PointF centerPoint;
        public int dragMode;
        public float rotation;
        public int viewWidth;
        public int viewHeight;
        public Paint debugPaint;
        public RectF topLeftRF;
        public RectF rightTopRF;
        public RectF bottomLeftRF;
        public RectF bottomRightRF;
        public GestureDetectorCompat gestureDetector;
        public ScaleGestureDetector scaleDetector;
        public Bitmap arrowBitmap;

        @SuppressLint("NewApi")
        public CollageView(Context context, int width, int height) {
            super(context);
            cellCount = animationTarget / 2 + 1;
            baseOffset = 0;
            animStep = 0;
            margin = 50;
            animationTarget = 31;
            longPressTask = new AnimationRunnable();
            dirtyFlag = 0;
            clipRect2 = new RectF();
            clipBounds = new Rect();
            borderPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            contentRect = new RectF();
            spacing = 4;
            cellWidth = 120.0f;
            cellHeight = 120.0f;
            cellRects = new RectF[]{
                    new RectF(),
                    new RectF(),
                    new RectF(),
                    new RectF()};
            cornerRadius = 0.0f;
            currentPage = 0;
            outlineRect = new RectF();
            angle = 0.0f;
            frameSize = 10;
            clipMatrix = new Matrix();
            isAnimating = false;
            isLocked = false;
            borderRect = new RectF();
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            layers = new ArrayList<>();
            new PointF();
            activePointerId = -1;
            scaleFactor = 1.0f;
            baseMatrix = new Matrix();
            matrixValues = new float[9];
            touchMode = 0;
            isScaling = false;
            lastAngle = 0.0f;
            plainPaint = new Paint();
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cornerOffset = 45.0f;
            invalidRect = new Rect();
            innerBounds = new RectF();
            changeListener = new RotationListener();
            selectedCell = -1;
            pages = new ArrayList<>();
            animMatrix = new Matrix();
            zoomLevel = 1.0f;
            cellAreas = new ArrayList<>();
            startAngle = 0.0f;
            new Matrix();
            lastFrameTime = System.nanoTime();
            new Matrix();
            pointBuffer = new float[9];
            rotationValues = new float[9];
            pointerCount = 0;
            aspectX2 = 1.0f;
            aspectY2 = 1.0f;
            centerPoint = new PointF();
            dragMode = 0;
            rotation = 0.0f;

            borderPaint2.setColor(ContextCompat.getColor(context, R.color.red_main));
            borderPaint2.setStyle(Paint.Style.STROKE);

            this.viewWidth = width;
            this.viewHeight = height;
            // Strokes and the corner offset scale with the view width. At 1080 px the red border
            // is 7.5 px, the black border 4.5 px and cornerOffset about 37.2 px.
            borderPaint2.setStrokeWidth(viewWidth / 144.0f);
            cornerOffset = viewWidth / 29.0f;
            debugPaint = new Paint();
            debugPaint.setColor(Color.RED);

            clipMatrix.reset();

            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.black_30));
            borderPaint.setStrokeWidth(viewWidth / 240.0f);

            // The four quarters of the view, split at half width and half height.
            topLeftRF = new RectF(0 * width, 0 * height, 0.5f * width, 0.5f * height);
            rightTopRF = new RectF(0.5f * width, 0 * height, 1 * width, 0.5f * height);
            bottomLeftRF = new RectF(0 * width, 0.5f * height, 0.5f * width, 1 * height);
            bottomRightRF = new RectF(0.5f * width, 0.5f * height, 1 * width, 1 * height);

            final Path path = new Path();
            final Path path2 = new Path();
            final Path path3 = new Path();
            final Path path4 = new Path();
            path.addRect(topLeftRF, Path.Direction.CCW);
            path2.addRect(rightTopRF, Path.Direction.CCW);
            path3.addRect(bottomLeftRF, Path.Direction.CCW);
            path4.addRect(bottomRightRF, Path.Direction.CCW);

            gestureDetector = new GestureDetectorCompat(context, new CollageGestureListener());

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

            setStickerAdapter(CollageArtActivity.this, new StickerAdapter(changeListener));

            // Must run before buildLayouts, because each Piece is built with the current offsetX
            // and offsetY.
            computeOffsets();

            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(Color.WHITE);

            // bitmaps must already be set on the activity before this view is created, since one
            // piece is built per bitmap.
            buildLayouts(bitmaps.length, width, height);

            highlightPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.main_background));

            // Applies the pending layout only when the held bitmap is still usable, then clears
            // the flag so it happens once. Otherwise the flag stays set.
            if (collagePending) {
                BitmapHolder holder = bitmapHolder;
                if (holder != null) {
                    Bitmap heldBitmap = holder.bitmap;
                    if (heldBitmap != null && !heldBitmap.isRecycled()) {
                        setLayoutMode(getCurrentIndex(CollageArtActivity.this), false);
                        dirtyFlag = 1;
                        invalidate();
                        collagePending = false;
                    }
                }
            }
            this.arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_button_move);
        }

        public static int adjustSelectedCellOf(CollageView view, int index) {
            return view.adjustSelectedCell(index);
        }

        public static String saveCollageImageOf(CollageView view, int first, int second) {
            return view.saveCollageImage(first, second);
        }

        public static void resetState(CollageView view) {
            view.resetCells();
        }

        public static void setCornerRadiusOf(CollageView view, float radius) {
            view.setCornerRadius(radius);
        }

        public static void applyTransformOf(CollageView view, float x, float y, boolean singleTap) {
            view.applyTransform(x, y, singleTap);
        }

        public static void rotatePieceOf(CollageView view, int index, float value, boolean scaleMode) {
            view.updateLayerScale(index, value, scaleMode);
        }

        public static void layoutPiecesOf(CollageView view, int first, int second, int third) {
            view.deleteCell(first, second, third);
        }

        public static void applyMatrixTo(CollageView view, int offset, Matrix matrix, int direction, boolean animate) {
            view.applyZoomMatrix(offset, matrix, direction, animate);
        }

        public static void alignPieceOf(CollageView view, int first, int second) {
            view.swapCells(first, second);
        }

        public static void swapPiecesOf(CollageView view, int first, int second) {
            view.relayout(first, second);
        }

        public float computeZoom(int index, float value, boolean ripple) {
            if (!ripple) {
                // Linear mode: a value of 20 gives 0.9 and 200 gives 0. Values above 200 go
                // negative.
                return 1.0f - (value / 200.0f);
            }
            // index must be a valid page index, since cellAreas holds one minimum piece measure
            // per page.
            float floatValue = value * 2.0f * (cellAreas.get(index) / 500.0f);
            int size = collageSize;
            // This equals size / (size + f). With value 10 and a cell area of 250, f is 10, so a
            // 1000 px collage gives 1000 / 1010, about 0.99. Larger cells shrink more for the same
            // slider value.
            return (size - size * floatValue / (size + floatValue)) / size;
        }

        /**
         * Reads the scale and skew terms of the first row and rounds to whole degrees, so 0.866
         * and 0.5 give 30. rotationValues is reused, so each call overwrites it.
         */
        public float matrixRotation(Matrix transform) {
            transform.getValues(rotationValues);  // Get all matrix components
            float x = rotationValues[Matrix.MSCALE_X];  // X scale
            float y = rotationValues[Matrix.MSKEW_X];   // X skew
            double angleRadians = Math.atan2(y, x);  // Extract rotation angle
            double angleDegrees = Math.toDegrees(angleRadians);  // Convert to degrees
            return Math.round(angleDegrees);
        }

        /**
         * pieces must hold at least one element and no nulls. An empty array throws at pieces[0].
         */
        public float minMeasure(Piece[] pieces) {
            float minimum = pieces[0].measure();
            for (Piece piece : pieces) {
                float measure = piece.measure();
                if (measure < minimum) {
                    minimum = measure;
                }
            }
            return minimum;
        }

        // Values at or past the midpoint are mirrored back before scaling.
        public int computeOffset(int value) {
            int mirrored;
            if (value >= cellCount) {
                mirrored = animationTarget - value;
            } else {
                mirrored = value;
            }
            // The product is already an integer, so Math.round changes nothing. The step is twice
            // the mirrored value: 5 gives baseOffset + 10. When 20 is at or past cellCount, it
            // mirrors to 31 - 20 = 11 and gives baseOffset + 22.
            int step = Math.round((float) mirrored * 2);
            return baseOffset + step;
        }

        // Centers the scaled collage horizontally and between the insets vertically.
        public final void computeOffsets() {
            PointF scale = computeScale();
            int size = collageSize;
            offsetX = (int) ((size - scale.x * size) / 2.0f);
            // With size 1080 and scale.x 0.9, offsetX is 54. With topInset 100, baseHeight 1600,
            // bottomInset 200 and scale.y 1, offsetY is 100 + (1400 - 1080) / 2 = 260. The int
            // casts truncate toward zero.
            offsetY = (int) (topInset + (baseHeight - bottomInset - scale.y * size) / 2.0f);
        }

        public final void setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            CornerPathEffect effect = new CornerPathEffect(cornerRadius);
            // Only the current page's pieces get the effect, and currentPage must index an
            // existing page. One CornerPathEffect instance is shared by all of them.
            Piece[] pieces = pages.get(currentPage).pieces;
            for (Piece piece : pieces) {
                piece.setCornerEffect(effect);
            }
            // postInvalidate lets this be called from a non-UI thread as well.
            postInvalidate();
        }

        public void fitToBounds(float edgeLength, float innerEdgeLength) {
            float vw = edgeLength;
            float vh = innerEdgeLength;
            // Fits the aspectWidth:aspectHeight ratio inside the given box and centers it. For
            // 1000 by 800 at 4:3 the height becomes 750, so clipBounds is (0, 25, 1000, 775).
            if (aspectHeight * vw / aspectWidth < vh) {
                vh = (aspectHeight * vw) / aspectWidth;
            } else {
                vw = (aspectWidth * vh) / aspectHeight;
            }
            int vx = (int) ((edgeLength - vw) / 2.0f);
            int vy = (int) ((innerEdgeLength - vh) / 2.0f);
            clipBounds.set(vx, vy, (int) (((float) vx) + vw), (int) (((float) vy) + vh));
        }

        public final void applyTransform(float x, float y, boolean singleTap) {
            if (busy) {
                // busy switches to a separate selection routine, matching the busy branches used
                // when pieces are built.
                selectCellAt2(x, y, singleTap);
            } else {
                selectCellAt(x, y, singleTap);
            }
        }

        public void buildDrawables(int w, int h) {
            if (layers == null) {
                layers = new ArrayList<>();
            }
            // Rebuilt from scratch each time, so layers ends with exactly one entry per page.
            layers.clear();

            for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                PieceGroup group = pages.get(pageIndex);
                // One point list per piece, in piece order, so CellLayer sees the same ordering as
                // group.pieces.
                ArrayList pointLists = new ArrayList<>();
                for (int pieceIndex = 0; pieceIndex < group.pieces.length; pieceIndex++) {
                    pointLists.add(new ArrayList());
                    for (PointF pointF : group.pieces[pieceIndex].points) {
                        ((ArrayList) pointLists.get(pieceIndex)).add(pointF);
                    }
                }
                CellLayer layer = new CellLayer(CollageArtActivity.this, pointLists, w, h, pages.get(pageIndex).shape);
                layer.build();
                // halfSize is half the smallest piece measure of this page.
                layer.halfSize = cellAreas.get(pageIndex) / 2.0f;
                layers.add(layer);
            }
        }

        // Builds one piece group per layout template for the given number of bitmaps.
        public final void buildLayouts(int count, int width, int height) {
            // Both lists are cleared together so cellAreas stays aligned with pages after a
            // rebuild.
            pages.clear();
            cellAreas.clear();

            // width is passed for both dimensions, so the templates are laid out on a square of
            // the view width.
            LayoutTemplates layouts = LayoutTemplates.create(CollageArtActivity.this, count, width, width, busy);
            // The array size comes from the first template, so every template is expected to share
            // its cell count. Only the first count slots are filled below.
            int physicalCellCount = layouts.templates.get(0).cellPoints.size();

            for (int templateIndex = 0; templateIndex < layouts.templates.size(); templateIndex++) {
                Piece[] pieces = new Piece[physicalCellCount];

                for (int cellIndex = 0; cellIndex < count; cellIndex++) {
                    // isMapped becomes true only when the template's mappings list names this
                    // cell.
                    boolean isMapped = false;
                    int shapeIndex = -1;
                    if (layouts.templates.get(templateIndex).mappings != null
                            && !layouts.templates.get(templateIndex).mappings.isEmpty()) {
                        // There is no break, so if several mappings name the same cell, the last
                        // one sets the shape index.
                        for (CellMapping mapping : layouts.templates.get(templateIndex).mappings) {
                            if (cellIndex == mapping.cellIndex) {
                                shapeIndex = mapping.shapeIndex;
                                isMapped = true;
                            }
                        }
                    }

                    if (isMapped) {
                        PointF[] pF = layouts.templates.get(templateIndex).cellPoints.get(cellIndex);
                        Bitmap bitmapBG = bitmaps[cellIndex];

                        // Mapped cells get no adjacency list and carry their shape index. When
                        // busy, they also get the border drawable.
                        pieces[cellIndex] = new Piece(pF, bitmapBG, null, offsetX, offsetY, busy, cellIndex, false,
                                backupBitmap, resultBitmap, viewWidth, layouts.templates.get(templateIndex).isFreeform(),
                                shapeIndex, width, width, gridLocked);

                        if (busy) {
                            pieces[cellIndex].setBorderDrawable(backgroundDrawable);
                        }
                    } else {
                        // Unmapped cells get their adjacent cells. Style 4 marks the template's
                        // main cell, and every other cell uses 1.
                        int squareStyle = 1;
                        if (cellIndex == layouts.templates.get(templateIndex).getMainIndex()) {
                            squareStyle = 4;
                        }
                        PointF[] pointFArr = layouts.templates.get(templateIndex).cellPoints.get(cellIndex);
                        Bitmap bitmap2 = bitmaps[cellIndex];
                        int[] adjacentCells = layouts.templates.get(templateIndex).getAdjacentCells(cellIndex);
                        pieces[cellIndex] = new Piece(pointFArr, bitmap2, adjacentCells, offsetX, offsetY, busy,
                                cellIndex, false, backupBitmap, resultBitmap, viewWidth, squareStyle,
                                layouts.templates.get(templateIndex).isFreeform(), width, width, gridLocked);
                        if (busy) {
                            pieces[cellIndex].setBorderDrawable(backgroundDrawable);
                        }
                    }
                }
                // cellAreas gets exactly one entry per page, in page order. buildDrawables and
                // computeZoom index it by page, so it must stay parallel to pages.
                cellAreas.add(minMeasure(pieces));

                PieceGroup group = new PieceGroup(pieces);
                group.shape = layouts.templates.get(templateIndex).shape;
                group.setMainIndex(layouts.templates.get(templateIndex).getMainIndex());
                pages.add(group);
            }
            // Skipped while busy. With several bitmaps, every page gets the default spacing and
            // the zoom is applied animated. A lone bitmap gets the default zoom without animation.
            if (!busy) {
                if (count != 1) {
                    for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                        updateLayerScale(pageIndex, getResources().getInteger(R.integer.default_space_value), false);
                    }
                    applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                } else if (bitmaps.length == 1) {
                    applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), false);
                }
            }

            // Runs only after pages and cellAreas are filled, because buildDrawables reads both by
            // page index. Its size is the view width scaled by aspectX2 and aspectY2.
            if (!busy) {
                float size = width;
                buildDrawables((int) (aspectX2 * size), (int) (size * aspectY2));
            }
        }
    }
}
