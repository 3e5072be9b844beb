/*
 * Plain data holder for one photo bucket. itemIds and orientations are parallel lists, so index i
 * in both describes the same photo.
 */
package app.photo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder (bucket) of the device's photo library: its photo ids and their orientations, in
 * the same order, and the GalleryItems the grid shows.
 */
public class Album {
    public List<GalleryItem> items;
    public String name;
    public int bucketId;
    public long coverId;
    public List<Long> itemIds = new ArrayList<Long>();
    public List<Integer> orientations = new ArrayList<Integer>();
}
