/*
 * ItemAdapter subclass for backgrounds. showMask switches titles on, and bound rows take their
 * title from cutNames by position. Every setSelectedPosition call, including ones made by the base
 * class, also reports the previous and new positions to the SelectionListener, once one is set.
 */
package app.sticker.adapter;

import android.app.Activity;

import java.util.List;

import app.core.material.model.Material;

/**
 * The background list: with showMask it lists folders, each titled with its name from the cut
 * names; otherwise the patterns of one folder. A selection change is reported with the previous
 * and the new position.
 */
public class OverlayItemAdapter extends ItemAdapter {
    public interface SelectionListener {
        void onSelectionChanged(int previousPosition, int currentPosition);
    }

    public boolean showMask;
    /**
     * Indexed like items; the list may be shorter.
     */
    public List<String> cutNames;
    public SelectionListener selectionListener;

    public OverlayItemAdapter(List<Material> items, Activity activity, boolean showMask, int layoutRes) {
        super(items, activity, layoutRes);
        this.showMask = showMask;
        // Titles are shown exactly when folders are listed.
        setShowTitle(showMask);
    }

    public void setCutNames(List<String> cutNames) {
        this.cutNames = cutNames;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public void setSelectedPosition(int position) {
        // Captured before super overwrites selectedPosition; after that call the old value is
        // gone.
        int previous = selectedPosition;
        super.setSelectedPosition(position);
        if (selectionListener != null) {
            // Reported even when the position hasn't changed, such as reselecting 2 and getting
            // (2, 2).
            selectionListener.onSelectionChanged(previous, position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs first so the base bind is done before the title is replaced.
        super.onBindViewHolder(holder, position);
        // Rows past the end of cutNames, or every row while it is null, get no name from it.
        if (showMask && cutNames != null && position < cutNames.size()) {
            holder.title.setText(cutNames.get(position));
        }
    }
}
