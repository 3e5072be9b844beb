package core.app.fragments;

import androidx.fragment.app.Fragment;

/**
 * The frame editor's frame panel as a fragment; the editor holds a slot for it.
 */
public class FrameFragment extends Fragment {
}
