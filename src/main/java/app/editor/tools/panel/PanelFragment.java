/*
 * Removes itself through a committed transaction on its parent fragment manager when the host
 * forwards a back press.
 */
package app.editor.tools.panel;

import androidx.fragment.app.Fragment;

/**
 * The panel tool of the frame editor. Back closes it.
 */
public class PanelFragment extends Fragment {
    public void onBackPressed() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
