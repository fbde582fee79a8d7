/*
 * A Glide bitmap transformation. The constructor turns its dp values into pixels once, and each
 * bitmap is then centre-cropped to the target size less twice the margin and given rounded
 * corners. equals, hashCode and the disk cache key all derive from radius and margin, so Glide
 * keeps one cached result per setting.
 */
package com.tv165.film.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops the image to the target size, less margin dp on each side, and rounds its corners by
 * radius dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.tv165.film.utils.GlideRoundTransform";
    private final int radius;
    private final int margin;

    public GlideRoundTransform(int radiusDp, int marginDp) {
        // The system density is used, not a context's; with density 2, a radiusDp of 8 gives a
        // radius of 16 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        radius = Math.round(radiusDp * density);
        margin = Math.round(marginDp * density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // With a margin of 10 px, a 300x200 target crops to 280x180; Math.max keeps a margin wider
        // than half the target from giving a zero or negative size.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform,
                Math.max(1, outWidth - 2 * margin), Math.max(1, outHeight - 2 * margin));
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius
                && ((GlideRoundTransform) o).margin == margin;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 31 + margin;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + "," + margin).getBytes(StandardCharsets.UTF_8));
    }
}
