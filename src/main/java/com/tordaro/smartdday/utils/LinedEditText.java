/*
 * Draws a faint rule under each laid-out line of text, then lets the normal EditText drawing paint
 * the text on top. The paint's style and 1dp stroke width are set once at construction, and only
 * its colour is refreshed on each draw, so the rules follow later text colour changes.
 */
package com.tordaro.smartdday.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that draws a ruled line under every line of text, like note paper.
 * The line colour follows the current text colour at a quarter of its opacity.
 */
public class LinedEditText extends AppCompatEditText {

    private final Rect lineRect = new Rect();
    private final Paint linePaint = new Paint();

    public LinedEditText(Context context) {
        super(context);
        initPaint();
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the text colour's RGB and replaces its alpha with 0x40 (64 of 255); for example,
        // opaque black 0xFF000000 becomes 0x40000000.
        linePaint.setColor((getCurrentTextColor() & 0x00FFFFFF) | 0x40000000);

        int lineCount = getLineCount();
        // The rule sits one stroke width below the baseline, rounded and at least 1 pixel; for
        // example, 1dp at density 2.0 gives 2 pixels.
        int offset = Math.max(1, Math.round(linePaint.getStrokeWidth()));
        for (int i = 0; i < lineCount; i++) {
            // getLineBounds fills the line's box (left/right inside the paddings) and returns
            // its baseline, both in the coordinates onDraw draws in.
            int baseline = getLineBounds(i, lineRect);
            float y = baseline + offset;
            canvas.drawLine(lineRect.left, y, lineRect.right, y, linePaint);
        }

        // Called last so the text is painted over the rules.
        super.onDraw(canvas);
    }
}
