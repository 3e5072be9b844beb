package editor.core.tools.text;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import core.app.text.tool.TextTool;

/**
 * A text on the frame editor's canvas.
 */
public class TextStickerView extends View {
    public final TextData textData = new TextData();
    public boolean selected;

    public TextStickerView(Context context) {
        super(context);
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!textData.hasDefaultMatrix()) {
            canvas.concat(textData.getMatrix());
        }
        TextTool.drawText(canvas, textData, getWidth());
    }
}
