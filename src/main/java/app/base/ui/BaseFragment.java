/*
 * Fragment base that fixes the setup order. onCreate stores the host activity as context and calls
 * initData. onCreateView inflates getLayoutId() without attaching it to the container, and
 * onViewCreated hands the inflated view to bindViews before setupViews runs.
 */
package app.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, when the fragment is attached, so context holds the host activity.
        context = getActivity();
        initData();
    }


    public abstract int getLayoutId();

    public abstract void bindViews(View view);

    public abstract void initData();

    public abstract void setupViews();
}
