package app.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import app.widget.StickerView;

/**
 * A copy of a sticker's picture laid over it while it is skewed; reset puts it back as it was.
 */
public class ImageSticker extends View {
    public final StickerView sticker;
    public final Bitmap source;
    public final Matrix skew = new Matrix();

    public ImageSticker(Context context, StickerView sticker, Bitmap bitmap) {
        super(context);
        this.sticker = sticker;
        this.source = bitmap;
    }

    public Bitmap getSourceBitmap() {
        return source;
    }

    public void resetSkew() {
        skew.reset();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.concat(sticker.item.matrix);
        canvas.concat(skew);
        canvas.drawBitmap(source, 0, 0, null);
    }
}
