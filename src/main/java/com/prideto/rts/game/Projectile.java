/*
 * Extends Bullet with a one-time launch step and extra work after Bullet's own move on each tick.
 * The first update calls launch, which fixes the aim, attaches any trail effect and records startZ
 * and plannedDistance. After super.update, a shot that is still alive follows its arc or drops by
 * gravity, and a pass-through shot damages the enemies it crosses. damageTo and impact wrap
 * Bullet's versions with damage multipliers and an explosion effect.
 */
package com.prideto.rts.game;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.GameImage;

/**
 * A shot made from a data-driven weapon's shot definition: it may arc, fall by gravity, miss by
 * its inaccuracy, pass through what it hits, and deal other damage to buildings and shields.
 */
public strictfp class Projectile extends Bullet {
    public float buildingDamageMultiplier = 1.0f;
    public float shieldDamageMultiplier = 1.0f;
    public boolean fromWeapon;
    public boolean perfectAim;
    public float inaccuracy;
    public float arcHeight;
    public float gravity;
    public float fadeTime;
    public int imageIndex;
    public GameImage customImage;
    public float drawScale = 1.0f;
    public boolean targetsGround;
    public boolean aimAtPoint;
    public float launchOffsetX;
    public float launchOffsetY;
    public int drawLayer;
    public int trailEffect = -1;
    public int explodeEffect = -1;
    public boolean passThrough;
    public boolean alwaysVisible;
    float startZ;
    /**
     * Stays negative until launch runs; update reads a negative value as a shot that has not
     * launched yet.
     */
    float plannedDistance = -1.0f;

    public static Projectile create(final GameObject source, final float x, final float y, final float z) {
        return Bullet.register(new Projectile(), source, x, y, z);
    }

    @Override
    public void update(final float delta) {
        if (this.plannedDistance < 0.0f) {
            this.launch();
        }
        super.update(delta);
        // super.update may have impacted and destroyed the shot, so a finished shot is neither
        // moved nor allowed to deal damage.
        if (this.destroyed) {
            return;
        }
        // Requiring plannedDistance above zero avoids dividing by zero when a shot launches right
        // onto its own aim point.
        if (this.arcHeight != 0.0f && !this.flat && this.plannedDistance > 0.0f) {
            final float progress = Math.min(1.0f, this.travelled / this.plannedDistance);
            // 4 * p * (1 - p) is 0 at both ends and 1 halfway, so the shot peaks arcHeight above
            // startZ at mid-flight. Example: with arcHeight 30, a quarter of the way gives 4 *
            // 0.25 * 0.75 = 0.75, which is 22.5 above startZ.
            this.altitude = this.startZ + this.arcHeight * 4.0f * progress * (1.0f - progress);
        }
        else if (this.gravity > 0.0f) {
            this.altitude -= this.gravity * delta;
            if (this.altitude < 0.0f) {
                this.impact();
            }
        }
        if (this.passThrough) {
            for (final Unit unit : GameEngine.getInstance().unitGrid.units) {
                // Runs on every tick in which an enemy other than the target and the source is
                // within HIT_RADIUS, each time going through damageTo.
                if (unit != this.target && unit != this.source && this.team != null && this.team.isEnemy(unit.team) && this.canHit(unit) && MathUtil.distance(this.posX, this.posY, unit.posX, unit.posY) <= Bullet.HIT_RADIUS) {
                    unit.takeDamage(this.source, this.damageTo(unit), this);
                }
            }
        }
    }

    /**
     * Fixes the flight on the first tick: a shot at a point does not follow its target, and an
     * inaccurate one lands up to its inaccuracy away from where it was aimed.
     */
    void launch() {
        if (this.aimAtPoint) {
            this.homing = false;
        }
        if (!this.perfectAim && this.inaccuracy > 0.0f) {
            this.homing = false;
            // Each axis is offset on its own, so with inaccuracy 10 the landing point can be
            // anywhere in a 20 by 20 square around the aim.
            this.targetX = this.aimX() + MathUtil.randomRange(-this.inaccuracy, this.inaccuracy);
            this.targetY = this.aimY() + MathUtil.randomRange(-this.inaccuracy, this.inaccuracy);
        }
        if (this.trailEffect != -1) {
            GameEngine.getInstance().effects.attachEffect(this, this.trailEffect);
        }
        this.startZ = this.altitude;
        // Measured after any inaccuracy offset, so the arc fits the actual flight.
        this.plannedDistance = MathUtil.distance(this.posX, this.posY, this.aimX(), this.aimY());
    }

    @Override
    protected float damageTo(final GameObject object) {
        float damage = super.damageTo(object);
        if (object instanceof Unit && ((Unit) object).isBuilding()) {
            // Multipliers apply after armour. Example: damage 20 and armour 5 give 15, a building
            // with multiplier 2 takes 30, and a shielded one with a shield multiplier of 0.5 on
            // top takes 15.
            damage *= this.buildingDamageMultiplier;
        }
        if (object.shieldHealth > 0.0f) {
            damage *= this.shieldDamageMultiplier;
        }
        return damage;
    }

    @Override
    protected void impact() {
        if (this.explodeEffect != -1) {
            // Runs before super.impact, so the explosion plays on every landing, ricochets
            // included.
            GameEngine.getInstance().effects.createById(this.posX, this.posY, this.altitude, this.explodeEffect);
        }
        super.impact();
    }

    @Override
    public void draw() {
        if (this.customImage == null) {
            super.draw();
            return;
        }
        final GameEngine engine = GameEngine.getInstance();
        final float x = this.posX - engine.viewX;
        final float y = this.posY - engine.viewY - this.altitude;
        engine.renderer.save();
        engine.renderer.scale(this.drawScale, this.drawScale, x, y);
        engine.renderer.drawRotated(this.customImage, x, y, MathUtil.angleTo(this.posX, this.posY, this.aimX(), this.aimY()) + 90.0f, null);
        engine.renderer.restore();
    }
}
