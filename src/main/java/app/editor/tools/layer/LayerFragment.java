/*
 * Takes itself out of its parent fragment manager, in a committed transaction, when the host
 * passes it a back press.
 */
package app.editor.tools.layer;

import androidx.fragment.app.Fragment;

/**
 * The layer tool of the frame editor. Back closes it.
 */
public class LayerFragment extends Fragment {
    public void onBackPressed() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
