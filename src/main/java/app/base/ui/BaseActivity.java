/*
 * Base for the app's activities. onCreate registers a connectivity receiver and lets the subclass
 * prepare data. It then sets one of three root layouts according to the subclass's LayoutMode and
 * finds the content frame that subclasses fill. The toolbar and back button are wired only in some
 * modes. The receiver registered in onCreate is unregistered in onDestroy.
 */
package app.base.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import art.luxury.widgets.textview.TextViewMainFont;

import app.core.util.ConnectionUtils;

import luxury.art.blend.me.photo.maker.R;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Set only by setupToolbar, so it stays null in NONE mode.
     */
    public Toolbar toolbar;
    public FrameLayout contentFrame;
    public Context activity;
    public TextViewMainFont titleView;

    /**
     * Sends each connectivity broadcast to showNetworkMessage as a connected or disconnected
     * message id. The choice rests on ConnectionUtils.isConnected() when the broadcast arrives,
     * not on the intent's extras.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectionUtils.isConnected()) {
                showNetworkMessage(R.string.msg_network_connected);
            } else {
                showNetworkMessage(R.string.msg_network_notify);
            }
        }
    };

    public void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Empty hook; subclasses override it to show the message for the given string resource id.
     */
    public void showNetworkMessage(int messageId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData runs before any content view exists, and initViews must follow
        // applyLayout because findViewById finds the content frame only once a layout is set.
        this.activity = this;
        registerNetworkReceiver();
        initData();
        applyLayout();
        initViews();
    }

    public final void applyLayout() {
        // MENU_LEFT and NORMAL fall through to setupToolbar at the end. NAVI also adds a back
        // button and returns. NONE sets the plain content layout with no toolbar. Any other value,
        // null included, sets no layout.
        if (getLayoutMode() == LayoutMode.MENU_LEFT) {
            setContentView(R.layout._base_drawer);
        } else if (getLayoutMode() == LayoutMode.NAVI) {
            setContentView(R.layout._base_nav);
            setupToolbar();
            setupBackButton();
            return;
        } else if (getLayoutMode() == LayoutMode.NORMAL) {
            setContentView(R.layout._base_nav);
        } else {
            if (getLayoutMode() == LayoutMode.NONE) {
                setContentView(R.layout._base_content);
            }
            return;
        }
        setupToolbar();
    }

    public abstract void initData();

    public final void initViews() {
        contentFrame = findViewById(R.id.content_main);
    }

    /**
     * titleView is assigned only in setupToolbar, so this needs a mode that sets up the toolbar
     * (NAVI, NORMAL or MENU_LEFT).
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.tb_tv_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.color_text_toolbar));
        setSupportActionBar(toolbar);
        // Clearing the action bar title leaves titleView as the only visible title.
        getSupportActionBar().setTitle("");
    }

    public void setupBackButton() {
        // Needs setupToolbar to have run first, since it uses the action bar and toolbar that
        // method sets.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public abstract LayoutMode getLayoutMode();

    public enum LayoutMode {
        NAVI,
        NORMAL,
        MENU_LEFT,
        NONE,

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(networkReceiver);
    }
}
