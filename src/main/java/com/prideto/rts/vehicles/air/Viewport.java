package com.prideto.rts.vehicles.air;

import android.graphics.Paint;
import android.graphics.PointF;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.MathUtil;

/**
 * Base of the air units (and the submarine): they fly over land and water alike, fire from a
 * point ahead of them, and cast a faint shadow from above.
 */
public abstract strictfp class Viewport extends Unit {
    protected static final PointF tmpPoint = new PointF();
    static Paint shadowPaint;
    float fallSpeed;

    public Viewport(final boolean prototype) {
        super(prototype);
        this.drawLayer = 5;
    }

    /**
     * A wreck falls to the ground, faster and faster.
     */
    @Override
    public void update(final float delta) {
        super.update(delta);
        if (this.removed && this.altitude > 0.0f) {
            this.fallSpeed += 0.05f * delta;
            this.altitude = Math.max(0.0f, this.altitude - this.fallSpeed * delta);
        }
    }

    public static void loadAssets() {
        Viewport.shadowPaint = new Paint();
        Viewport.shadowPaint.setAlpha(120);
    }

    @Override
    public Paint getShadowPaint() {
        return Viewport.shadowPaint;
    }

    @Override
    public boolean canCrossWater() {
        return true;
    }

    /**
     * An idle air unit comes down.
     */
    public boolean isDescending() {
        return !this.useRange;
    }

    public abstract float getSpawnOffset(int weapon);

    /**
     * A shot leaves getSpawnOffset ahead of the unit's centre, along its facing.
     */
    @Override
    public PointF getTurretMuzzlePosition(final int weapon) {
        Viewport.tmpPoint.set(this.posX + MathUtil.cos(this.facing) * this.getSpawnOffset(weapon), this.posY + MathUtil.sin(this.facing) * this.getSpawnOffset(weapon));
        return Viewport.tmpPoint;
    }

    public float getMaxHealth() {
        return this.maxHealth;
    }
}
