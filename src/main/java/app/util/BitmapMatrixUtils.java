/*
 * Builds Matrix objects that scale a bitmap to fit inside a target area while keeping its aspect
 * ratio; createFitMatrix returns the same result as getFitMatrix.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Matrices that place bitmaps.
 */
public class BitmapMatrixUtils {
    /**
     * Places the bitmap whole and centred in a width x height area.
     */
    public static Matrix getFitMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // With CENTER, a 200x100 bitmap in a 400x400 area scales by 2 to 400x200 and is shifted
        // 100 px down.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    public static Matrix createFitMatrix(Bitmap bitmap, int width, int height) {
        return getFitMatrix(bitmap, width, height);
    }
}
