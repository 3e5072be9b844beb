package core.app.fragments;

import androidx.fragment.app.Fragment;

/**
 * The frame editor's text panel as a fragment; the editor holds a slot for it.
 */
public class TextFragment extends Fragment {
}
