/*
 * Tests three helpers against the application context: the date dialog writing a picked date into
 * a TextView, StorageUtils round-tripping each preference type, and AudioHelper playing, stopping
 * and looping sounds. The audio test relies on the shadow create listener recording players in
 * creation order. It also relies on a fixed 100 ms media length, so timing through the main looper
 * is predictable.
 */
package com.obbenix.base.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.obbenix.base.R;
import com.obbenix.base.func.audio.AudioHelper;
import com.obbenix.h5.x5.utils.StorageUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void dateDialogWritesChosenDateZeroPadded() {
        TextView view = new TextView(c);
        DialogUtils.dateDialog(Robolectric.buildActivity(Activity.class).setup().get(), view);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 0 is January; the view must show 2021-01-05 with month and day
        // padded to two digits.
        dialog.updateDate(2021, 0, 5);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2021-01-05", view.getText().toString());
    }

    @Test
    public void storageUtilsKeepsEachValueType() {
        // Each row holds a key, the stored value and a differing default. Reading with that
        // default must return the stored value with its type intact. 1L << 40 is beyond int range,
        // so a long that was narrowed would fail.
        Object[][] values = {{"b", true, false}, {"f", 1.5f, 0f}, {"i", 7, 0}, {"l", 1L << 40, 0L}, {"s", "v", ""}};
        for (Object[] v : values) {
            StorageUtils.setDataToSharePreferences(c, (String) v[0], v[1]);
        }
        for (Object[] v : values) {
            assertEquals(v[1], StorageUtils.getDataToSharePreferences(c, (String) v[0], v[2]));
        }
        StorageUtils.removeDataToSharePreferences(c, "s");
        // After removal, the default is returned.
        assertEquals("d", StorageUtils.getDataToSharePreferences(c, "s", "d"));
    }

    @Test
    public void audioPlaysEachSoundLoopsAndStops() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        int[][] sounds = {{AudioHelper.dingdong_type, R.raw.dingdong}, {AudioHelper.test_type, R.raw.test}};
        for (int[] sound : sounds) {
            AudioHelper.play(sound[0], 1, 1, c);
            // The newest player is the one just created, and it must play the expected raw sound.
            assertEquals(sound[1], players.get(players.size() - 1).getSourceResId());
            AudioHelper.stop();
            // stop must leave the player released, in state END.
            assertEquals(State.END, players.get(players.size() - 1).getState());
        }
        AudioHelper.play(AudioHelper.body_test_type_2, 2, 2, c);
        // Index 2, since the two sounds above each created one player.
        ShadowMediaPlayer looped = players.get(2);
        // Still started at 2150 ms and ended by 2300 ms; these bounds pin the loop timing for the
        // arguments 2, 2 and the 100 ms length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2150));
        assertEquals(State.STARTED, looped.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(State.END, looped.getState());
    }
}
