/*
 * Produces rounded-corner images in two ways. getRoundedBitmap paints a new bitmap whose corners
 * are transparent. getRoundedDrawable leaves the pixels alone and rounds them at draw time through
 * a drawable. Both use the radius exactly as given, with no clamping to the image size.
 */
package dday.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Rounded-corner helpers for the D-day images. Radii are in pixels.
 */
public abstract class BitmapUtils {

    /**
     * Returns a new ARGB_8888 bitmap of the same size as src whose corners are cut to the given
     * radius (transparent outside the rounded rectangle). src itself is not changed or recycled.
     * A radius of 0 gives a plain copy.
     */
    public static Bitmap getRoundedBitmap(Bitmap src, int radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The shader fills the rounded rectangle with src's own pixels. CLAMP only decides what
        // lies past src's edges, and the rectangle covers exactly src's size.
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        RectF rect = new RectF(0, 0, width, height);
        // Only the rounded rectangle is painted, so pixels outside it keep the transparent value a
        // new ARGB_8888 bitmap starts with.
        canvas.drawRoundRect(rect, radius, radius, paint);
        return output;
    }

    /**
     * Wraps src in a RoundedBitmapDrawable with the given corner radius, using the context's
     * resources for the density.
     */
    public static RoundedBitmapDrawable getRoundedDrawable(Context context, Bitmap src, int radius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), src);
        drawable.setCornerRadius(radius);
        drawable.setAntiAlias(true);
        return drawable;
    }
}
