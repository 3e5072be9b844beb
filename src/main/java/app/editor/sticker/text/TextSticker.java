/*
 * Holds one text sticker's content, paint, background and position, and lets them be saved and
 * restored through Java serialization. Colour changes go through getTextColor, so the current
 * opacity is kept. The background's colour and opacity are stored apart and are only combined when
 * getBackgroundColor reads them. copyFrom copies another sticker's whole state into this one,
 * paint settings included.
 */
package app.editor.sticker.text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import common.graphics.text.paint.style.helper.FontLoader;

/**
 * A text laid on a picture: its words, paint (colour with opacity, size, font, alignment), its
 * background colour and opacity, and its place (x, y). The paint is written out by its colour,
 * size and alignment; the font goes by its asset path and is loaded again with setFont.
 */
public class TextSticker implements Serializable {
    /**
     * The text colour choices, as packed ARGB ints.
     */
    public static final int[] COLORS = {Color.BLACK, Color.GRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, 0xFF795548, 0xFF8BC34A};

    /**
     * Transient because Paint is not serializable; writeObject and readObject carry its colour,
     * size and alignment instead.
     */
    public transient Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float x;
    public float y;
    public String text = "Preview Text";
    public String fontPath;
    public int backgroundColor = Color.TRANSPARENT;
    /**
     * Ranges from 0 to 255 and is scaled into the background colour's own alpha by
     * getBackgroundColor.
     */
    public int backgroundOpacity = 255;

    public TextSticker() {
    }

    public TextSticker(float textSize) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
    }

    public void copyFrom(TextSticker other) {
        // paint.set copies every setting of the other paint, the typeface included, so the copy
        // needs no setFont call.
        paint.set(other.paint);
        x = other.x;
        y = other.y;
        text = other.text;
        fontPath = other.fontPath;
        backgroundColor = other.backgroundColor;
        backgroundOpacity = other.backgroundOpacity;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFont(String path, Activity activity) {
        fontPath = path;
        paint.setTypeface(FontLoader.loadTypeface(activity, path));
    }

    /**
     * Takes color as the text colour at the current opacity, and returns the result.
     */
    public int getTextColor(int color) {
        // The alpha is saved first because setColor replaces it with the new colour's alpha.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint.getColor();
    }

    public int getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public void setBackgroundOpacity(int opacity) {
        backgroundOpacity = opacity;
    }

    /**
     * The background colour at the background opacity.
     */
    public int getBackgroundColor() {
        // Example: a background with alpha 255 at opacity 128 gives alpha 255*128/255 = 128. The
        // default transparent background stays at alpha 0 whatever the opacity.
        return Color.argb(Color.alpha(backgroundColor) * backgroundOpacity / 255, Color.red(backgroundColor),
                Color.green(backgroundColor), Color.blue(backgroundColor));
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * readObject must read the three values in the order they are written here: colour, size, then
     * the alignment ordinal.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(paint.getColor());
        out.writeFloat(paint.getTextSize());
        out.writeInt(paint.getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A fresh Paint is needed because field initializers do not run when an object is
        // deserialized, so paint would otherwise be null.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(in.readInt());
        paint.setTextSize(in.readFloat());
        // The alignment is stored by ordinal, so saved data depends on the order of Paint.Align's
        // constants.
        paint.setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}
