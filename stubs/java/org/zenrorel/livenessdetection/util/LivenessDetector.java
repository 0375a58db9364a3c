/*
 * Stand-in for LivenessDetector of the liveness-detection SDK, which no Maven repository serves.
 * It finds no face: it checks that the partial AVI written by write1 (stubs/jni/write1.c) holds
 * the key frames of the action and saves the first one as face.jpg beside it.
 */
package org.zenrorel.livenessdetection.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.zenrorel.livenessdetection.constant.ActionType;

public class LivenessDetector {

    public LivenessDetector(Context context) {
    }

    /**
     * Live only when the AVI at path holds as many NV21 frames as CameraView records as key
     * frames for the action: 15 for blink, 10 otherwise.
     */
    public LiveDetectInfo isDo(ActionType action, String path) {
        File face = new File(new File(path).getParentFile(), "face.jpg");
        face.delete();
        boolean live = false;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            int width = 0, height = 0, total = -1, frames = 0;
            long first = -1;
            boolean sized = true;
            long end = f.length();
            // RIFF 'AVI ', then every chunk in turn; a LIST ('hdrl', 'strl', 'movi') is entered.
            long pos = 12;
            while (pos + 8 <= end) {
                f.seek(pos);
                int id = f.readInt();
                int size = Integer.reverseBytes(f.readInt());
                if (id == 0x4c495354) { // LIST
                    pos += 12;
                    continue;
                }
                if (id == 0x61766968) { // avih
                    f.skipBytes(16);
                    total = Integer.reverseBytes(f.readInt());
                    f.skipBytes(12);
                    width = Integer.reverseBytes(f.readInt());
                    height = Integer.reverseBytes(f.readInt());
                } else if (id == 0x30306463) { // 00dc
                    if (frames++ == 0) first = pos + 8;
                    sized &= size == width * height * 3 / 2;
                }
                pos += 8 + (size & 0xffffffffL) + (size & 1);
            }
            int keys = action == ActionType.TYPE_BLINK ? 15 : 10;
            live = sized && frames == keys && total == frames;
            if (first >= 0 && sized) {
                byte[] nv21 = new byte[width * height * 3 / 2];
                f.seek(first);
                f.readFully(nv21);
                try (FileOutputStream out = new FileOutputStream(face)) {
                    // Under Robolectric YuvImage has no encoder and writes nothing; the frame
                    // then goes through a Bitmap.
                    if (!new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                            .compressToJpeg(new Rect(0, 0, width, height), 90, out)) {
                        toBitmap(nv21, width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                }
            }
        } catch (IOException e) {
            live = false;
        }
        return new LiveDetectInfo(live, new int[0]);
    }

    /** NV21 to RGB by BT.601. */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int c = argb.length + i / width / 2 * width + (i % width & ~1);
            int y = nv21[i] & 255, v = (nv21[c] & 255) - 128, u = (nv21[c + 1] & 255) - 128;
            argb[i] = Color.rgb(clamp(y + 1.402f * v), clamp(y - 0.344f * u - 0.714f * v),
                    clamp(y + 1.772f * u));
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float c) {
        return Math.max(0, Math.min(255, Math.round(c)));
    }
}
