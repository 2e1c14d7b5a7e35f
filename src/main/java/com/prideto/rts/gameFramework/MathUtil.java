package com.prideto.rts.gameFramework;

import android.graphics.Color;
import android.graphics.RectF;

import com.prideto.rts.entity.GameObject;

import java.util.Random;

/**
 * Float maths for the game. Angles are in degrees.
 */
public final strictfp class MathUtil {
    static final Random random = new Random();

    private MathUtil() {
    }

    public static float cos(final float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    public static float sin(final float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float sqrt(final float value) {
        return (float) Math.sqrt(value);
    }

    public static float abs(final float value) {
        return Math.abs(value);
    }

    public static float min(final float a, final float b) {
        return Math.min(a, b);
    }

    public static float pow(final float base, final float exponent) {
        return (float) Math.pow(base, exponent);
    }

    public static float lerp(final float from, final float to, final float fraction) {
        return from + (to - from) * fraction;
    }

    public static float distance(final float x1, final float y1, final float x2, final float y2) {
        return sqrt(distanceSquared(x1, y1, x2, y2));
    }

    public static float distanceSquared(final float x1, final float y1, final float x2, final float y2) {
        final float dx = x2 - x1;
        final float dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /**
     * The direction from the first point to the second, in degrees from -180 to 180.
     */
    public static float angleTo(final float fromX, final float fromY, final float toX, final float toY) {
        return (float) Math.toDegrees(Math.atan2(toY - fromY, toX - fromX));
    }

    /**
     * The signed turn from one angle toward another, limited to maxStep either way.
     */
    public static float angleStep(final float from, final float to, final float maxStep) {
        float diff = (to - from) % 360.0f;
        if (diff > 180.0f) {
            diff -= 360.0f;
        }
        if (diff < -180.0f) {
            diff += 360.0f;
        }
        return Math.max(-maxStep, Math.min(maxStep, diff));
    }

    /**
     * Moves value toward target by at most step, and never past it.
     */
    public static float approach(final float value, final float target, final float step) {
        if (value < target) {
            return Math.min(value + step, target);
        }
        return Math.max(value - step, target);
    }

    /**
     * Counts a timer down by delta and stops at exactly zero.
     */
    public static float reduceToZero(final float value, final float delta) {
        return value - delta > 0.0f ? value - delta : 0.0f;
    }

    public static float randomRange(final float min, final float max) {
        return min + random.nextFloat() * (max - min);
    }

    /**
     * A whole number from min to max, the same for the same object, tick and salt, so that
     * every machine running the same game draws the same value.
     */
    public static int seededRandom(final GameObject owner, final int min, final int max, final int salt) {
        if (max <= min) {
            return min;
        }
        long seed = owner.id * 31L + GameEngine.getInstance().tick;
        seed = seed * 1103515245L + 12345L + salt * 7919L;
        return min + (int) ((seed >>> 8) % (max - min + 1));
    }

    public static int color(final int alpha, final int red, final int green, final int blue) {
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Scales a rectangle about its centre.
     */
    public static void scaleRect(final RectF rect, final float scale) {
        final float cx = rect.centerX();
        final float cy = rect.centerY();
        final float hw = rect.width() * scale / 2.0f;
        final float hh = rect.height() * scale / 2.0f;
        rect.set(cx - hw, cy - hh, cx + hw, cy + hh);
    }
}
