package app.core.material.model;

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
    public int type;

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

    public void setType(int type) {
        this.type = type;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getFilePath() {
        return filePath;
    }
}
