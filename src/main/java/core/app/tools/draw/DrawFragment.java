package core.app.tools.draw;

import androidx.fragment.app.Fragment;

/**
 * The draw tool; the frame editor holds a slot for it.
 */
public class DrawFragment extends Fragment {
}
