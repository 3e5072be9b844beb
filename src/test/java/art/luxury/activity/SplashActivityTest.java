package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import art.luxury.mainHome.StartHomeActivity;
import luxury.art.blend.me.photo.maker.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsNameAndCopyrightThenOpensHomeAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Blend Me Maker", ((TextView) splash.findViewById(R.id.txt_splash_logo)).getText().toString());
        assertEquals(splash.getString(R.string.copy_right) + " " + splash.getString(R.string.store_app_name),
                ((TextView) splash.findViewById(R.id.txt_splash_copy_right)).getText().toString());

        // The clock is moved by hand: 1900 ms keeps the splash open, and 200 ms more reach 2100
        // ms, past the two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
