package art.luxury.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import art.luxury.mainHome.StartHomeActivity;

import androidx.appcompat.app.AppCompatActivity;

import photo.editor.ui.font.FontManager;

import luxury.art.blend.me.photo.maker.R;

public class SplashActivity extends AppCompatActivity {
    /**
     * Bound to the main looper so the delayed task runs on the UI thread and can be cancelled in
     * onDestroy.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView logo = findViewById(R.id.txt_splash_logo);
        logo.setText("Blend Me Maker");
        logo.setTypeface(FontManager.getInstance(this).typeface);
        TextView copyRight = findViewById(R.id.txt_splash_copy_right);
        copyRight.setText(getString(R.string.copy_right) + " " + getString(R.string.store_app_name));
        copyRight.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/NanamiPro-Regular2.otf"));
        // The splash finishes itself as it starts the home screen, so back from home does not
        // return here.
        handler.postDelayed(() -> {
                    SplashActivity.this.finish();
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, StartHomeActivity.class));
                }, 2000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash closed before its 2000 ms opens no home screen.
        handler.removeCallbacksAndMessages(null);
    }
}
