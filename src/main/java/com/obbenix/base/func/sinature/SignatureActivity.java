/*
 * Builds its layout in code: a PadView filling the space above a bar of two equal-width buttons.
 * The pad records touch strokes into a white bitmap sized to the view, and clear repaints that
 * bitmap white and resets the signed flag. confirm saves the bitmap as a PNG in the app's cache
 * folder and finishes with the result. The activity reads the pad's signed flag and bitmap
 * directly, which the nested class's private fields allow.
 */
package com.obbenix.base.func.sinature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signing pad above 清除 and 确定. 确定 returns RESULT_OK with the PNG's "path", or on an empty
 * pad RESULT_CANCELED with a "msg". Back leaves with RESULT_CANCELED.
 */
public class SignatureActivity extends AppCompatActivity {

    private PadView pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pad = new PadView(this);
        Button clear = new Button(this);
        clear.setText("清除");
        clear.setOnClickListener(v -> pad.clear());
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> confirm());
        LinearLayout bar = new LinearLayout(this);
        // Width 0 with weight 1 gives each button half of the bar.
        bar.addView(clear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the pad all the height the bar leaves.
        root.addView(pad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    private void confirm() {
        Intent data = new Intent();
        // The pad counts as empty when no stroke began since the last clear, or when it never had
        // a size and so has no bitmap.
        if (!pad.signed || pad.bitmap == null) {
            setResult(RESULT_CANCELED, data.putExtra("msg", "请先签名"));
        } else {
            // The name carries the current milliseconds, so each confirm writes a new file instead
            // of overwriting an earlier one.
            File file = new File(getCacheDir(), "signature_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                pad.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                setResult(RESULT_OK, data.putExtra("path", file.getAbsolutePath()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED, data.putExtra("msg", "签名保存失败"));
            }
        }
        // Each of the three branches sets a result before finishing, so the caller gets either a
        // path or a msg.
        finish();
    }

    /**
     * Each finished stroke is drawn onto the white bitmap; the stroke in progress is drawn over it.
     */
    static class PadView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap bitmap;
        private Canvas canvas;
        private boolean signed;

        PadView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(8);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // createBitmap throws on a zero width or height, so in that case the old bitmap is
            // kept.
            if (w > 0 && h > 0) {
                // A new size starts a fresh white bitmap, discarding the strokes drawn so far; the
                // signed flag is left as it was.
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch down starts a new subpath at the finger and marks the pad signed
                    // even if the finger never moves.
                    path.moveTo(event.getX(), event.getY());
                    signed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // On lift the finished stroke is drawn into the bitmap and the path is
                    // emptied, so onDraw only has one live stroke to redraw.
                    path.lineTo(event.getX(), event.getY());
                    if (canvas != null) {
                        canvas.drawPath(path, paint);
                    }
                    path.reset();
                    break;
                default:
                    break;
            }
            // Every event redraws the view, and returning true keeps the following MOVE and UP
            // events coming to this view.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas c) {
            if (bitmap != null) {
                c.drawBitmap(bitmap, 0, 0, null);
            }
            // The live stroke is drawn over the bitmap with the same paint that ACTION_UP later
            // uses to commit it.
            c.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            // Clearing paints the existing bitmap white rather than making a new one.
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
            }
            signed = false;
            invalidate();
        }
    }
}
