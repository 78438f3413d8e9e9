/*
 * Builds a new bitmap on every call, sized from the label's measured width and font spacing at the
 * screen density and filled with a colour picked from the label text. forMap chooses between two
 * layouts that share the same paints; nothing is cached. The label is drawn white, so the colours
 * in getColor must stay dark enough to read it.
 */
package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the stop icons of playback: "Start", "Continue", "End" or a stop number, as a flag on its
 * pole for the map (anchored at the pole's foot) or as a round badge for the details panel.
 */
public class IconFactory {

    private final Context context;

    public IconFactory(Context context) {
        this.context = context;
    }

    /**
     * stopNumber must not be null: getColor lower-cases it, and the same text is measured and
     * drawn.
     */
    public Bitmap getStopIcon(String stopNumber, boolean forMap) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor(stopNumber));
        float padding = 6 * density;
        float textWidth = textPaint.measureText(stopNumber);
        float textHeight = textPaint.getFontSpacing();
        if (forMap) {
            float pole = 2 * density;
            // Width fits the pole, the text and padding on both sides; height is three text lines
            // plus padding, so the pole reaches well below the flag. Example: text height 28 px
            // and padding 12 px give 3*28+12 = 96 px high.
            Bitmap bitmap = Bitmap.createBitmap((int) (pole + textWidth + 2 * padding), (int) (3 * textHeight + padding),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The pole runs the full height at the left edge; the flag fills the top
            // textHeight+padding rows to the right of it.
            canvas.drawRect(0, 0, pole, bitmap.getHeight(), paint);
            canvas.drawRect(pole, 0, bitmap.getWidth(), textHeight + padding, paint);
            // pole + width/2 - pole/2 equals (pole + width)/2, the middle of the flag between the
            // pole's right edge and the bitmap's right edge.
            canvas.drawText(stopNumber, pole + bitmap.getWidth() / 2f - pole / 2, textHeight, textPaint);
            return bitmap;
        }
        // The square fits the larger of the text's width and height, so a short label like "3"
        // still gives a full circle and a long one widens it.
        int size = (int) (Math.max(textWidth, textHeight) + 2 * padding);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Baseline at (size + textHeight)/2 minus the descent centres the text line vertically in
        // the circle.
        canvas.drawText(stopNumber, size / 2f, (size + textHeight) / 2f - textPaint.descent(), textPaint);
        return bitmap;
    }

    private int getColor(String stopNumber) {
        // Lower-casing lets "Start" or "START" match; any other label, such as a stop number, gets
        // blue.
        switch (stopNumber.toLowerCase()) {
            case "start":
                return Color.rgb(46, 125, 50);
            case "end":
                return Color.rgb(198, 40, 40);
            case "continue":
                return Color.rgb(239, 108, 0);
            default:
                return Color.rgb(21, 101, 192);
        }
    }
}
