package com.prideto.rts.game.units.logic;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.Projectile;

/**
 * Shots that no weapon fires.
 */
public final strictfp class ProjectileFactory {
    private ProjectileFactory() {
    }

    /**
     * A blast from a dying unit: it goes off at once where it is aimed and harms nothing but by
     * the area damage its caller gives it.
     */
    public static Projectile createDeathExplosion(final Unit unit, final float x, final float y, final float targetX, final float targetY) {
        final Projectile projectile = Projectile.create(unit, x, y, 0.0f);
        projectile.targetsGround = true;
        projectile.aimAtPoint = true;
        projectile.perfectAim = true;
        projectile.targetX = targetX;
        projectile.targetY = targetY;
        projectile.speed = Float.MAX_VALUE;
        projectile.damage = 0.0f;
        return projectile;
    }
}
