package com.bumptech.glide.load.d.f;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.i;

import java.io.ByteArrayOutputStream;

/**
 * Converts bitmaps to byte arrays by compressing them
 * with the given {@link Bitmap.CompressFormat} and quality.
 */
public class a_2 implements e_2<Bitmap, byte[]> {
    private final Bitmap.CompressFormat a;
    private final int b;

    public a_2() {
        // The default constructor compresses as JPEG at quality 100.
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * Creates a transcoder that uses the given {@link Bitmap.CompressFormat} and quality.
     *
     * @param format  The format to use.
     * @param quality The quality passed to {@link Bitmap#compress(Bitmap.CompressFormat, int, java.io.OutputStream)}.
     */
    public a_2(Bitmap.CompressFormat format, int quality) {
        this.a = format;
        this.b = quality;
    }

    @Override
    public v<byte[]> a(v<Bitmap> toTranscode, i options) {
        // The stream grows as needed, so the output size does not have to be known up front.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        toTranscode.f().compress(a, b, os);
        // The input is not used after this, so c() is called only once compress has finished
        // reading its bitmap.
        toTranscode.c();
        return new com.bumptech.glide.load.d.b.b_2(os.toByteArray());
    }
}
