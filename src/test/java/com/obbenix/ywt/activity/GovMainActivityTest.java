/*
 * Robolectric tests of GovMainActivity's tab bar, its reaction to web events posted on EventBus,
 * the IM tab's page, back-key handling and the delivery of activity results to hosted fragments.
 * Before building the activity, fresh() resets state a previous test could leave behind: saved
 * WsHelper values, the TabInfos fragments and the static current tab. Tabs are tapped through the
 * navigation bar's views, and each tab's DWebView is inspected by wrapping it in Page. Event 101
 * opens tab switching and 102 closes it again, while 109 marks the IM tab only while it is hidden.
 */
package com.obbenix.ywt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.next.easynavigation.view.EasyNavigationBar;
import com.obbenix.Page;
import com.obbenix.base.server.WsHelper;
import com.obbenix.h5.x5.webview.WebEventMessage;
import com.obbenix.h5.x5.webview.wendu.DWebView;
import com.obbenix.ywt.BuildConfig;
import com.obbenix.ywt.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GovMainActivityTest {
    private GovMainActivity activity;
    private ViewGroup tabs;

    @Before
    public void fresh() {
        // Saves blank values so no login data stored by an earlier test is seen.
        WsHelper.save("", "", "", "");
        List<Fragment> fs = TabInfos.getInstance().getFragments();
        // TabInfos is a singleton that outlives each activity, so its fragments are replaced by
        // new ones with the same web URL, except tab 2, which gets none.
        for (int i = 0; i < fs.size(); i++)
            fs.set(i, new WebViewFragment(i == 2 ? null : (String) ReflectionHelpers.getField(fs.get(i), "webUrl")));
        // currentTab is static and would otherwise carry the last test's tab into this one.
        ReflectionHelpers.setStaticField(GovMainActivity.class, "currentTab", 0);
        activity = Robolectric.buildActivity(GovMainActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        // The tab buttons are the navigation bar's second child; each button's own second child is
        // the dot checked by dot().
        tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigationBar)).getChildAt(1);
    }

    private void tap(int i) {
        tabs.getChildAt(i).performClick();
        // Idling runs the work the click posted to the main looper before the test checks which
        // fragment is shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void event(int code) {
        EventBus.getDefault().post(new WebEventMessage(code));
    }

    private boolean shown(int i) {
        return !TabInfos.getInstance().getFragment(i).isHidden();
    }

    private boolean dot(int i) {
        return ((ViewGroup) tabs.getChildAt(i)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    private Page tabPage(int i) {
        return new Page((DWebView) TabInfos.getInstance().getFragment(i).getView());
    }

    @Test
    public void tabsSwitchOnlyBetweenEvents101And102() {
        assertEquals(5, tabs.getChildCount());
        assertTrue(shown(0));
        tap(1);
        // Before event 101 a tap does not switch tabs.
        assertTrue(shown(0));
        assertFalse(shown(1));
        event(101);
        tap(1);
        assertTrue(shown(1));
        assertFalse(shown(0));
        assertEquals(1, GovMainActivity.getCurrentTab());
        // Both tab pages load the same H5 page URL.
        assertEquals(BuildConfig.H5_PAGE_URL, tabPage(0).shadow.getLastLoadedUrl());
        assertEquals(BuildConfig.H5_PAGE_URL, tabPage(1).shadow.getLastLoadedUrl());
        event(102);
        // After event 102 taps are ignored again and the current tab stays 1.
        tap(3);
        assertTrue(shown(1));
        assertEquals(1, GovMainActivity.getCurrentTab());
    }

    @Test
    public void loginLoadsImPageAndEvent109MarksImTab() throws Exception {
        // The bridge method call takes a JSON array of a handler name and its argument. adaptIM
        // makes tab 2 load the IM page, with ts and token taken from timestamp and accessToken.
        tabPage(0).call("call", "[\"adaptIM\",{\"userId\":\"7\",\"accessToken\":\"tk\",\"timestamp\":\"100\"}]", null);
        String im = tabPage(2).shadow.getLastLoadedUrl();
        assertTrue(im, im.startsWith("http://portal.example/app/uapp/im/index.html?userId=7&ts=100&token=tk"));
        event(109);
        // 109 shows the dot while tab 2 is hidden; showing the tab clears it, and later 109s leave
        // it off.
        assertTrue(dot(2));
        event(101);
        tap(2);
        assertTrue(shown(2));
        assertFalse(dot(2));
        event(109);
        assertFalse(dot(2));
    }

    @Test
    public void imTabLoadedBeforeLoginLoadsImPageOnLogin() throws Exception {
        TabInfos.getInstance().loadWeb(2);
        tabPage(0).call("call", "[\"adaptIM\",{\"userId\":\"7\",\"accessToken\":\"tk\",\"timestamp\":\"100\"}]", null);
        // If tab 2 was already loaded before login, the login loads WsHelper.buildH5Url() there.
        assertEquals(WsHelper.buildH5Url(), tabPage(2).shadow.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInTabPageElseDoublePressExits() throws Exception {
        Page page = tabPage(0);
        page.shadow.setCanGoBack(true);
        Thread.sleep(1100);
        // While the page can go back, back goes back in it and the key is consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.shadow.getGoBackInvocations());
        page.shadow.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back with no history shows the press-again toast and keeps the activity.
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press right after it finishes the activity and kills the process.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    public static class ResultFragment extends Fragment {
        int result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only request code 5 is recorded, so a result returned under any other code leaves 0.
            result = requestCode == 5 ? resultCode : 0;
        }
    }

    @Test
    public void hostedFragmentGetsItsActivityResult() {
        ResultFragment f = new ResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(f, "result").commitNow();
        // The fragment starts the request, so the result must come back through the activity to
        // this fragment under its own request code 5.
        f.startActivityForResult(new Intent(Intent.ACTION_PICK), 5);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, f.result);
    }
}
