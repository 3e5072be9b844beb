package core.app.fragments;

import androidx.fragment.app.Fragment;

/**
 * The frame editor's watermark panel as a fragment; the editor holds a slot for it.
 */
public class WatermarkFragment extends Fragment {
}
