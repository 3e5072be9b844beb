package editor.core.fragment;

import androidx.fragment.app.Fragment;

/**
 * The shape tool; the frame editor holds a slot for it.
 */
public class ShapeFragment extends Fragment {
}
