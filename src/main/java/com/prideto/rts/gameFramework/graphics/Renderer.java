/*
 * Every call goes straight to the current canvas, so canvas must be set for the frame before
 * anything is drawn, and resources must be set before loadSprite. Transforms from scale, translate
 * and rotate stay on the canvas until a matching restore. drawRotated and drawSprite are the only
 * draws that reset them themselves.
 */
package com.prideto.rts.gameFramework.graphics;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The renderer: a thin layer over android.graphics that draws on the Canvas of the frame being
 * drawn and loads images from res/drawable. Images are drawn centred on the given point.
 */
public strictfp class Renderer {
    public Canvas canvas;
    public Resources resources;
    /**
     * Scratch rectangles that drawRotated and drawSprite overwrite on each call; their contents
     * mean nothing between calls.
     */
    final Rect srcRect = new Rect();
    final RectF dstRect = new RectF();

    public Sprite loadSprite(final int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the file's own pixel size, without scaling for screen density.
        options.inScaled = false;
        return new Sprite(BitmapFactory.decodeResource(this.resources, resId, options));
    }

    /**
     * Returns the canvas save count; each save needs a matching restore.
     */
    public int save() {
        return this.canvas.save();
    }

    public void restore() {
        this.canvas.restore();
    }

    public void scale(final float sx, final float sy) {
        this.canvas.scale(sx, sy);
    }

    public void scale(final float sx, final float sy, final float px, final float py) {
        this.canvas.scale(sx, sy, px, py);
    }

    public void translate(final float dx, final float dy) {
        this.canvas.translate(dx, dy);
    }

    public void rotate(final float degrees, final float px, final float py) {
        this.canvas.rotate(degrees, px, py);
    }

    public void drawLine(final float x1, final float y1, final float x2, final float y2, final Paint paint) {
        this.canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public void drawRect(final RectF rect, final Paint paint) {
        this.canvas.drawRect(rect, paint);
    }

    public void drawCircle(final float cx, final float cy, final float radius, final Paint paint) {
        this.canvas.drawCircle(cx, cy, radius, paint);
    }

    public void drawImage(final GameImage image, final float x, final float y, final Paint paint) {
        // Shifting by the half sizes centres the image on (x, y): a 32×16 image at (100, 50) has
        // its top left corner at (84, 42).
        this.canvas.drawBitmap(image.bitmap, x - image.halfWidth, y - image.halfHeight, paint);
    }

    public void drawImage(final GameImage image, final Rect src, final RectF dst, final Paint paint) {
        this.canvas.drawBitmap(image.bitmap, src, dst, paint);
    }

    public void drawRotated(final GameImage image, final float x, final float y, final float degrees, final Paint paint) {
        // The whole image is used as the source.
        this.srcRect.set(0, 0, image.width, image.height);
        this.drawSprite(image, this.srcRect, x, y, degrees, paint);
    }

    /**
     * Draws the src part of the image centred on (x, y), turned by degrees.
     */
    public void drawSprite(final GameImage image, final Rect src, final float x, final float y, final float degrees, final Paint paint) {
        // The destination is the same size as the source, so the part is not scaled: a 20×10
        // source at (50, 50) fills (40, 45) to (60, 55).
        final float hw = src.width() / 2.0f;
        final float hh = src.height() / 2.0f;
        this.dstRect.set(x - hw, y - hh, x + hw, y + hh);
        // Saving and restoring around the rotation keeps it from turning anything drawn later.
        this.canvas.save();
        this.canvas.rotate(degrees, x, y);
        this.canvas.drawBitmap(image.bitmap, src, this.dstRect, paint);
        this.canvas.restore();
    }
}
