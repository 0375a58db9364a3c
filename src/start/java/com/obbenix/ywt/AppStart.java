/*
 * Drives the app's launch chain under Robolectric and saves a picture of the screen it ends on.
 * start grants the adapter's permissions and builds the launcher's activity. Then, up to ten
 * times, it clicks through a guide pager if one is shown and waits in nextStarted for the next
 * started intent. It stops at the main activity or when no intent comes. Finally it prints the URL
 * last loaded by any platform web view and draws the decor view into target/start-screen.png.
 */
package com.obbenix.ywt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.obbenix.base.pub.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: Robolectric is the host. It launches the app from its launcher intent and starts each
 * activity the app asks for, granting every permission asked, until the main screen is up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so permission checks during launch already see
        // them.
        shadowOf(app).grantPermissions(BaseApplication.getAppAdapter().getPermissions().toArray(new String[0]));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        Class<?> main = BaseApplication.getApplication().getMainActivity();
        // Ten steps bound the loop if screens keep starting one another; a null intent after about
        // ten seconds of waiting also ends it.
        for (int step = 0; intent != null && step < 10; step++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and visible, so the screen's own activity starts
            // are recorded before nextStarted looks.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("screen: " + screen.getName());
            if (screen == main) {
                break;
            }
            pressEnterOnLastGuidePage(activity);
            intent = nextStarted(app);
        }
        // Only a platform WebView in the tree matches; without one, no URL is printed.
        View webView = find(activity.getWindow().getDecorView(), android.webkit.WebView.class);
        if (webView != null) {
            ShadowWebView shadow = shadowOf((android.webkit.WebView) webView);
            System.out.println("web view loads: " + shadow.getLastLoadedUrl());
        }
        View decor = activity.getWindow().getDecorView();
        // Each side is at least 1, because createBitmap rejects zero and the decor may not be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if the target folder does not
        // exist.
        File png = new File(System.getProperty("user.dir"), "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png);
    }

    /** Waits, running the main looper, for the next activity the app starts. */
    private static Intent nextStarted(Application app) throws InterruptedException {
        // 500 rounds of 20 ms give background work about ten seconds to start the next screen.
        for (int i = 0; i < 500; i++) {
            // Runs main-thread tasks that are due, so that activity starts posted by them are
            // recorded.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** On the guide, a user swipes to the last page and presses its enter button. */
    private static void pressEnterOnLastGuidePage(Activity activity) {
        ViewPager pager = (ViewPager) find(activity.getWindow().getDecorView(), ViewPager.class);
        if (pager == null) {
            return;
        }
        // Jumps straight to the last page without animation, since only that page shows the enter
        // button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // Lets the pager build the last page's views before findViewById looks for btn_enter.
        shadowOf(Looper.getMainLooper()).idle();
        Button enter = activity.findViewById(com.obbenix.base.R.id.btn_enter);
        enter.performClick();
    }

    /**
     * Depth-first search that checks the view itself, then its children in order, and returns the
     * first match.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
