package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import collage.lib.grid.cells.core.decorate.DecorateItem;
import collage.lib.grid.cells.core.layout.LayoutBuilder;
import collage.lib.grid.cells.core.layout.Swap;
import collage.lib.grid.cells.core.model.CollagePage;
import collage.lib.grid.cells.core.model.CollagePiece;
import collage.lib.grid.cells.core.tool.CellTool;
import collage.lib.grid.cells.core.zoom.ZoomStore;
import core.ui.adapter.StickerAdapter;
import core.ui.dialog.LoadingDialog;
import core.ui.editor.preview.PreviewHost;
import java.util.ArrayList;
import java.util.List;
import luxury.art.blend.me.photo.maker.R;

@SuppressLint("NewApi")
public class CollageArtActivity extends c.m.a.c_2 implements PreviewHost, View.OnClickListener {

    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        /**
         * The cast requires every child added to this container to be a DecorateView. Anything
         * else throws ClassCastException.
         */
        @Override
        public void onChildViewAdded(View view, View view1) {
            ((DecorateView) view1).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                	// With no crop matrix, the item keeps its own transform.
                	Matrix matrix = getCropMatrix();
                	if(matrix != null)
                		decorateItem.applyMatrix(matrix);
                }
            });
        }

        @Override
        public void onChildViewRemoved(View view, View view1) {
        }
    }

    public class CollageView extends View {
        public RectF boundsRect;
        public int sizeValue;
        public float touchAngle;
        public Bitmap[] pieceBitmaps;
        public int offsetX;
        public int offsetY;
        public boolean touchActive;
        public Bitmap sourceBitmap;
        public int lastSelectedIndex;
        public Matrix savedMatrix;
        public int stepCount = 5;
        public int touchMode;
        public int baseOffset;
        public int animStep;
        public Runnable longPressTask;
        public RectF viewRect;
        public float touchX;
        public RectF[] cellRects;
        public float cornerRadius;
        public int currentPage;
        public boolean scaling;
        public boolean dragging;
        public float scaleFactor;
        public float[] pointBuffer;
        public int cornerRadius2;
        public boolean moved;
        public float baseScale;
        public Paint borderPaint;
        public Paint backgroundPaint;
        public int selectedCell;
        public List<CollagePage> pages;
        public Matrix animMatrix;
        public float baseScale2;
        public ArrayList<Float> cellAreas;
        public int dragMode;
        public float aspectX;
        public float aspectY;
        public PointF centerPoint;
        public int hitIndex;
        public float lastAngle;
        public int borderWidth;
        public Paint linePaint;
        public c.i.m.c_2 gestureDetector;

        public void setPage(int page) {
            currentPage = page;
            // Wraps around: with three pages, 3 becomes 0 and -1 becomes 2.
            if (currentPage >= pages.size()) {
                currentPage = 0;
            }
            if (currentPage < 0) {
                currentPage = pages.size() - 1;
            }
            setCornerRadius(cornerRadius);
            updateLayerScale(currentPage, baseScale, false);
            // The last argument is true only when the size equals the default resource value.
            applyZoomMatrix(currentPage, animMatrix, sizeValue, sizeValue == getResources().getInteger(R.integer.default_ssize_value));
            applyCropMatrix(getCropMatrix());
        }

        public final void swapCells(int index1, int index2) {
            // Both bitmaps are read from page 0 before the loop overwrites them, so neither is
            // lost mid-swap.
            Bitmap bitmap = pages.get(0).pieces[index1].getBitmap();
            Bitmap bitmap2 = pages.get(0).pieces[index2].getBitmap();
            // Every page gets the swap, so all layouts show the same arrangement.
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).pieces[index1].replaceBitmap(bitmap2, false, gridLocked);
                pages.get(i).pieces[index1].applyFilter(1, gridLocked);
                pages.get(i).pieces[index2].replaceBitmap(bitmap, false, gridLocked);
                pages.get(i).pieces[index2].applyFilter(1, gridLocked);
            }
            // bitmaps and cellTools are swapped too, which keeps them aligned index-for-index with
            // the pieces.
            Bitmap bitmap3 = bitmaps[index1];
            bitmaps[index1] = bitmaps[index2];
            bitmaps[index2] = bitmap3;
            CellTool cellTool = cellTools[index1];
            cellTools[index1] = cellTools[index2];
            cellTools[index2] = cellTool;
            bottomSeparator.setVisibility(View.INVISIBLE);
            hideOverlay();
        }

        public void hideOverlay() {
	        stickerContainer.setVisibility(View.INVISIBLE);
            // -1 marks no selection, and other methods test selectedCell < 0.
            selectedCell = -1;
            postInvalidate();
        }

        public final void deleteCell(int deleteIndex, int sizeHi, int sizeWi) {
            // Captured before pages.clear() so the old piece matrices are still reachable when
            // copying transforms below.
            CollagePiece[] bv = pages.get(0).pieces;
            // An index out of range leaves everything unchanged.
            if (deleteIndex >= 0 && deleteIndex < pages.get(0).pieces.length) {
                int length = pages.get(0).pieces.length - 1;
                Bitmap[] bitmapArr = new Bitmap[length];
                Bitmap[] bitmapArr2 = new Bitmap[length];
                int tempIndex = 0;

                // Runs over the old piece count (new length plus one) and copies every reference
                // except the deleted one.
                for (int i = 0; i < bitmapArr.length + 1; i++) {
                    if (i != deleteIndex) {
                        bitmapArr[tempIndex] = pages.get(0).pieces[i].getBitmap();
                        bitmapArr2[tempIndex] = bitmaps[i];
                        tempIndex++;
                    }
                }

                // Recycling comes only after the kept references were copied. The deleted cell's
                // bitmaps must not be used after this.
                bitmaps[deleteIndex].recycle();
                pages.get(0).pieces[deleteIndex].getBitmap().recycle();

                pages.clear();
                cellAreas.clear();
                // The new layouts are built square, with sizeHi used for both sides.
                LayoutBuilder layoutBuilder = LayoutBuilder.build(CollageArtActivity.this, length, sizeHi, sizeHi, busy);
                // Every page gets as many pieces as the first layout has corners.
                int numberOfCorners = layoutBuilder.layouts.get(0).pieceCorners.size();
                bitmaps = bitmapArr2;
                for (int i2 = 0; i2 < layoutBuilder.layouts.size(); i2++) {
                    CollagePiece[] cv = new CollagePiece[numberOfCorners];
                    for (int i3 = 0; i3 < bitmapArr.length; i3++) {
                        boolean hasSwap = false;
                        int toIndex = -1;
                        if (!(layoutBuilder.layouts.get(i2).swaps == null || layoutBuilder.layouts.get(i2).swaps.isEmpty())) {
                            for (Swap swap : layoutBuilder.layouts.get(i2).swaps) {
                                if (i3 == swap.from) {
                                    hasSwap = true;
                                    toIndex = swap.to;
                                }
                            }
                        }

                        // A swapped slot takes the stored bitmap, no borders and the swap target
                        // index. Other slots take the page bitmap with its borders.
                        if (hasSwap) {
                            cv[i3] = new CollagePiece(
                                    layoutBuilder.layouts.get(i2).pieceCorners.get(i3),
                                    bitmaps[i3], (int[]) null, this.offsetX, this.offsetY,
                                    busy, i3, false, backupBitmap, resultBitmap, this.borderWidth,
                                    layoutBuilder.layouts.get(i2).isCropped(), toIndex,
                                    sizeHi, sizeHi, gridLocked);
                            if (busy)
                            	cv[i3].applyBackground(backgroundDrawable);
                        } else {
                            // The piece at the layout's own index gets side value 4; every other
                            // piece gets 1.
                            int borderSide = i3 == layoutBuilder.layouts.get(i2).getIndex() ? 4 : 1;
                            cv[i3] = new CollagePiece(layoutBuilder.layouts.get(i2).
                            		pieceCorners.get(i3), bitmapArr[i3],
                                    layoutBuilder.layouts.get(i2).getBorders(i3),
                                    this.offsetX, this.offsetY,
                                    busy, i3, true, backupBitmap,
                                    resultBitmap, this.borderWidth,
                                    borderSide,
                                    layoutBuilder.layouts.get(i2).isCropped(),
                                    sizeHi, sizeHi, gridLocked);
                            if (busy)
                            	cv[i3].applyBackground(backgroundDrawable);
                        }
                    }
                    if (busy) {
                    	// Carries the old transforms over and closes the gap. Deleting index 1 of
                    	// four maps old 0, 2, 3 to new 0, 1, 2.
                    	for(int i=0; i<bv.length; i++) {
                    		if(i<deleteIndex)
                    			cv[i].matrix.set(bv[i].matrix);
                    		if(i>deleteIndex)
                    			cv[i-1].matrix.set(bv[i].matrix);
                    	}
                    }
                    CollagePage collagePage = new CollagePage(cv);
                    collagePage.mode = layoutBuilder.layouts.get(i2).mode;
                    collagePage.setIndex(layoutBuilder.layouts.get(i2).getIndex());
                    pages.add(collagePage);
                    // cellAreas is rebuilt in step with pages, one entry per page.
                    cellAreas.add(minMeasure(cv));
                }
                currentPage = 0;
                adapter.selectedPosition = 0;
                // sizes is indexed by piece count minus one.
                adapter.setLayoutSizes(LayoutBuilder.sizes[length -1]);
                adapter.refresh();
                if(!busy)
            		relayout(sizeHi, sizeWi);
            	hideOverlay();
                invalidate();
                // bitmapArr.length equals length, so both blocks run only when one piece is left.
                if (bitmapArr.length == 1) {
                    CollageArtActivity.updateAfterLayout(CollageArtActivity.this);
                }
                if (length == 1) {
                	updateLayerScale(0, 0, false);
                	if(baseScale2 == 1 && !busy)
                		applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                }
                if(!busy) {
                    float size = sizeHi;
                	buildDrawables((int) (aspectX * size), (int) (size * aspectY));
                }
            }
        }

        // moves the tapped piece to the last slot so that it is drawn on top
        public final void selectCellAt2(float x, float y, boolean tap) {
            boolean touched = false;
            int numPieces = pages.get(currentPage).pieces.length;
            int OVERLAY_INDEX = numPieces - 1;
            int count = OVERLAY_INDEX;
            // Searching from the last index down finds the topmost piece first, since later pieces
            // are drawn over earlier ones.
            while (true) {
                if (count < 0) {
                    break;
                }
                if (pages.get(currentPage).pieces[count].containsPoint(x, y)) {
                    // sets which piece was tapped
                    selectedCell = count;
                    touched = true;
                    break;
                }
                count--;
            }
            // Because && binds tighter than ||, this deselects when nothing was hit, or when a tap
            // lands on the cell that was already selected.
            if (lastSelectedIndex == selectedCell && tap || !touched) {
                hideOverlay();
            } else {
                if (selectedCell >= 0 && selectedCell < numPieces) {
                    CollagePiece collagePiece = pages.get(currentPage).pieces[selectedCell];
                    Bitmap tempBitmap = bitmaps[selectedCell];
                    CellTool tempTool = cellTools[selectedCell];
                    // Rotates the tail left by one. With four pieces and cell 1 chosen, order
                    // 0,1,2,3 becomes 0,2,3,1. bitmaps and cellTools move the same way so their
                    // indexes stay matched to the pieces.
                    for (int i = 0; i < numPieces; i++) {
                        if (i >= selectedCell) {
                            if (i < OVERLAY_INDEX) {
                                // next piece goes to the current place
                                pages.get(currentPage).pieces[i] = pages.get(currentPage).pieces[i + 1];
                                bitmaps[i] = bitmaps[i + 1];
                                cellTools[i] = cellTools[i + 1];
                            } else { // last piece - put the current piece in its place
                                pages.get(currentPage).pieces[i] = collagePiece;
                                bitmaps[i] = tempBitmap;
                                cellTools[i] = tempTool;
                            }
                        }
                    }
                    // Keeps lastSelectedIndex on the same piece after the shift. If it was 3 and
                    // cell 1 moved to the end, it becomes 2.
                    if (lastSelectedIndex == selectedCell) {
                        lastSelectedIndex = OVERLAY_INDEX;
                    } else if (lastSelectedIndex > selectedCell) {
                        lastSelectedIndex = lastSelectedIndex - 1;
                    }
                    selectedCell = OVERLAY_INDEX;
                    if (selectedCell >= 0 && pages.get(0).pieces.length > 0) {
                        stickerContainer.setVisibility(View.VISIBLE);
                        showToolbar(10, -1);
                    }
                }
            }

            if (selectedCell >= 0) {
                pages.get(currentPage).pieces[selectedCell].fillCorners(pointBuffer);
                scaleFactor = pointBuffer[0];
            }
            postInvalidate();
        }

        public PointF computeScale() {
            // aspectX must start at 1 for the uncapped case. aspectY is overwritten right away.
            aspectY = 1.0f;
            aspectX = 1.0f;
            aspectY = CollageArtActivity.this.aspectHeight / CollageArtActivity.this.aspectWidth;
            // While not busy, height/width is capped at 1.25 and width shrinks to keep the ratio.
            // A ratio of 2 gives 0.625 by 1.25.
            if (!CollageArtActivity.this.busy && aspectY > 1.25f) {
                aspectX = 1.25f / aspectY;
                aspectY = 1.25f;
            }
            return new PointF(aspectX, aspectY);
        }

        public final int adjustSelectedCell(int i) {
            // -1 means nothing is selected, and callers get -1 instead of a filter result.
            if (selectedCell < 0) {
                return -1;
            }
            int alphaFactor1 = pages.get(currentPage).pieces[selectedCell].applyFilter(i, gridLocked);
            invalidate();
            applyCropMatrix(getCropMatrix());
            return alphaFactor1;
        }

        public final void refreshPieces() {
            for (int i = 0; i < pages.size(); i++) {
                for (CollagePiece piece : pages.get(i).pieces) {
                    piece.reset(gridLocked);
                }
            }
        }

        public void setFillColor(int fillColor) {
        	if(backgroundPaint == null)
        		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        	// A Paint with a shader draws the shader instead of its color, so the shader is
        	// cleared for a plain fill.
        	backgroundPaint.setShader(null);
        	backgroundPaint.setColor(fillColor);
            postInvalidate();
        }

        public final void refreshCell() {
        	// Only the first piece of the current page is refreshed.
        	pages.get(currentPage).pieces[0].applyFilter(0, gridLocked);
            invalidate();
            applyCropMatrix(getCropMatrix());
        }

		public void applyMode() {
			// Mode 1 saves scale, page and zoom progress, and mode 0 restores them. Mode 2 resets
			// them to defaults and goes to page 0.
			if(dragMode == 0) {
				ZoomStore.scale = lastAngle;
				aspectWidth = 1;
				aspectHeight = 1;
				// relayout rebuilds every page before setPage applies the per-page scale and zoom.
				relayout(selectedIndex, baseHeight);
				setPage(hitIndex);
				// The saved zoom is restored only if the seek bar is still at 0.
				if(zoomSeekBar.getProgress() == 0) {
					applyZoomMatrix(0, animMatrix, cornerRadius2, true);
					zoomSeekBar.setProgress(cornerRadius2);
				}
			}
			else if(dragMode == 1) {
				// Aspect follows the first bitmap. For example, 1200 by 800 gives 1.5, so
				// computeScale yields 1 by about 0.67.
				aspectWidth = (float)bitmaps[0].getWidth()/bitmaps[0].getHeight();
				aspectHeight = 1;
				lastAngle = ZoomStore.scale;
				hitIndex = currentPage;
				relayout(selectedIndex, baseHeight);
				// Saved before the seek bar is set to 0 below; otherwise the progress would be
				// lost.
				cornerRadius2 = zoomSeekBar.getProgress();
				applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
				zoomSeekBar.setProgress(0);
			}
			else if(dragMode == 2) {
				ZoomStore.scale = 0;
				setLayoutMode(CollageArtActivity.getDefaultZoom(CollageArtActivity.this), false);
				aspectWidth = 1;
				aspectHeight = 1;
				relayout(selectedIndex, baseHeight);
				applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
				zoomSeekBar.setProgress(0);
				setPage(0);
			}
			invalidate();
		}

		public void scheduleRedraw() {
			// Progress and matrix are snapshotted as the starting point. With no seek bar,
			// progress counts as 0.
			baseOffset = zoomSeekBar != null ? zoomSeekBar.getProgress() : 0;
			savedMatrix = new Matrix(animMatrix);
			animStep = 0;
			// Removing the pending task first means repeated calls restart the 150 ms delay
			// instead of queuing several runs.
			removeCallbacks(longPressTask);
			postDelayed(longPressTask, 150L);
		}

		public final void relayout(int size, int height){
			// Piece count comes from page 0, and every page is expected to hold the same number.
			int alphaFactor1 = pages.get(0).pieces.length;
			PointF computeScale = computeScale();
			centerView();
			float sizeF = size;
			// Target size is the size scaled by the aspect. Size 1000 with 0.625 by 1.25 gives 625
			// by 1250.
			LayoutBuilder layoutBuilder = LayoutBuilder.build(CollageArtActivity.this, alphaFactor1,
				(int) (computeScale.x * sizeF), (int) (computeScale.y * sizeF), busy);

			// cellAreas is refilled below, one entry per page.
			cellAreas.clear();

			for (int i = 0; i < pages.size(); i++) {
                if (alphaFactor1 == 1) {
		    	    pages.get(i).pieces[0].relayout(layoutBuilder.layouts.get(i).pieceCorners.get(0),
                        null, offsetX, offsetY, busy,
                        0, (int) (computeScale.x * sizeF),
                        (int) (computeScale.y * sizeF), gridLocked);
                } else {
                    for (int i2 = 0; i2 < alphaFactor1; i2++) {
		    	        pages.get(i).pieces[i2].relayout(layoutBuilder.layouts.get(i).pieceCorners.get(i2),
                            null, offsetX, offsetY,	busy, i2,
                            (int) (computeScale.x * sizeF),
	    					(int) (computeScale.y * sizeF), gridLocked);
	    			}
				}
			    cellAreas.add(minMeasure(pages.get(i).pieces));
		    	updateLayerScale(i, baseScale, false);
			    if(!busy) {
				    for(CollagePiece p : pages.get(i).pieces) {
	                    p.applyFilter(1, gridLocked);
				    }
			    }
            }
            setCornerRadius(cornerRadius);
	        if(sourceBitmap != null) {
		        fitToBounds((float) sourceBitmap.getWidth(), (float) sourceBitmap.getHeight());
	        }
			if(!busy)
				buildDrawables((int) (computeScale.x * sizeF),
	    					(int) (sizeF * computeScale.y));
			// refreshCell also reapplies the crop matrix, so both branches end with it.
			if(dragMode == 2) {
				refreshCell();
			}
            else {
                postInvalidate();
                applyCropMatrix(getCropMatrix());
            }
		}
    }

    /**
     * Static, so it is shared by every instance. It is passed to every piece operation.
     */
    public static boolean gridLocked = false;
    public LoadingDialog helper;
    /**
     * Indexed like the pieces of a page. Swap, delete and selection keep this array and cellTools
     * in that order.
     */
    public Bitmap[] bitmaps;
    public float lastScaleX;
    public float bottomInset;
    public ViewFlipper viewFlipper;
    public StickerAdapter adapter;
    public int selectedIndex;
    public c.b.k.b_2 alertDialog;
    public ViewGroup stickerContainer;
    public int baseHeight;
    public SeekBar borderSeekBar2;
    public RelativeLayout bottomBar2;
    public NinePatchDrawable backgroundDrawable;
    public CircleSizePaint circleSizePaint;
    public Button saveButton;
    public CellTool[] cellTools;
    public LinearLayout bottomBar3;
    public SeekBar opacitySeekBar;
    public SeekBar zoomSeekBar;
    public View bottomSeparator;
    public Animation slideInAnimation;
    public TextView titleText2;
    public Animation exitAnimation;
    public ImageView previewImage;
    public Animation slideOutAnimation;
    public StrokeView canvasView2;
    public Animation backwardInAnimation;
    public SeekBar focalVerticalSeekBar;
    public Paint paint = new Paint();

    public Bitmap backupBitmap = null;
    public Bitmap resultBitmap = null;

    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();

    public boolean busy = false;

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();

    public float aspectWidth = 1.0F;
    public float aspectHeight = 1.0F;

	public float alphaFactor = 1.0F;

	public boolean filterWarningVisible = false;

	public int stickerContainerId = R.id.sticker_grid_fragment_container;

	public int lastSelection = -1;
}
