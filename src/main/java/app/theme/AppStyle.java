package app.theme;

import android.graphics.Typeface;

import art.luxury.mainHome.AppController;

import luxury.art.blend.me.photo.maker.R;

public class AppStyle {

    /**
     * This is a mutable static shared by every caller.
     */
    public static  float baseSize = 40;

    // Loads the main font and text color; the results are not kept
    static {
        Typeface.createFromAsset(AppController.getInstance().getAssets(),"font_text/ahundredmiles.ttf");
        AppController.getInstance().getResources().getColor(R.color.white);

    }

}
