package com.prideto.rts.gameFramework.effects;

import com.prideto.rts.gameFramework.GameEntity;

/**
 * One short-lived effect (smoke, flash, spark, ripple...) that the callers fill in after the
 * effects stand-in creates it. It drifts by its velocity and is gone when its life runs out.
 */
public strictfp class Particle {
    public float posX;
    public float posY;
    public float posZ;
    public float velocityX;
    public float velocityY;
    public int frameX;
    public int frameY;
    public int layer;
    public float animSpeed;
    public boolean fadeOut;
    public boolean shadow;
    public float alpha = 1.0f;
    public float life = 30.0f;
    public float maxLife = 30.0f;
    public float scaleStart = 1.0f;
    public float scaleEnd = 1.0f;
    public int color = 0xFFFFFFFF;
    /** An entity the particle stays on while that entity lives. */
    public GameEntity attachedTo;

    /**
     * Returns false once the particle has run out of life.
     */
    public boolean update(final float delta) {
        if (this.attachedTo != null && !this.attachedTo.destroyed) {
            this.posX = this.attachedTo.posX;
            this.posY = this.attachedTo.posY;
            this.posZ = this.attachedTo.altitude;
        }
        else {
            this.posX += this.velocityX * delta;
            this.posY += this.velocityY * delta;
        }
        this.life -= delta;
        return this.life > 0.0f;
    }

    /**
     * How far through its life the particle is, from 0 to 1.
     */
    public float progress() {
        return this.maxLife <= 0.0f ? 1.0f : Math.max(0.0f, Math.min(1.0f, 1.0f - this.life / this.maxLife));
    }
}
