package com.prideto.rts.gameFramework.graphics;

import android.graphics.Bitmap;

/**
 * An image whose pixels can be read and rewritten. Writes between beginEdit and endEdit go to a
 * pixel buffer that endEdit copies back into the bitmap.
 */
public strictfp class Sprite extends GameImage {
    int[] pixels;

    public Sprite(final Bitmap bitmap) {
        super(bitmap);
    }

    public Sprite newBitmap(final int width, final int height) {
        return new Sprite(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public void beginEdit() {
        if (!this.bitmap.isMutable()) {
            this.bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        this.pixels = new int[this.width * this.height];
        this.bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
    }

    public int getPixel(final int x, final int y) {
        if (this.pixels != null) {
            return this.pixels[y * this.width + x];
        }
        return this.bitmap.getPixel(x, y);
    }

    public void setPixel(final int x, final int y, final int argb) {
        this.pixels[y * this.width + x] = argb;
    }

    public void endEdit() {
        this.bitmap.setPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        this.pixels = null;
    }
}
