/*
 * Plays one of the app's raw sound resources through a single static MediaPlayer, optionally
 * repeating it with a pause between plays. While a player exists, further play calls return
 * without sound. The player is released when the counted repeats end or when stop is called, which
 * frees the slot for the next sound.
 */
package com.obbenix.base.func.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.obbenix.base.R;

public class AudioHelper {

    private static MediaPlayer mMediaPlayer;
    /**
     * Repeats are posted here with a delay; the Handler is bound to the looper of the thread that
     * loads this class.
     */
    private static Handler handler = new Handler();

    /**
     * Plays still left after the current one in counted mode; the completion listener decrements
     * it and releases the player when it reaches zero.
     */
    private static int calCount;
    public static int qr_type = 0;
    public static int wrong2_type = 1;
    public static int dingdong_type = 2;
    public static int test_type = 3;

    public static int body_test_type_1 = 10;
    public static int body_test_type_2 = 11;
    public static int body_test_type_3 = 12;
    public static int body_test_type_4 = 13;

    /**
     * @param type     播放类型: 0->qr（二维码）；1->wrong2（错误的提示音）
     * @param loop     播放循环次数: 0->无限循环; 1->播放一次;
     * @param interval 声音每次播放间隔时间（单位：秒）
     */
    public static void play(Integer type, Integer loop, Integer interval, Context context) {
        if (type == null) {
            type = 0;
        }
        if (loop == null) {
            loop = 1;
        }
        if (interval == null) {
            interval = 3;
        }

        boolean isInfinite = false;
        // Example with loop 2: calCount starts at 1, the first completion lowers it to 0 and
        // schedules a replay after interval seconds, and the second completion finds 0 and
        // releases the player, so the sound plays twice. With loop 1 the first completion releases
        // it.
        calCount = loop - 1;

        if (mMediaPlayer != null) {
            return;
        }

        mMediaPlayer = MediaPlayer.create(context, getSoundResid(type));

        if (loop == 0) {
            isInfinite = true;
        }
        mMediaPlayer.start();

        // A negative loop plays once and installs no listener, so the player stays set until stop
        // is called and later play calls return early.
        if (isInfinite || loop > 0) {
            boolean finalIsInfinite = isInfinite;
            int finalInterval = interval;
            mMediaPlayer.setOnCompletionListener((player) -> {
                if (mMediaPlayer == null) {
                    return;
                }
                if (!finalIsInfinite) {
                    if (calCount == 0) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;

                        return;
                    } else {
                        calCount--;
                    }
                }
                handler.postDelayed(() -> {
                    if (mMediaPlayer != null) {
                        player.start();
                    }
                }, finalInterval * 1000);
            });
        }
    }

    public static void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }

    private static int getSoundResid(int type) {
        int resid;
        switch (type) {
            case 0:
                resid = R.raw.qr;
                break;
            case 1:
                resid = R.raw.wrong2;
                break;
            case 2:
                resid = R.raw.dingdong;
                break;
            case 3:
                resid = R.raw.test;
                break;
            case 10:
                resid = R.raw.body_test_type_1;
                break;
            case 11:
                resid = R.raw.body_test_type_2;
                break;
            case 12:
                resid = R.raw.body_test_type_3;
                break;
            case 13:
                resid = R.raw.body_test_type_4;
                break;
            default:
                resid = R.raw.qr;
                break;
        }
        return resid;
    }
}
