/*
 * Wraps a Bitmap and stores its size and half size once, at construction, so drawing centred
 * images only has to subtract the halves.
 */
package com.prideto.rts.gameFramework.graphics;

import android.graphics.Bitmap;

/**
 * An image the renderer can draw, with its size.
 */
public strictfp class GameImage {
    public Bitmap bitmap;
    public int width;
    public int height;
    public float halfWidth;
    public float halfHeight;

    public GameImage(final Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.halfWidth = this.width / 2.0f;
        this.halfHeight = this.height / 2.0f;
    }
}
