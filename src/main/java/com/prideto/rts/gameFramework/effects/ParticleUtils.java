/*
 * Each style method overwrites a particle's colour, fade, alpha, life and scale with fixed values.
 * Life and maxLife are set equal so progress starts at 0.
 */
package com.prideto.rts.gameFramework.effects;

import android.graphics.Color;

/**
 * Ready-made looks for particles.
 */
public final strictfp class ParticleUtils {
    private ParticleUtils() {
    }

    /**
     * Smoke grows from 0.8 to 2.0 scale over its 60 units of life.
     */
    public static void styleSmoke(final Particle particle) {
        particle.color = Color.argb(255, 90, 90, 90);
        particle.fadeOut = true;
        particle.alpha = 0.6f;
        particle.life = 60.0f;
        particle.maxLife = 60.0f;
        particle.scaleStart = 0.8f;
        particle.scaleEnd = 2.0f;
    }

    public static void styleSpark(final Particle particle) {
        particle.color = Color.argb(255, 255, 220, 90);
        particle.fadeOut = true;
        particle.alpha = 1.0f;
        particle.life = 15.0f;
        particle.maxLife = 15.0f;
        particle.scaleStart = 0.5f;
        particle.scaleEnd = 0.3f;
    }
}
