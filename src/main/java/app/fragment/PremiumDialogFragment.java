/*
 * A full-screen premium offer shown as a plain Fragment that removes itself when closed.
 * newInstance stores a lightBg flag in the arguments. closeDialog first notifies the optional
 * OnCloseListener, then removes the fragment through the host activity's fragment manager. The
 * host is captured in onCreateView, so the view must exist before closeDialog is called.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import art.luxury.mainHome.AppController;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import luxury.art.blend.me.photo.maker.R;

public class PremiumDialogFragment extends Fragment {

    public FragmentActivity host;
    public OnCloseListener listener;

    public static PremiumDialogFragment newInstance(boolean lightBg) {
        Bundle args = new Bundle();
        args.putBoolean("lightBg", lightBg);

        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * commitAllowingStateLoss does not throw if the host has already saved its state. The method
     * always returns true.
     */
    public boolean closeDialog() {
        if (listener != null) {
            listener.onClose();
        }

        // Remove this fragment from its host
        FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);

        host = getActivity();
        AppController app = ((AppController) host.getApplication());
        return root;
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
