/*
 * Tests the signature pad screen opened by the openSignature page call. sign launches it from a
 * fresh main activity and draws one stroke on the pad's drawing view. It optionally taps clear,
 * then taps confirm, and passes the pad's result back so the page's callback holds the JSON
 * answer. The view field keeps the drawing view so a test can compare the saved image with its
 * size.
 */
package com.obbenix.base.func.sinature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obbenix.Page;
import com.obbenix.ywt.activity.CusMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    /**
     * Set by sign to the drawing view of the pad it built.
     */
    private View view;

    private JSONObject sign(boolean clear) throws Exception {
        Activity main = Robolectric.buildActivity(CusMainActivity.class).setup().get();
        Page page = new Page(main);
        page.call("openSignature", "{}", "cb");
        Intent started = shadowOf(main).getNextStartedActivity();
        // visible() lays the views out, so the pad has a non-zero size to draw into.
        Activity pad = Robolectric.buildActivity(SignatureActivity.class, started).setup().visible().get();
        // Views are found by position: the content root's first child holds the drawing view at
        // index 0 and the button bar at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        view = root.getChildAt(0);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // A three-event stroke from (20,40) through (50,40) to (80,40), at event times 0, 1
            // and 2 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 20 + 30 * i, 40, 0));
        }
        ViewGroup bar = (ViewGroup) root.getChildAt(1);
        // Button 0 clears and button 1 confirms; confirming must finish the pad either way.
        if (clear) bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        assertTrue(pad.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        return page.answerJson("cb");
    }

    @Test
    public void confirmAfterAStrokeAnswersThePng() throws Exception {
        JSONObject answer = sign(false);
        assertTrue(answer.getBoolean("isOk"));
        assertTrue(answer.getString("data").endsWith(".png"));
        byte[] png = Base64.decode(answer.getString("base64File"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(view.getHeight() > 0);
        // The saved PNG must match the drawing view's size exactly.
        assertEquals(view.getWidth(), image.getWidth());
        assertEquals(view.getHeight(), image.getHeight());
        assertTrue(new File(answer.getString("data")).exists());
    }

    @Test
    public void confirmOnAClearedPadAnswersNotOk() throws Exception {
        JSONObject answer = sign(true);
        assertFalse(answer.getBoolean("isOk"));
        // Confirming an empty pad answers not ok with a prompt to sign first.
        assertEquals("请先签名", answer.getString("msg"));
    }
}
