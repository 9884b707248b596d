/*
 * Transcodes a Drawable resource into bytes by picking a delegate by runtime type. A
 * BitmapDrawable's bitmap is wrapped in a resource built with the bitmap pool and passed to the
 * bitmap transcoder. A GIF drawable resource is recast and passed to the GIF transcoder. Any other
 * drawable yields null.
 */
package com.bumptech.glide.load.d.f;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.i;

/**
 * Converts {@link android.graphics.drawable.BitmapDrawable}s
 * or GIF drawables to byte arrays.
 */
public final class c_2 implements e_2<Drawable, byte[]> {
    /**
     * Pool handed to the static wrapper that turns a drawable's bitmap into a Bitmap resource.
     */
    private final com.bumptech.glide.load.b.a.e_2 a;
    private final e_2<Bitmap, byte[]> b;
    private final e_2<com.bumptech.glide.load.d.e.c_2, byte[]> c;

    public c_2(com.bumptech.glide.load.b.a.e_2 bitmapPool,
               e_2<Bitmap, byte[]> bitmapTranscoder,
               e_2<com.bumptech.glide.load.d.e.c_2, byte[]> gifTranscoder) {
        this.a = bitmapPool;
        this.b = bitmapTranscoder;
        this.c = gifTranscoder;
    }

    @Override
    public v<byte[]> a(v<Drawable> toTranscode, i options) {
        Drawable drawable = toTranscode.f();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The bitmap gets a new resource because the bitmap transcoder takes a resource of
            // Bitmap type, not the Drawable one.
            v<Bitmap> bitmapResource = com.bumptech.glide.load.d.a.d_2.a(bitmap, a);
            return b.a(bitmapResource, options);
        } else if (drawable instanceof com.bumptech.glide.load.d.e.c_2) {
            // Passes the same resource under its GIF type through the unchecked cast below, so
            // nothing is copied.
            return c.a(a(toTranscode), options);
        }
        // Drawables that are neither bitmap nor GIF drawables are not transcoded.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static v<com.bumptech.glide.load.d.e.c_2> a(v<Drawable> toCast) {
        // Only reached when the drawable is known to be a GIF drawable.
        return (v<com.bumptech.glide.load.d.e.c_2>) (v) toCast;
    }
}
