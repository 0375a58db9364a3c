/*
 * Tests the splash activity, InitializationActivity, under Robolectric against a MockWebServer.
 * serve() starts the server before each test and points the app adapter's server URL at it, and
 * stop() shuts it down afterwards. answerParams queues the parameter reply before the activity is
 * built, because building it with setup() starts its work right away. waitFor keeps draining the
 * main looper while the reply arrives on another thread. The tests cover four paths: permissions
 * granted, a reply that is not JSON, a server version newer than the app, and permissions refused.
 */
package com.obbenix.base.common.active.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.database.DbFactory;
import com.obbenix.base.common.file.UpgradeAlertDialog;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.ywt.activity.CusMainActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server and port.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The permissions the app adapter declares are used two ways: to check that the activity asks
     * for all of them, and to grant them in advance.
     */
    private final String[] perms = BaseApplication.getAppAdapter().getPermissions().toArray(new String[0]);

    @Before
    public void serve() throws Exception {
        server.start();
        // There is no scheme here and the URL ends in "/app". The first test expects the request
        // path to be this "/app" followed by the request's own path.
        BaseApplication.getAppAdapter().setServerUrl("localhost:" + server.getPort() + "/app");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void answerParams(String versionCode) throws Exception {
        // The reply is nested. "data" holds a JSON string, and the version code and version name
        // are themselves JSON strings keyed by "qhc". With Constant.VERSION_CODE at 208, a code of
        // "1" leads straight on to main, while "999" brings up the upgrade dialog.
        JSONObject params = new JSONObject().put("PRINT_DELAY_SEC", JSONObject.NULL).put("PUB_KEY", "k1")
                .put("SERVER_VERSION_CODE", new JSONObject().put("qhc", versionCode).toString())
                .put("SERVER_VERSION_NAME", new JSONObject().put("qhc", "9.9").toString());
        // The outer envelope carries isOk and the parameters as a string; a single reply serves
        // one request.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("isOk", true).put("data", params.toString()).toString()));
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each round, which is about
     * 10 s. It returns the final check so the caller can assert on it.
     */
    private static boolean waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private void answerPermissionRequest(Activity splash, int result) {
        // Reads the permission request the activity made during setup.
        ShadowActivity.PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
        // Pops the head of the started-activity queue before the answer is given.
        shadowOf(splash).getNextStartedActivity();
        assertTrue(Arrays.asList(req.requestedPermissions).containsAll(Arrays.asList(perms)));
        // Every requested permission gets the same result code, so the activity sees all of them
        // granted or all of them denied.
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, result);
        // The result is delivered straight to the activity, and the looper is then idled so the
        // work it posts runs.
        splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean mainStarted(Activity a) {
        // Peeks without consuming the intent, so waitFor can poll repeatedly and later checks
        // still see it.
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(CusMainActivity.class.getName());
    }

    @Test
    public void grantedSplashLoadsServerParamsAndOpensMain() throws Exception {
        answerParams("1");
        Activity splash = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        answerPermissionRequest(splash, PackageManager.PERMISSION_GRANTED);
        // Waits up to 10 s for the parameter request the activity sends once permissions are
        // granted.
        assertEquals("/app/app/appc/sys/getAppParam.do", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertTrue(waitFor(() -> mainStarted(splash)));
        assertEquals("k1", Constant.ServerParam.PUB_KEY.getValue());
        assertEquals(1, Constant.ServerParam.SERVER_VERSION_CODE.getValueAsInt());
        // The app's version code of 208 is above the served code of 1, so no upgrade is offered.
        assertEquals(208, Constant.VERSION_CODE);
        assertNotNull(DbFactory.getSysDb());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void replyThatIsNoJsonObjectStillOpensMain() throws Exception {
        // Granting the permissions first means the activity makes no permission request and goes
        // straight to the server.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // "busy" is not a JSON object; the test expects the activity to carry on to main anyway.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("busy"));
        Activity splash = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        assertTrue(waitFor(() -> mainStarted(splash)));
    }

    @Test
    public void newerServerVersionOffersUpgradeAndLaterGoesOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // The served code 999 is above 208, which brings up the upgrade dialog.
        answerParams("999");
        Activity splash = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeAlertDialog));
        UpgradeAlertDialog dialog = (UpgradeAlertDialog) ShadowDialog.getLatestDialog();
        // The message shows the served version name, 9.9, prefixed with "V".
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("V9.9"));
        assertFalse(mainStarted(splash));
        // The negative button declines the upgrade, after which main opens.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mainStarted(splash));
    }

    @Test
    public void refusedPermissionsOfferSettingsOrExit() throws Exception {
        // No permissions are granted and no reply is queued.
        Activity splash = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        answerPermissionRequest(splash, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Denial stops the flow before any request reaches the server.
        assertEquals(0, server.getRequestCount());
        // The positive button leads to the system's app details settings for this package, and the
        // splash finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jj.app.qhc", settings.getDataString());
        assertTrue(splash.isFinishing());
    }
}
