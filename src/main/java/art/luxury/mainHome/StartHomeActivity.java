package art.luxury.mainHome;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import luxury.art.blend.me.photo.maker.R;

public class StartHomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_home);
    }
}
