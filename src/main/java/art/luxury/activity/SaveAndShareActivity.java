/*
 * Shows the image whose file path arrives in the "KEY_CHOOSE" extra, offers that file to other
 * apps through a chooser, and returns to the home screen.
 */
package art.luxury.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import art.luxury.mainHome.StartHomeActivity;

import luxury.art.blend.me.photo.maker.R;

public class SaveAndShareActivity extends AppCompatActivity {

    public String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        // path is read once here, and both the preview and the share button use it.
        path = getIntent().getStringExtra("KEY_CHOOSE");
        ((ImageView) findViewById(R.id.img_saved)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            startActivity(Intent.createChooser(share, "Share to"));
        });
        findViewById(R.id.btn_home).setOnClickListener(v -> {
            // CLEAR_TOP closes the activities above an existing home screen instead of stacking
            // another one on top of them, and finish() closes this screen as well.
            startActivity(new Intent(this, StartHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }
}
