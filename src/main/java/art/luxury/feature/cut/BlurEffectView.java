/*
 * Renders the effect into a cached bitmap at the photo's size and draws it through matrix. Each
 * setter calls changed, which always drops result but drops blurred only when the value feeds the
 * current mode's blur. The next onDraw then rebuilds either the cheap composite alone or the
 * costly blur as well. getBitmap lays blurred over a copy of source and cuts out the focal circle,
 * and blur builds blurred by rescaling (mode 0) or by stacking shifted or scaled copies.
 */
package art.luxury.feature.cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * The blur effects' canvas: the photo blurred in one of three modes (0 focal, 1 motion, 2 radial),
 * laid over the sharp photo with the fade's opacity, except inside the focal circle, which stays
 * sharp with an edge as soft as the hardness leaves it. A touch moves the circle.
 */
public class BlurEffectView extends View {
    public Bitmap source;
    public Matrix matrix = new Matrix();
    public int mode;
    /**
     * Alpha out of 255 for the blurred layer, so 178 leaves about 70 percent of it.
     */
    public float fade = 178f;
    public float sizeFocal = 75f;
    public float hardness = 25f;
    public float blurFocal = 0.0005f;
    public float distanceMotion;
    public float angleMotion;
    public float blurRadius = 0.05f;
    public float centerX;
    public float centerY;
    public Bitmap blurred;
    public Bitmap result;

    public BlurEffectView(Context context, Bitmap source, int width, int height) {
        super(context);
        this.source = source;
        // The centre is kept in the photo's pixels, and touches later set it through the inverse
        // of matrix.
        centerX = width / 2f;
        centerY = height / 2f;
    }

    public void setMatrixSetup(Matrix matrix) {
        this.matrix.set(matrix);
        invalidate();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed(true);
    }

    public void setFadeFocal(float fade) {
        this.fade = fade;
        changed(false);
    }

    public void setSizeFocal(float size) {
        sizeFocal = size;
        changed(false);
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
        changed(false);
    }

    public void setBlurFocal(float blur) {
        blurFocal = blur;
        changed(mode == 0);
    }

    /** fraction 0..1 of the longest side, which the photo is smeared along. */
    public void setMotionBlur(float fraction, int progress) {
        // For example, 0.5 on a 2000 by 1000 photo gives 0.5 * 2000 / 10 = 100 pixels.
        distanceMotion = fraction * Math.max(source.getWidth(), source.getHeight()) / 10f;
        changed(mode == 1);
    }

    public float getDistanceMotion() {
        return distanceMotion;
    }

    /** The smear's sideways part, in pixels. */
    public void setAngleMotion(float angle) {
        angleMotion = angle;
        changed(mode == 1);
    }

    /** How far the zoom blur spreads: 0.1 scales the farthest copy by 1.1. */
    public void setValueBlurRadius(float radius) {
        blurRadius = radius;
        changed(mode == 2);
    }

    public void changed(boolean blur) {
        if (blur) {
            blurred = null;
        }
        result = null;
        invalidate();
    }

    /** The photo with the effect, at the photo's size. */
    public Bitmap getBitmap() {
        if (result != null) {
            return result;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (blurred == null) {
            blurred = blur(width, height);
        }
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The separate layer lets DST_OUT erase only the blurred copy. Without it, the hole would
        // cut through the sharp photo as well and leave it transparent.
        canvas.saveLayer(0, 0, width, height, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha((int) fade);
        canvas.drawBitmap(blurred, 0, 0, paint);
        // With the defaults on a 1000 by 800 photo, the radius is 75 * 800 / 400 = 150 and edge is
        // 0.25. The blur is then fully removed within 37.5 pixels of the centre and fades back in
        // out to 150.
        float radius = Math.max(1f, sizeFocal * Math.min(width, height) / 400f);
        float edge = Math.min(0.99f, hardness / 100f);
        Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
        hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        hole.setShader(new RadialGradient(centerX, centerY, radius, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                new float[]{0f, edge, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(centerX, centerY, radius, hole);
        canvas.restore();
        return result;
    }

    public Bitmap blur(int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (mode == 0) {
            // Shrinking and growing back with filtering averages blocks of the given size.
            int block = Math.max(1, Math.round(blurFocal * 10 * Math.max(width, height)));
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / block), Math.max(1, height / block), true);
            canvas.drawBitmap(Bitmap.createScaledBitmap(small, width, height, true), 0, 0, paint);
            return out;
        }
        // Copies along the smear (motion) or growing about the centre (radial), each laid with the
        // opacity that keeps all of them equally weighted.
        int copies = 12;
        for (int i = 0; i < copies; i++) {
            float t = i / (float) (copies - 1);
            Matrix step = new Matrix();
            if (mode == 1) {
                // t runs from 0 to 1, so the copies are centred on the photo. With distanceMotion
                // 100 they range from -50 to +50 across, and from -angleMotion/2 to +angleMotion/2
                // down.
                step.setTranslate((t - 0.5f) * distanceMotion, (t - 0.5f) * angleMotion);
            } else {
                // Each copy is scaled about the photo's middle, from 1 for the first copy to 1 +
                // blurRadius for the last.
                step.setScale(1 + t * blurRadius, 1 + t * blurRadius, width / 2f, height / 2f);
            }
            // With integer division the alphas are 255, 127, 85 and so on, down to 21 for the
            // twelfth copy.
            paint.setAlpha(255 / (i + 1));
            canvas.drawBitmap(source, step, paint);
        }
        return out;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        // Every touch event, each move included, sets the centre and rebuilds the composite but
        // not the blur.
        inverse.mapPoints(point);
        centerX = point[0];
        centerY = point[1];
        changed(false);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getBitmap returns the cache when nothing has changed, so a matrix change alone only
        // redraws.
        canvas.drawBitmap(getBitmap(), matrix, null);
    }
}
