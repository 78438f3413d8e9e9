/*
 * Cuts the source to its centred square and paints that square through a bitmap shader as a filled
 * circle on a new bitmap of the same side. It then frees the intermediate and source bitmaps and
 * returns the circle, which Picasso caches under the key.
 */
package com.taltator.flitrack.vts.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for driver photos: the centre square of the picture, cut to a circle.
 */
public class ImageTransformer implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 400x300 photo gives size 300 and a crop starting at x
        // 50, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // When the source reports no config, ARGB_8888 is used, and its alpha keeps the corners
        // outside the circle transparent.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap circle = Bitmap.createBitmap(size, size, config);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // createBitmap can return the source itself when the crop covers the whole image, and this
        // check avoids recycling it twice.
        if (square != source) {
            square.recycle();
        }
        // Picasso's Transformation contract requires recycling the source when a different bitmap
        // is returned.
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        return "circle";
    }
}
