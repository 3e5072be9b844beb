/*
 * Creates a bare SeekBar in code, with max as its range and a quarter of max as its starting
 * point. Only changes the user makes are reported to the listener. setMax must be called before
 * the view is created, because max is read only in onCreateView.
 */
package app.brush;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

/**
 * One slider for the strength of the blur.
 */
public class BrushSlider extends Fragment {
    public interface BlurSliderListener {
        void onValueChanged(int value);
    }

    public int max = 100;
    public BlurSliderListener listener;

    public void setMax(int max) {
        this.max = max;
    }

    public void setListener(BlurSliderListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        // The brush canvas first blurs by a quarter of the range.
        seekBar.setProgress(max / 4);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code, such as the quarter-range start, stop here. With integer
                // division, a max of 100 starts at 25 and a max of 10 starts at 2.
                if (fromUser) {
                    listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return seekBar;
    }
}
