package com.prideto.rts.game.units.projectiles;

import com.prideto.rts.game.Bullet;

import java.util.ArrayList;

/**
 * Every shot in flight, from its creation until it lands.
 */
public final strictfp class ProjectileRegistry {
    public static final ArrayList<Bullet> active = new ArrayList<>();

    private ProjectileRegistry() {
    }

    /**
     * A new battle starts with no shots in the air.
     */
    public static void loadAssets() {
        ProjectileRegistry.active.clear();
    }

    public static void update(final float delta) {
        for (final Bullet bullet : new ArrayList<>(ProjectileRegistry.active)) {
            bullet.update(delta);
            if (bullet.destroyed) {
                ProjectileRegistry.active.remove(bullet);
            }
        }
    }

    public static void draw() {
        for (final Bullet bullet : ProjectileRegistry.active) {
            bullet.draw();
        }
    }
}
