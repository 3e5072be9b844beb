/*
 * Hosts a painting screen. onCreateView builds a BrushView over a writable copy of the bitmap
 * given to setBitmap, adds one swatch per entry of COLORS and a size bar, and wires the close and
 * apply buttons to the listener. setBitmap must be called before the view is created, because the
 * view copies the bitmap at once. setListener must be called before any button is used, because
 * the buttons call the listener directly. The swatches and the size bar change the BrushView's
 * paint and size, which the next touch events use.
 */
package app.editor.tools.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import luxury.art.blend.me.photo.maker.R;

/**
 * The brush tool of the frame editor: paints strokes of the chosen colour and size on the bitmap it
 * is given; apply hands the result to the listener, close leaves.
 */
public class BrushFragment extends Fragment {
    public interface Listener {
        void onClose();

        void onApply(Bitmap bitmap);
    }

    public static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.BLUE};

    public Bitmap bitmap;
    public Listener listener;
    public BrushView brushView;

    public static BrushFragment newInstance() {
        return new BrushFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Only forwards to the listener; the host decides whether the fragment closes.
     */
    public void onBackPressed() {
        listener.onClose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brush, container, false);
        brushView = new BrushView(getContext(), bitmap);
        ((FrameLayout) view.findViewById(R.id.brush_canvas)).addView(brushView);
        view.findViewById(R.id.brush_close).setOnClickListener(v -> listener.onClose());
        // Hands over the painted copy and never the bitmap passed in, which strokes never touch.
        view.findViewById(R.id.brush_apply).setOnClickListener(v -> listener.onApply(brushView.painted));
        LinearLayout colors = view.findViewById(R.id.brush_colors);
        for (int color : COLORS) {
            View swatch = inflater.inflate(R.layout.item_brush_color, colors, false);
            swatch.setBackgroundColor(color);
            // Each swatch captures its own colour. The change applies to strokes drawn after it,
            // not to strokes already painted.
            swatch.setOnClickListener(v -> brushView.paint.setColor(color));
            colors.addView(swatch);
        }
        ((SeekBar) view.findViewById(R.id.brush_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 becomes 1, so the stroke never has zero width.
                brushView.size = Math.max(1, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    /** The photo fitted in the view; a finger's strokes are painted into a copy of it. */
    public static class BrushView extends View {
        public Bitmap painted;
        public Canvas canvas;
        /**
         * matrix fits the bitmap into the view, and inverse maps touch points back to bitmap
         * pixels. Both stay identity until the first onSizeChanged.
         */
        public Matrix matrix = new Matrix();
        public Matrix inverse = new Matrix();
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Path path = new Path();
        /** Stroke width on screen, in pixels. */
        public int size = 20;

        public BrushView(Context context, Bitmap bitmap) {
            super(context);
            // The copy is ARGB_8888 and mutable, so a Canvas can draw on it.
            painted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(painted);
            paint.setColor(COLORS[0]);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // CENTER keeps the aspect ratio and centres the bitmap, leaving empty bands on the
            // sides it does not fill.
            matrix.setRectToRect(new RectF(0, 0, painted.getWidth(), painted.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.reset();
                path.moveTo(point[0], point[1]);
            } else {
                // Every event except a down draws only the segment from the last point, then
                // starts the path again at this point. Strokes therefore go into the bitmap piece
                // by piece and are never redrawn.
                path.lineTo(point[0], point[1]);
                paint.setStrokeWidth(inverse.mapRadius(size));
                canvas.drawPath(path, paint);
                path.reset();
                path.moveTo(point[0], point[1]);
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the same matrix as the touch mapping, so strokes appear under the finger.
            canvas.drawBitmap(painted, matrix, null);
        }
    }
}
