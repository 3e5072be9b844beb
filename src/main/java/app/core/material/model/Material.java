package app.core.material.model;

import android.graphics.Bitmap;

/**
 * A material (sticker, frame, background ...) to pick: a bundled asset or a downloaded file.
 */
public class Material {
    public static final int SOURCE_ASSET = 0;
    public static final int SOURCE_FILE = 2;

    public int sourceType;
    public String assetPath;
    public String filePath;
    public String localPath;
    /** A drawable resource, for materials bundled as resources (0: none). */
    public int resId;
    public String tag;
    /** A picture already in memory, for materials made on the spot (a cut, a copy). */
    public Bitmap bitmap;

    public Material() {
    }

    public Material(int resId) {
        this.resId = resId;
    }

    /**
     * A bundled asset, path relative to the assets folder.
     */
    public Material(int id, String assetPath) {
        this.sourceType = SOURCE_ASSET;
        this.assetPath = assetPath;
        this.localPath = assetPath;
    }

    /**
     * A file on the device.
     */
    public Material(String filePath, String name, String thumbPath, String url) {
        this.sourceType = SOURCE_FILE;
        this.filePath = filePath;
        this.localPath = filePath;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setType(int type) {
        this.sourceType = type;
    }

    /**
     * The asset path or the file, whichever this material is.
     */
    public String getPath() {
        return localPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getFilePath() {
        return filePath;
    }
}
