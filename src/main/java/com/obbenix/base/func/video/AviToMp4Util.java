/*
 * Reads an AVI file chunk by chunk with RandomAccessFile. Each raw frame is converted from NV21 to
 * a JCodec picture and fed to a sink that encodes H.264 into a Format.MOV container written to the
 * output file. Frame size and rate come from header chunks met before the frames, and frames are
 * encoded only once a nonzero size is known. IOExceptions are printed, and the output channel is
 * closed in every case.
 */
package com.obbenix.base.func.video;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Turns the AVI of raw NV21 frames that CameraView's write1 records into an H.264 MP4.
 */
public class AviToMp4Util {

    /**
     * Walks the RIFF chunks, descending into every RIFF and LIST. The size comes from avih, then
     * strf; each '##dc' or '##db' chunk holding a whole NV21 frame becomes one picture.
     */
    public static void convert(File avi, File mp4) {
        SeekableByteChannel out = null;
        try (RandomAccessFile in = new RandomAccessFile(avi, "r")) {
            out = NIOUtils.writableChannel(mp4);
            SinkImpl sink = SinkImpl.createWithStream(out, Format.MOV, Codec.H264, null);
            sink.init();
            // fps stays 30 unless avih gives a positive microseconds-per-frame value; n counts
            // frames and serves as both timestamp and frame number.
            int w = 0, h = 0, fps = 30, n = 0;
            long pos = 0;
            // A chunk needs its 8-byte header inside the file; a trailing fragment shorter than
            // that ends the walk.
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                byte[] id = new byte[4];
                in.readFully(id);
                String cc = new String(id, "US-ASCII");
                // The 32-bit little-endian size is read unsigned: bytes FF FF FF FF give
                // 4294967295, not -1.
                long size = readLE(in) & 0xFFFFFFFFL;
                if ("RIFF".equals(cc) || "LIST".equals(cc)) {
                    // RIFF and LIST carry a 4-byte form type after the size, so moving 12 bytes
                    // lands on their first child instead of skipping their contents.
                    pos += 12;
                    continue;
                }
                if ("avih".equals(cc)) {
                    // avih starts with microseconds per frame, and the 28 skipped bytes lead to
                    // the width and height. For example, 33333 µs gives round(30.0003) = 30 fps,
                    // and 40000 gives 25.
                    int us = readLE(in);
                    in.skipBytes(28);
                    w = readLE(in);
                    h = readLE(in);
                    if (us > 0) fps = Math.max(1, Math.round(1e6f / us));
                } else if ("strf".equals(cc)) {
                    // For video, strf holds a BITMAPINFOHEADER: its 4-byte size is followed by
                    // width and height. The height is made positive because top-down bitmaps store
                    // it negative.
                    in.skipBytes(4);
                    w = readLE(in);
                    h = Math.abs(readLE(in));
                } else if ((cc.endsWith("dc") || cc.endsWith("db")) && w > 0 && h > 0 && size >= w * h * 3 / 2) {
                    byte[] f = new byte[w * h * 3 / 2];
                    in.readFully(f);
                    Picture pic = nv21ToPicture(f, w, h);
                    // Every frame is marked as a key frame, with timestamp n on a timescale of fps
                    // and a duration of 1.
                    Packet pkt = Packet.createPacket(null, n, fps, 1, n, Packet.FrameType.KEY, null);
                    sink.outputVideoFrame(new VideoFrameWithPacket(pkt, new PixelStore.LoanerPicture(pic, 0)));
                    n++;
                }
                // Chunks are padded to an even length, so an odd size adds one byte: a size of 5
                // moves pos by 14.
                pos += 8 + size + (size & 1);
            }
            sink.finish();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            NIOUtils.closeQuietly(out);
        }
    }

    private static int readLE(RandomAccessFile in) throws IOException {
        // readInt is big-endian, so the bytes are reversed to get AVI's little-endian value.
        return Integer.reverseBytes(in.readInt());
    }

    /**
     * JCodec keeps 8-bit samples as value - 128. NV21 is the Y plane, then V and U interleaved.
     */
    private static Picture nv21ToPicture(byte[] f, int w, int h) {
        // The chroma planes are half size in each direction: 640x480 gives 320x240 U and V planes.
        int cw = w / 2, ch = h / 2;
        byte[] y = new byte[w * h], u = new byte[cw * ch], v = new byte[cw * ch];
        // XOR with 0x80 maps unsigned 0..255 to value minus 128: 200 (0xC8) becomes 72.
        for (int i = 0; i < y.length; i++) y[i] = (byte) (f[i] ^ 0x80);
        for (int r = 0; r < ch; r++) {
            for (int c = 0; c < cw; c++) {
                // Chroma row r starts at w*h + r*w, because one interleaved row of w bytes holds
                // cw V,U pairs, with V before U.
                int s = w * h + r * w + 2 * c;
                v[r * cw + c] = (byte) (f[s] ^ 0x80);
                u[r * cw + c] = (byte) (f[s + 1] ^ 0x80);
            }
        }
        return Picture.createPicture(w, h, new byte[][]{y, u, v}, ColorSpace.YUV420J);
    }
}
