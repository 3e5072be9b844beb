/*
 * Plain data holder for one gallery grid cell, shared by the album list, the album spinner and the
 * photo grid adapters.
 */
package app.photo.model;

import android.app.Activity;

/**
 * One cell of the gallery grid: a photo, or with isAlbum an album cover. count is the number of
 * photos of an album, and for a photo the number of times it is picked.
 */
public class GalleryItem {
    public String name;
    public int count;
    public boolean isAlbum;
    public long id;
    public int orientation;

    /**
     * The activity argument is not stored; only the other values are kept.
     */
    public GalleryItem(Activity activity, String name, int count, boolean isAlbum, long id, int orientation) {
        this.name = name;
        this.count = count;
        this.isAlbum = isAlbum;
        this.id = id;
        this.orientation = orientation;
    }

    public int getCount() {
        return count;
    }

    /**
     * For a photo this is its pick count: ImageGridAdapter shows a badge and a check mark only
     * while it is above zero.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public long getId() {
        return id;
    }
}
