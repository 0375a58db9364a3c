/*
 * Robolectric tests for the launch path. EnterActivity finishes and starts the guide on a first
 * run and InitializationActivity after that. The guide's enter button stores isFirst false in
 * TB_SYS_PARAM, and the guide shows one page per adapter image with the enter button only on the
 * last. Extras from another app are cached in ACache, and a bad sign sends a message back to the
 * caller's activity. launch and next read the class name of the activity started next; find
 * collects every view of a type.
 */
package com.obbenix.base.common.active.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.obbenix.base.R;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.tool.Md5Util;
import com.obbenix.base.tool.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private String launch(Intent intent) {
        Activity enter = Robolectric.buildActivity(EnterActivity.class, intent).setup().get();
        // EnterActivity must finish itself on every launch after starting the next screen.
        assertTrue(enter.isFinishing());
        return next(enter);
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following start; if no start was recorded, this throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunShowsGuideThenLaterRunsGoToSplash() {
        // With nothing stored yet, the first launch goes to the guide.
        assertEquals(GuideActivity.class.getName(), launch(new Intent()));
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Runs posted main-thread work so the guide's pages exist before the click.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_enter).performClick();
        // With a default of true, this passes only if the click stored a Boolean false, which
        // SPUtils.put keeps typed.
        assertEquals(Boolean.FALSE, SPUtils.get("TB_SYS_PARAM", "isFirst", true));
        assertEquals(InitializationActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());
        // The same empty intent now leads to InitializationActivity, since the flag is stored.
        assertEquals(InitializationActivity.class.getName(), launch(new Intent()));
    }

    @Test
    public void guidePagesShowAdapterImagesWithEnterOnlyOnLast() {
        // Two images, so the pager must show two pages, and the second is the last.
        BaseApplication.getAppAdapter().setGuideBackgroundResource(R.mipmap.pic_guide_gov, R.mipmap.pic_guide_cus);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = find(guide.getWindow().getDecorView(), ViewPager.class).get(0);
        List<ImageView> images = find(pager, ImageView.class);
        assertEquals(2, images.size());
        for (ImageView image : images) {
            // A page is the last one when its background came from pic_guide_cus, the second image
            // passed.
            boolean last = shadowOf(image.getBackground()).getCreatedFromResId() == R.mipmap.pic_guide_cus;
            // Searches the image's own parent so that each page's button is checked, not the first
            // one in the window.
            View enter = ((View) image.getParent()).findViewById(R.id.btn_enter);
            assertEquals(last ? View.VISIBLE : View.GONE, enter.getVisibility());
        }
    }

    @Test
    public void entryFromAnotherAppCachesItsExtras() {
        // Extras of several types, texts, a long and an int, as a calling app passes them.
        Intent call = new Intent().putExtra("name", "Li").putExtra("idCard", "110101").putExtra("ts", 1234L)
                .putExtra("sign", "s1").putExtra("id", "7").putExtra("className", "com.other.Back")
                .putExtra("packageName", "com.other").putExtra("minScore", 80);
        assertEquals(GuideActivity.class.getName(), launch(call));
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        String[][] want = {{"name", "Li"}, {"idCard", "110101"}, {"ts", "1234"}, {"sign", "s1"}, {"id", "7"},
                {"className", "com.other.Back"}, {"packageName", "com.other"}, {"minScore", "80"}};
        for (String[] kv : want) {
            // Every value is cached as text: the long 1234 as "1234" and the int 80 as "80".
            assertEquals(kv[0], kv[1], cache.getAsString(kv[0]));
        }
        // A second launch with only a name replaces the name and caches ts as "0", while idCard
        // keeps its earlier value.
        launch(new Intent().putExtra("name", "Wang"));
        assertEquals("Wang", cache.getAsString("name"));
        assertEquals("110101", cache.getAsString("idCard"));
        assertEquals("0", cache.getAsString("ts"));
    }

    @Test
    public void signCheckSendsAFailureBackToTheCaller() {
        // Installs a fake calling app with a com.other.Back activity for the failure intent to
        // name.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        pm.installPackage(other);
        pm.addActivityIfNotPresent(new ComponentName("com.other", "com.other.Back"));
        // MD5 of the other extras joined as key=value& in this order; a launch that carries it
        // goes to the guide.
        String sign = Md5Util.md5("name=Li&idCard=1&ts=5&id=7&appKey=com.other&minScore=80"
                + "&className=com.other.Back&packageName=com.other");
        Intent call = new Intent().putExtra("name", "Li").putExtra("idCard", "1").putExtra("ts", 5L)
                .putExtra("id", "7").putExtra("appKey", "com.other").putExtra("minScore", 80)
                .putExtra("className", "com.other.Back").putExtra("packageName", "com.other");
        // new Intent(call) copies the extras, so this sign is not added to call, which gets the
        // bad sign below.
        assertEquals(GuideActivity.class.getName(), launch(new Intent(call).putExtra("sign", sign)));
        Activity enter = Robolectric.buildActivity(EnterActivity.class, call.putExtra("sign", "bad")).setup().get();
        // Even with a bad sign, the guide starts first and the failure intent follows.
        assertEquals(GuideActivity.class.getName(), next(enter));
        // next has already taken the guide intent, so this reads the second start.
        Intent back = shadowOf(enter).getNextStartedActivity();
        assertEquals("com.other.Back", back.getComponent().getClassName());
        // The sign-check failure text travels in the msg extra.
        assertEquals("签名校验失败", back.getStringExtra("msg"));
    }

    /**
     * Collects every match depth-first; the children of a matching view are not searched.
     */
    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
