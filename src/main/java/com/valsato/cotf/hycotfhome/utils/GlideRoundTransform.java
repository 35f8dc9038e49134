/*
 * A Glide bitmap transformation that center-crops to the requested size and then draws the image
 * as a rounded rectangle. The corner radius is given in dp and converted once to pixels using the
 * system display density; the no-argument constructor uses 4 dp. A white rounded rectangle is
 * drawn under the image, so transparent source pixels inside the shape show white. Outside the
 * corners, the output bitmap keeps whatever it held when obtained.
 */
package com.valsato.cotf.hycotfhome.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    private float radius = 0f;

    private Paint mPaint  = null;
    public GlideRoundTransform() {
        this(4);
    }

    public GlideRoundTransform(int dp) {
        // The system density converts dp to pixels; for example, density 2.0 with the default 4 dp
        // gives an 8 px radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    /**
     * Returns null when the cropped source is null.
     */
    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Reuses a pooled bitmap of the source size when the pool supplies one and allocates a new
        // one only when it returns null. ARGB_8888 keeps an alpha channel for the area outside the
        // corners.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        // The rectangle is exactly the source size, so the shader maps the image one to one, and
        // CLAMP edge tiling never shows.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Drawn before the shader pass so the white lies underneath the image, not over it.
        canvas.drawRoundRect(rectF, radius, radius,mPaint);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
    /**
     * Writes nothing into the digest, so the radius plays no part in the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
