/*
 * Shows a red/blue channel-shift effect on a source bitmap and hands the result back.
 * setSourceBitmap and setListener must be called before the view is created: onCreateView wires
 * back and save to the listener and renders once at the bar's starting strength. Each change of
 * the bar renders a new bitmap from the untouched source, so shifts never pile up, and save sends
 * the latest one.
 */
package core.app.feature.glitch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.cropper.ui.CropFragment;
import luxury.art.blend.me.photo.maker.R;

/**
 * The glitch tool of the frame editor: the source bitmap with its red channel shifted one way and
 * its blue channel the other, as far as the strength bar says; save hands the result to the
 * listener, back closes.
 */
public class GlitchFragment extends Fragment {
    public Bitmap sourceBitmap;
    public CropFragment.CropListener listener;
    public Bitmap glitched;
    public ImageView imageView;

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    public void setListener(CropFragment.CropListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_glitch, container, false);
        imageView = view.findViewById(R.id.glitch_image);
        view.findViewById(R.id.glitch_back).setOnClickListener(v -> listener.setActive(false));
        view.findViewById(R.id.glitch_save).setOnClickListener(v -> listener.onBitmapReady(glitched));
        SeekBar strength = view.findViewById(R.id.glitch_strength);
        strength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                glitch(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Renders once so that glitched exists before the user touches the bar or presses save.
        glitch(strength.getProgress());
        return view;
    }

    /** Strength 100 shifts each of the two channels by a tenth of the width. */
    public void glitch(int strength) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // Example: width 1080 at strength 50 gives shift 54. Integer division makes small
        // strengths on narrow images shift by 0, which gives an unchanged copy.
        int shift = strength * width / 1000;
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        sourceBitmap.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                // Red is read shift pixels to the left, so the red channel appears moved right.
                // Reads are clamped to the row ends, so edge pixels repeat instead of wrapping
                // into the next row.
                int red = in[row + Math.max(0, x - shift)];
                int blue = in[row + Math.min(width - 1, x + shift)];
                // Alpha and green stay from the pixel itself. Only the red and blue bytes come
                // from the shifted positions.
                out[row + x] = (in[row + x] & 0xFF00FF00) | (red & 0x00FF0000) | (blue & 0x000000FF);
            }
        }
        // A new bitmap is made on each call; the previous one is simply replaced.
        glitched = Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
        imageView.setImageBitmap(glitched);
    }
}
