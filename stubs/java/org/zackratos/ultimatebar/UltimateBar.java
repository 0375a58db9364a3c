// A stand-in for the UltimateBar library (org.zackratos.ultimatebar), which no registry here serves;
// written from the app's calls (GuideActivity, InitializationActivity): the status bar of an activity.
package org.zackratos.ultimatebar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UltimateBar {

    private final Window window;

    public UltimateBar(Activity activity) {
        this.window = activity.getWindow();
    }

    /** A transparent status bar with the content laid out beneath it. */
    public void setImmersionBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** A status bar of the colour, darkened by a black layer of the given alpha (0 to 255). */
    public void setColorBar(int color, int alpha) {
        float keep = 1 - alpha / 255f;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.rgb((int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
    }
}
