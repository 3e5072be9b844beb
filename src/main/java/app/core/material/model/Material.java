package app.core.material.model;

/**
 * A material (sticker, frame, background ...) to pick: a bundled asset or a downloaded file.
 */
public class Material {
    public static final int SOURCE_ASSET = 0;
    public static final int SOURCE_FILE = 2;

    public int sourceType;
    public int id;
    public String assetPath;
    public String filePath;
    public String localPath;
    public String name;
    public String thumbPath;
    public String url;

    /**
     * A bundled asset, path relative to the assets folder.
     */
    public Material(int id, String assetPath) {
        this.sourceType = SOURCE_ASSET;
        this.id = id;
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
        this.name = name;
        this.thumbPath = thumbPath;
        this.url = url;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getFilePath() {
        return filePath;
    }
}
