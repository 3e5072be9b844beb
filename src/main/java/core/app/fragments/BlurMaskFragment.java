package core.app.fragments;

import androidx.fragment.app.Fragment;

/**
 * The blur mask tool; the frame editor removes it when its result or the eraser's comes back.
 */
public class BlurMaskFragment extends Fragment {
}
