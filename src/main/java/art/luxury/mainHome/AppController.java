/*
 * Stores itself in a static field on creation, so getInstance returns the Application; it is null
 * before onCreate runs.
 */
package art.luxury.mainHome;

import android.app.Application;

public class AppController extends Application {

    public static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
