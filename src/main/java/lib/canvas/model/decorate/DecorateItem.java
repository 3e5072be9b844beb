/*
 * Holds a decoration's view matrix, plus a snapshot of a photo matrix and the decoration's matrix
 * relative to that photo, both filled in by setMatrix.
 */
package lib.canvas.model.decorate;

import android.graphics.Matrix;

import stickers.text.core.decor.view.data.DecorateMatrix;

/**
 * The placement of a decoration (text or sticker) on the collage. matrix places it on the view.
 * When the collage shows a single photo, setMatrix records that photo's matrix, and baseMatrix is
 * then the decoration's place relative to the photo, so it can follow the photo when that moves.
 */
public class DecorateItem {
    public final Matrix matrix = new Matrix();
    public final Matrix baseMatrix = new Matrix();
    public DecorateMatrix savedMatrix;

    public void setMatrix(Matrix photoMatrix) {
        savedMatrix = new DecorateMatrix(photoMatrix);
        Matrix inverse = new Matrix();
        // If photoMatrix cannot be inverted, invert returns false and inverse stays the identity,
        // so baseMatrix ends up equal to matrix.
        photoMatrix.invert(inverse);
        baseMatrix.set(matrix);
        // baseMatrix maps by matrix, then by the inverse, so following it with photoMatrix gives
        // matrix back.
        baseMatrix.postConcat(inverse);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public DecorateMatrix getSavedMatrix() {
        return savedMatrix;
    }

    public Matrix getBaseMatrix() {
        return baseMatrix;
    }
}
