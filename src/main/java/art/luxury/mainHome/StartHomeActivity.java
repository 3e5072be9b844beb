package art.luxury.mainHome;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import art.luxury.activity.SlimBodyActivity;
import luxury.art.blend.me.photo.maker.R;

public class StartHomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_home);
    }

    /** Opens the body editor (or, with hairColor, the hair-colour editor) on the picked photo. */
    public void openBodyEditor(String path, int orientation, boolean hairColor) {
        Intent intent = new Intent(this, SlimBodyActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("HairColor", hairColor);
        startActivity(intent);
    }
}
