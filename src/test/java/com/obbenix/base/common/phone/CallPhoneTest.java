/*
 * Checks that the bridge's callPhone asks for the CALL_PHONE permission first and opens the dialer
 * only once it is granted.
 */
package com.obbenix.base.common.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.obbenix.Page;
import com.obbenix.ywt.activity.CusMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallPhoneTest {

    @Test
    public void callPhoneAsksForThePermissionThenDials() {
        Activity main = Robolectric.buildActivity(CusMainActivity.class).setup().get();
        Page page = new Page(main);
        page.call("callPhone", "{\"phone\":\"10086\"}", "cb");
        // The first call requests only CALL_PHONE.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Drains every started activity to show none of them is a dial intent.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_DIAL, i.getAction());
        }
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, the same call starts ACTION_DIAL with a tel: URI for the
        // number.
        page.call("callPhone", "{\"phone\":\"10086\"}", "cb2");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }
}
