/*
 * Each call adds three sparks at random points inside the unit's half-width by half-height box, at
 * its altitude. Each spark is styled and given a random drift of up to 0.5 on each axis.
 */
package com.prideto.rts.game.units.logic;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.effects.Particle;
import com.prideto.rts.gameFramework.effects.ParticleLayer;
import com.prideto.rts.gameFramework.effects.ParticleType;
import com.prideto.rts.gameFramework.effects.ParticleUtils;

/**
 * A few sparks jumping off a unit.
 */
public final strictfp class SparkEmitter {
    private SparkEmitter() {
    }

    public static void emit(final Unit unit, final float delta) {
        for (int i = 0; i < 3; ++i) {
            // Requested on the verylow layer, so once the effects hold 600 particles, addParticle
            // returns null.
            final Particle spark = GameEngine.getInstance().effects.addParticle(unit.posX + MathUtil.randomRange(-unit.halfWidth, unit.halfWidth), unit.posY + MathUtil.randomRange(-unit.halfHeight, unit.halfHeight), unit.altitude, ParticleType.custom, false, ParticleLayer.verylow);
            // A refused spark is skipped, and the loop still tries all three.
            if (spark != null) {
                ParticleUtils.styleSpark(spark);
                spark.velocityX = MathUtil.randomRange(-0.5f, 0.5f);
                spark.velocityY = MathUtil.randomRange(-0.5f, 0.5f);
            }
        }
    }
}
