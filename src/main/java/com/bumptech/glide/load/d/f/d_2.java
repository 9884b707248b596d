/*
 * Turns a GIF drawable resource into a byte-array resource by taking the drawable's ByteBuffer and
 * converting it to a byte array with a helper.
 */
package com.bumptech.glide.load.d.f;

import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.i;

import java.nio.ByteBuffer;

/**
 * Converts GIF drawables to byte arrays.
 */
public class d_2 implements e_2<com.bumptech.glide.load.d.e.c_2, byte[]> {
    @Override
    public v<byte[]> a(v<com.bumptech.glide.load.d.e.c_2> toTranscode, i options) {
        com.bumptech.glide.load.d.e.c_2 drawable = toTranscode.f();
        ByteBuffer byteBuffer = drawable.c();
        return new com.bumptech.glide.load.d.b.b_2(com.bumptech.glide.h.a_2.a(byteBuffer));
    }
}
