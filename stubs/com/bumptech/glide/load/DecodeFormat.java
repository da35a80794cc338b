// Stand-in for Glide's DecodeFormat: the bitmap format Glide is asked to decode images to.
package com.bumptech.glide.load;

public enum DecodeFormat {
    /** Full 32-bit colour with alpha. */
    PREFER_ARGB_8888,
    /** 16-bit colour without alpha, the smaller default. */
    PREFER_RGB_565
}
