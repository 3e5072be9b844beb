/*
 * Builds the brush panel from its layout and turns taps and slider moves into listener calls.
 * Erase and restore act as a pair, with one of them marked at a time. Zoom toggles on and off, and
 * the size and hardness sliders report each value. The starting slider values travel in the
 * fragment's arguments, while the undo button's state and click handler wait in fields until the
 * view exists. The listener must be set before the user touches anything, since every handler
 * calls it without a null check.
 */
package app.brush;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import luxury.art.blend.me.photo.maker.R;

/**
 * The brush options: erase or restore, zoom, undo, and the size and hardness sliders, whose changes
 * go to the listener; letting go of a slider hides its preview.
 */
public class BrushOptionsController extends Fragment {
    public interface BrushOptionsListener {
        void onBrushShapeSelected(BrushShape brushShape);

        void onHidePreview();

        void onClearPreview();

        void onRestoreSelected();

        void onEraseSelected();

        void onStrokeWidthChanged(int size);

        void onBlurRadiusChanged(int radius);

        void onZoomStateChanged(boolean zoom);
    }

    public BrushOptionsListener listener;
    public View.OnClickListener undoClick;
    public View undoButton;
    /**
     * Holds the value from a setUndoEnabled call made before onCreateView, so the button gets it
     * once it is inflated.
     */
    public boolean undoEnabled;

    /**
     * The values go in the arguments Bundle rather than in fields, so the fragment system hands
     * them back when it recreates the fragment.
     */
    public static BrushOptionsController newInstance(int size, int hardness) {
        BrushOptionsController controller = new BrushOptionsController();
        Bundle args = new Bundle();
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        controller.setArguments(args);
        return controller;
    }

    public void setOptionsListener(BrushOptionsListener listener) {
        this.listener = listener;
    }

    public void setOnUndoClick(View.OnClickListener undoClick) {
        this.undoClick = undoClick;
    }

    /**
     * undoButton stays null until onCreateView, so the value is stored first and applied to the
     * button only if it already exists.
     */
    public void setUndoEnabled(boolean enabled) {
        undoEnabled = enabled;
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brush_options, container, false);
        View erase = view.findViewById(R.id.btn_brush_erase);
        View restore = view.findViewById(R.id.btn_brush_restore);
        View zoom = view.findViewById(R.id.btn_brush_zoom);
        undoButton = view.findViewById(R.id.btn_brush_undo);
        undoButton.setEnabled(undoEnabled);
        undoButton.setOnClickListener(undoClick);
        // Erase is the mode marked at start. Each tap below marks one of the pair and clears the
        // other, and clears the preview before announcing the new mode.
        erase.setSelected(true);
        erase.setOnClickListener(v -> {
            erase.setSelected(true);
            restore.setSelected(false);
            listener.onClearPreview();
            listener.onEraseSelected();
        });
        restore.setOnClickListener(v -> {
            erase.setSelected(false);
            restore.setSelected(true);
            listener.onClearPreview();
            listener.onRestoreSelected();
        });
        zoom.setOnClickListener(v -> {
            // Zoom flips its own selected state and reports the new one, so the first tap sends
            // true and the second sends false.
            zoom.setSelected(!zoom.isSelected());
            listener.onZoomStateChanged(zoom.isSelected());
        });
        slider(view.findViewById(R.id.sb_brush_size), getArguments().getInt("size"), true);
        slider(view.findViewById(R.id.sb_brush_hardness), getArguments().getInt("hardness"), false);
        return view;
    }

    /**
     * Progress is set before the change listener is attached, so the starting value is not
     * reported. After that, every change, whether by the user or by code, goes to the listener: as
     * stroke width for the size slider, otherwise as blur radius.
     */
    public void slider(SeekBar seekBar, int progress, boolean size) {
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (size) {
                    listener.onStrokeWidthChanged(progress);
                } else {
                    listener.onBlurRadiusChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger ends the preview shown while dragging.
                listener.onHidePreview();
            }
        });
    }
}
