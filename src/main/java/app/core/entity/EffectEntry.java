/*
 * Pairs a filter Effect with the bitmap its list item shows; callers set both fields.
 */
package app.core.entity;

import android.graphics.Bitmap;

import lib.filter.pack.model.Effect;

/**
 * One item of a filter list: the filter and the picture it shows (the photo, then its filtered
 * thumbnail).
 */
public class EffectEntry {
    public Bitmap bitmap;
    public Effect effect;
}
