/*
 * Runs after the base onCreate has created the content frame. It calls preInit, inflates the
 * subclass's layout into that frame, then calls setupViews and loadData in that order.
 */
package app.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;

public abstract class BaseContentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preInit();
        inflateContent();
        setupViews();
        loadData();
    }

    public void preInit() {

    }

    public abstract int getLayoutId();

    public abstract void setupViews();

    public abstract void loadData();

    public final void inflateContent() {
        LayoutInflater inflater = getLayoutInflater();
        int layoutId = getLayoutId();
        inflater.inflate(layoutId, contentFrame);
    }

}
