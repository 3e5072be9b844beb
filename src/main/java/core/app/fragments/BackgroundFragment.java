package core.app.fragments;

import androidx.fragment.app.Fragment;

/**
 * The frame editor's background panel as a fragment; the editor holds a slot for it.
 */
public class BackgroundFragment extends Fragment {
}
