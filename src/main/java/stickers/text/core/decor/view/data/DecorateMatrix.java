/*
 * A Matrix subclass that starts with the values of the matrix it is given.
 */
package stickers.text.core.decor.view.data;

import android.graphics.Matrix;

/**
 * A decoration's placement matrix.
 */
public class DecorateMatrix extends Matrix {
    public DecorateMatrix(Matrix source) {
        super(source);
    }
}
