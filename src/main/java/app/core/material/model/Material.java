/*
 * Holds one material of any origin in a single mutable bean. The source fields say where its
 * picture comes from, and the catalogue fields describe a shop pack; Gson fills those from JSON by
 * field name. sourceType doubles as the kind returned by getType, and setStatus keeps it in step
 * with the download status. getStoragePath and getSavePath turn the category and name into the
 * relative folder a pack is stored under.
 */
package app.core.material.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A material (sticker, frame, background ...) to pick: a bundled asset or a downloaded file, or a
 * pack of the materials shop's catalogue (read from the server's JSON: name ... premium).
 */
public class Material {
    public static final int SOURCE_ASSET = 0;
    public static final int SOURCE_FILE = 2;

    public int sourceType;
    public String assetPath;
    public String filePath;
    /**
     * Set by each path-taking constructor to whichever of assetPath or filePath applies; getPath
     * returns it.
     */
    public String localPath;
    /** A drawable resource, for materials bundled as resources (0: none). */
    public int resId;
    public String tag;
    /** A picture already in memory, for materials made on the spot (a cut, a copy). */
    public transient Bitmap bitmap;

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

    /** The frame editor's name for setType: 3 a bundled cut folder, 0 a downloaded background pack. */
    public void setCategory(int type) {
        setType(type);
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

    // A pack of the shop's catalogue. status: 1 not downloaded, 2 downloaded (4, 32: ad slots).
    public String name;
    public String category;
    public List<String> tags;
    public int count;
    public String thumbnailUrl;
    public String thumbnailPath;
    public String url;
    public long size;
    public boolean premium;
    public int status;

    public String getName() {
        return name;
    }

    /** The pack's id: its folder name, shown as its title and handed back to the editor. */
    public String getPackageName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getCount() {
        return count;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getStatus() {
        return status;
    }

    /** A pack of the shop: 2 downloaded (its type a file), else 1 (to download). */
    public void setStatus(int status) {
        this.status = status;
        // Status 2 makes the material a file. Every other status, ad-slot values included, makes
        // it type 1.
        this.sourceType = status == 2 ? SOURCE_FILE : 1;
    }

    public void setFlags(int flags) {
        // Unlike setStatus, this sets only status and leaves sourceType alone.
        this.status = flags;
    }

    /** 0: a bundled asset, 1: a pack to download from the shop, 2: a file (downloaded), 3: made on the spot. */
    public int getType() {
        return sourceType;
    }

    /** The folder (under the app's external files) that the editors list this kind of pack from. */
    public String getStoragePath() {
        // A null category falls through to /bg/ without an exception, as does any category other
        // than sticker or frame.
        return "sticker".equals(category) ? "/s/" : "frame".equals(category) ? "/f/" : "/bg/";
    }

    public String getSavePath() {
        // For category frame and name gold, this gives /f/gold.
        return getStoragePath() + name;
    }
}
