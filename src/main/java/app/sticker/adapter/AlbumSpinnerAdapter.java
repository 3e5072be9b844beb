/*
 * BaseAdapter for the album spinner. Both the closed view and the drop-down rows show an album
 * cover item's name in the given typeface, built with the platform's simple spinner layouts.
 */
package app.sticker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.photo.model.GalleryItem;

/**
 * Album names for the album spinner, from the album cover items.
 */
public class AlbumSpinnerAdapter extends BaseAdapter {
    public Context context;
    public List<GalleryItem> items;
    public Typeface typeface;

    public AlbumSpinnerAdapter(Context context, List<GalleryItem> items, Typeface typeface) {
        this.context = context;
        this.items = items;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // The selected item is the album's name string, not the GalleryItem.
        return items.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        // The id is the cover item's photo id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return nameView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return nameView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * Both platform layouts have a TextView root, which is what makes the cast valid. A recycled
     * view is retyped and relabelled, because it may have shown another album.
     */
    public View nameView(int layout, int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setTypeface(typeface);
        view.setText(items.get(position).name);
        return view;
    }
}
