/*
 * Stand-in for the native library of the liveness-detection SDK, which no repository serves:
 * the body of org.zenrorel.livenessdetection.ui.CameraView's native
 *   void write1(byte[] data, String file1, String file2, int width, int height, int fps,
 *               boolean key, int rotate)
 * loaded by LivenessDetectionHelper.init() as library "write1" (libwrite1.so).
 *
 * What CameraView passes: one NV21 preview frame; the full and the partial AVI paths; the
 * preview's height as width and its width as height (the upright size on a portrait screen);
 * fp, the frames of one recording (60 by default), as fps; whether the frame is a key frame;
 * the display orientation of the front camera. The frame is written as the preview shows it:
 * mirrored, then turned clockwise by rotate. Every frame goes to file1, key frames also to file2.
 * A frame that finds file1 missing, not of this form, of another size, or already holding fps
 * frames (a finished recording) starts a new recording: both files are written anew.
 * The preview runs at a fixed 30 fps (CameraView sets it), which the headers state.
 *
 * The form of both files (little-endian; the headers are rewritten after each frame):
 *   0   'RIFF' size 'AVI '
 *   12  'LIST' 192 'hdrl'
 *   24    'avih' 56  MainAVIHeader: microSecPerFrame 33333, maxBytesPerSec, padding 0,
 *                    flags 0 (no idx1 is written, so no AVIF_HASINDEX), totalFrames (at 48),
 *                    initialFrames 0, streams 1, suggestedBufferSize, width, height, 4 reserved
 *   88    'LIST' 116 'strl'
 *   100     'strh' 56  'vids' 'NV21' flags 0, priority 0, language 0, initialFrames 0,
 *                      scale 1, rate 30, start 0, length (at 140), suggestedBufferSize,
 *                      quality -1, sampleSize 0, rcFrame 0 0 width height (16-bit)
 *   164     'strf' 40  BITMAPINFOHEADER: biSize 40, width, height, planes 1, bitCount 12,
 *                      compression 'NV21', sizeImage width*height*3/2, 0 0 0 0
 *   212 'LIST' size (at 216) 'movi'
 *   224   '00dc' width*height*3/2, one NV21 frame (Y rows, then V/U pairs) each, in order
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER 224
#define RATE 30

static void put32(unsigned char *p, unsigned v) {
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static unsigned get32(const unsigned char *p) {
    return p[0] | p[1] << 8 | p[2] << 16 | (unsigned) p[3] << 24;
}

static void header(unsigned char *h, int w, int ht) {
    unsigned size = w * ht * 3 / 2;
    memset(h, 0, HEADER);
    memcpy(h, "RIFF", 4); put32(h + 4, HEADER - 8); memcpy(h + 8, "AVI ", 4);
    memcpy(h + 12, "LIST", 4); put32(h + 16, 192); memcpy(h + 20, "hdrl", 4);
    memcpy(h + 24, "avih", 4); put32(h + 28, 56);
    put32(h + 32, 1000000 / RATE); put32(h + 36, size * RATE);
    put32(h + 56, 1); put32(h + 60, size + 8); put32(h + 64, w); put32(h + 68, ht);
    memcpy(h + 88, "LIST", 4); put32(h + 92, 116); memcpy(h + 96, "strl", 4);
    memcpy(h + 100, "strh", 4); put32(h + 104, 56);
    memcpy(h + 108, "vids", 4); memcpy(h + 112, "NV21", 4);
    put32(h + 128, 1); put32(h + 132, RATE); put32(h + 144, size + 8); put32(h + 148, 0xffffffff);
    h[160] = w; h[161] = w >> 8; h[162] = ht; h[163] = ht >> 8;
    memcpy(h + 164, "strf", 4); put32(h + 168, 40);
    put32(h + 172, 40); put32(h + 176, w); put32(h + 180, ht);
    h[184] = 1; h[186] = 12; memcpy(h + 188, "NV21", 4); put32(h + 192, size);
    memcpy(h + 212, "LIST", 4); put32(h + 216, 4); memcpy(h + 220, "movi", 4);
}

/* Opens an AVI of this form for frames of w x ht, writing it anew when asked or when it is
 * missing or another. The frames it holds go to *frames. */
