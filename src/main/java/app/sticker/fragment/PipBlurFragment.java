package app.sticker.fragment;

import androidx.fragment.app.Fragment;

/**
 * The PiP blur tool; the frame editor holds a slot for it.
 */
public class PipBlurFragment extends Fragment {
}
