/*
 * Moves one shot per tick toward its aim point and settles where it lands. register fills in the
 * owner, team and start point and adds the shot to ProjectileRegistry.active. update splits
 * pellets on the first tick, moves the shot by speed times delta, and calls impact once the aim
 * point, maxDistance or maxTime is reached. impact applies damage and then either picks a ricochet
 * target through nextTarget or destroys the shot.
 */
package com.prideto.rts.game;

import android.graphics.Paint;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.units.projectiles.ProjectileRegistry;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.GameEntity;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.utility.DrawUtils;

import java.util.ArrayList;

/**
 * A shot in flight. It flies toward its target (or, when it does not home, toward its target
 * point) and deals its damage on arrival or at the end of its range; area damage reaches the
 * other objects within areaRadius.
 */
public strictfp class Bullet extends GameEntity {
    /**
     * One Paint is shared by every shot, so draw sets its colour and stroke width before each
     * line.
     */
    static final Paint paint = new Paint();
    /** How close to its target a shot must land to hit it. */
    static final float HIT_RADIUS = 14.0f;

    public GameObject source;
    public Team team;
    public GameObject target;
    public float targetX;
    public float targetY;
    public boolean homing = true;
    public float speed = 6.0f;
    public float maxDistance = 200.0f;
    public float maxTime = 200.0f;
    public float damage;
    public float areaDamage;
    public float areaRadius = 20.0f;
    public boolean hitsAir = true;
    public boolean hitsGround = true;
    public int pellets = 1;
    public float spread;
    public boolean ricochet;
    public boolean flat;
    public boolean sparks;
    public boolean hasSmoke;
    public float smokeStart;
    public float smokeEnd = Float.MAX_VALUE;
    public int color = 0xFFFFFFFF;
    public float trailLength = 8.0f;
    public float width = 2.0f;
    public float height = 2.0f;
    public float travelled;
    public float age;

    protected Bullet() {
        super(true);
    }

    public static Bullet create(final GameObject source, final float x, final float y) {
        return Bullet.create(source, x, y, 0.0f);
    }

    public static Bullet create(final GameObject source, final float x, final float y, final float z) {
        return Bullet.register(new Bullet(), source, x, y, z);
    }

    /**
     * Generic so that subclasses such as Projectile get their own type back. targetX and targetY
     * start at the spawn point, so a shot with no target and no point set has an aim distance of
     * zero and hits on its first update.
     */
    protected static <T extends Bullet> T register(final T bullet, final GameObject source, final float x, final float y, final float z) {
        bullet.source = source;
        bullet.team = source == null ? null : source.team;
        bullet.posX = x;
        bullet.posY = y;
        bullet.altitude = z;
        bullet.targetX = x;
        bullet.targetY = y;
        ProjectileRegistry.active.add(bullet);
        return bullet;
    }

    /**
     * Where the shot is going now.
     */
    float aimX() {
        // Once the target is removed, this falls back to targetX and targetY, so the shot no
        // longer follows a removed object.
        return this.homing && this.target != null && !this.target.removed ? this.target.posX : this.targetX;
    }

    float aimY() {
        return this.homing && this.target != null && !this.target.removed ? this.target.posY : this.targetY;
    }

    /**
     * A shot of several pellets splits on its first tick into that many, fanned out by spread.
     */
    void splitPellets() {
        final int count = this.pellets;
        // Reset before the loop so this shot does not split again on its next update. It keeps its
        // own aim and counts as one of the pellets.
        this.pellets = 1;
        for (int i = 1; i < count; ++i) {
            final Bullet pellet = Bullet.create(this.source, this.posX, this.posY, this.altitude);
            pellet.copyFrom(this);
            final float distance = MathUtil.distance(this.posX, this.posY, this.aimX(), this.aimY());
            // spread goes through Math.toDegrees before being added, so it is given in radians.
            // Each pellet draws its own random offset within plus or minus spread.
            final float angle = MathUtil.angleTo(this.posX, this.posY, this.aimX(), this.aimY()) + MathUtil.randomRange(-1.0f, 1.0f) * (float) Math.toDegrees(this.spread);
            pellet.homing = false;
            // Each pellet aims at a fixed point the same distance away as this shot's aim, turned
            // by its offset. Its homing is off, so it keeps that point.
            pellet.targetX = this.posX + MathUtil.cos(angle) * distance;
            pellet.targetY = this.posY + MathUtil.sin(angle) * distance;
        }
    }

    void copyFrom(final Bullet other) {
        this.target = other.target;
        this.speed = other.speed;
        this.maxDistance = other.maxDistance;
        this.maxTime = other.maxTime;
        this.damage = other.damage;
        this.areaDamage = other.areaDamage;
        this.areaRadius = other.areaRadius;
        this.hitsAir = other.hitsAir;
        this.hitsGround = other.hitsGround;
        this.color = other.color;
        this.trailLength = other.trailLength;
        this.width = other.width;
    }

    @Override
    public void update(final float delta) {
        if (this.pellets > 1) {
            this.splitPellets();
        }
        this.age += delta;
        final float aimX = this.aimX();
        final float aimY = this.aimY();
        final float distance = MathUtil.distance(this.posX, this.posY, aimX, aimY);
        final float step = this.speed * delta;
        this.prevX = this.posX;
        // The flight ends when the aim point lies within this tick's step, when the step would
        // reach maxDistance, or when the shot has lived maxTime.
        if (distance <= step || this.travelled + step >= this.maxDistance || this.age >= this.maxTime) {
            // Clamps the last move to what is left of both the aim distance and the range, never
            // below zero. Example: with speed 6, delta 1, travelled 197, maxDistance 200 and
            // distance 50, move is min(50, max(0, min(6, 3))) = 3, so the shot stops at 200 and
            // impacts there.
            final float move = Math.min(distance, Math.max(0.0f, Math.min(step, this.maxDistance - this.travelled)));
            this.moveToward(aimX, aimY, distance, move);
            this.impact();
            return;
        }
        this.moveToward(aimX, aimY, distance, step);
        if (this.hasSmoke && this.age >= this.smokeStart && this.age <= this.smokeEnd) {
            DrawUtils.spawnSmoke(this);
        }
    }

    void moveToward(final float aimX, final float aimY, final float distance, final float move) {
        // Guards against dividing by zero when the shot already sits on its aim point; travelled
        // still grows by move.
        if (distance > 0.0f) {
            this.posX += (aimX - this.posX) / distance * move;
            this.posY += (aimY - this.posY) / distance * move;
        }
        this.travelled += move;
    }

    /**
     * Whether the shot can hurt the object: flying objects need hitsAir, the rest hitsGround.
     */
    boolean canHit(final GameObject object) {
        return object.isFlying() ? this.hitsAir : this.hitsGround;
    }

    /**
     * Deals the damage where the shot lands: the direct damage to its target when it is close
     * enough, the area damage to every other object within areaRadius.
     */
    protected void impact() {
        final GameEngine engine = GameEngine.getInstance();
        GameObject hit = null;
        // A direct hit needs the target still present, within HIT_RADIUS plus its halfWidth, of a
        // kind this shot can hit, and alive at the shot's altitude.
        if (this.target != null && !this.target.removed && MathUtil.distance(this.posX, this.posY, this.target.posX, this.target.posY) <= Bullet.HIT_RADIUS + this.target.halfWidth && this.canHit(this.target) && this.target.isAliveAt(this.altitude)) {
            hit = this.target;
            hit.takeDamage(this.source, this.damageTo(hit), this);
        }
        if (this.areaDamage > 0.0f) {
            // Loops over a copy so that takeDamage can change the unit list without disturbing the
            // loop. Area damage is dealt in full, without the armour cut of damageTo, and skips
            // the unit hit directly and the source.
            for (final Unit unit : new ArrayList<>(engine.unitGrid.units)) {
                if (unit != hit && unit != this.source && !unit.removed && this.canHit(unit) && MathUtil.distance(this.posX, this.posY, unit.posX, unit.posY) <= this.areaRadius) {
                    unit.takeDamage(this.source, this.areaDamage, this);
                }
            }
        }
        if (this.sparks) {
            engine.effects.addFlash(this.posX, this.posY, this.altitude, 0xFFFFDD55);
        }
        if (this.ricochet && hit != null) {
            // Cleared first, so a shot ricochets at most once.
            this.ricochet = false;
            final Unit next = this.nextTarget(hit);
            if (next != null) {
                this.target = next;
                // Returning here skips destroy: the shot stays alive with its new target and a
                // fresh range.
                this.travelled = 0.0f;
                return;
            }
        }
        this.destroy();
    }

    /**
     * The direct damage this shot deals to the object: its armour takes that much off.
     */
    protected float damageTo(final GameObject object) {
        // Example: damage 10 against armour 4 gives 6, and against armour 12 it gives 0, not a
        // negative value.
        return Math.max(0.0f, this.damage - object.getArmor());
    }

    /**
     * The nearest other enemy within a ricochet's reach of the object just hit.
     */
    Unit nextTarget(final GameObject hit) {
        Unit best = null;
        // This starting value is the reach: only units strictly nearer than 60 to the hit object
        // can be chosen.
        float bestDistance = 60.0f;
        for (final Unit unit : GameEngine.getInstance().unitGrid.units) {
            final float distance = MathUtil.distance(hit.posX, hit.posY, unit.posX, unit.posY);
            // With team null no unit qualifies, so null is returned.
            if (unit != hit && !unit.removed && this.team != null && this.team.isEnemy(unit.team) && distance < bestDistance) {
                best = unit;
                bestDistance = distance;
            }
        }
        return best;
    }

    public void draw() {
        final GameEngine engine = GameEngine.getInstance();
        final float angle = MathUtil.angleTo(this.posX, this.posY, this.aimX(), this.aimY());
        final float x = this.posX - engine.viewX;
        final float y = this.posY - engine.viewY - this.altitude;
        Bullet.paint.setColor(this.color);
        Bullet.paint.setStrokeWidth(Math.max(1.0f, Math.min(this.width, this.height)));
        // Draws the trail backward from the shot along its heading toward the aim point,
        // trailLength long, with a stroke of the smaller of width and height but at least 1.
        engine.renderer.drawLine(x, y, x - MathUtil.cos(angle) * this.trailLength, y - MathUtil.sin(angle) * this.trailLength, Bullet.paint);
    }
}