static FILE *open_avi(const char *path, int w, int ht, int anew, unsigned *frames) {
    unsigned char h[HEADER];
    FILE *f = anew ? NULL : fopen(path, "r+b");
    if (f && fread(h, 1, HEADER, f) == HEADER && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "AVI ", 4)
            && !memcmp(h + 220, "movi", 4) && get32(h + 64) == (unsigned) w
            && get32(h + 68) == (unsigned) ht) {
        *frames = get32(h + 48);
        return f;
    }
    if (f) fclose(f);
    f = fopen(path, "w+b");
    if (!f) return NULL;
    header(h, w, ht);
    fwrite(h, 1, HEADER, f);
    *frames = 0;
    return f;
}

/* Appends one frame and updates the RIFF size, total frames, stream length and movi size. */
static void append(FILE *f, unsigned frames, const unsigned char *frame, unsigned size) {
    unsigned char b[8];
    unsigned end = HEADER + (frames + 1) * (size + 8);
    fseek(f, HEADER + frames * (size + 8), SEEK_SET);
    memcpy(b, "00dc", 4); put32(b + 4, size);
    fwrite(b, 1, 8, f);
    fwrite(frame, 1, size, f);
    put32(b, end - 8); fseek(f, 4, SEEK_SET); fwrite(b, 1, 4, f);
    put32(b, frames + 1); fseek(f, 48, SEEK_SET); fwrite(b, 1, 4, f);
    fseek(f, 140, SEEK_SET); fwrite(b, 1, 4, f);
    put32(b, end - 220); fseek(f, 216, SEEK_SET); fwrite(b, 1, 4, f);
    fclose(f);
}

/* Copies a plane of w x h elements of n bytes, mirrored, then turned clockwise by rot. */
static void turn(const unsigned char *s, unsigned char *d, int w, int h, int n, int rot) {
    int x, y, dx, dy, dw = (rot == 90 || rot == 270) ? h : w;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            int mx = w - 1 - x;
            switch (rot) {
            case 90: dx = h - 1 - y; dy = mx; break;
            case 180: dx = w - 1 - mx; dy = h - 1 - y; break;
            case 270: dx = y; dy = w - 1 - mx; break;
            default: dx = mx; dy = y;
            }
            memcpy(d + (dy * dw + dx) * n, s + (y * w + x) * n, n);
        }
    }
}

JNIEXPORT void JNICALL Java_org_zenrorel_livenessdetection_ui_CameraView_write1(
        JNIEnv *env, jobject self, jbyteArray data, jstring file1, jstring file2,
        jint width, jint height, jint fps, jboolean key, jint rotate) {
    /* The frame as the camera gives it is height wide and width tall. */
    int inW = height, inH = width, rot = ((rotate % 360) + 360) % 360;
    int w = (rot == 90 || rot == 270) ? inH : inW, ht = (rot == 90 || rot == 270) ? inW : inH;
    unsigned size = (unsigned) inW * inH * 3 / 2, frames = 0, keys = 0;
    const char *full, *part;
    unsigned char *frame;
    jbyte *src;
    FILE *f, *p;
    if (inW <= 0 || inH <= 0 || (*env)->GetArrayLength(env, data) < (jsize) size) return;
    frame = malloc(size);
    if (!frame) return;
    src = (*env)->GetByteArrayElements(env, data, NULL);
    turn((unsigned char *) src, frame, inW, inH, 1, rot);
    turn((unsigned char *) src + inW * inH, frame + inW * inH, inW / 2, inH / 2, 2, rot);
    (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
    full = (*env)->GetStringUTFChars(env, file1, NULL);
    part = (*env)->GetStringUTFChars(env, file2, NULL);
    f = open_avi(full, w, ht, 0, &frames);
    if (f && frames >= (unsigned) fps) {
        fclose(f);
        f = open_avi(full, w, ht, 1, &frames);
    }
    if (f) {
        /* The first frame of a recording starts the partial file anew too. */
        p = key || frames == 0 ? open_avi(part, w, ht, frames == 0, &keys) : NULL;
        append(f, frames, frame, size);
        if (p && key) append(p, keys, frame, size);
        else if (p) fclose(p);
    }
    (*env)->ReleaseStringUTFChars(env, file1, full);
    (*env)->ReleaseStringUTFChars(env, file2, part);
    free(frame);
}
