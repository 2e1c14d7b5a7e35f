/*
 * Gives data-driven units the state their definitions drive and a neutral answer to every question
 * such a definition answers. Subclasses override only the queries they need. The base class
 * decides the rest: land and water crossing follow the movement type, readiness follows per-turret
 * charge, and turret turning follows the aim or turn speed. Drawing adds a team overlay after the
 * body and clears the one-frame spawn and teleport flags. Creation refreshes the path map for
 * buildings.
 */
package com.prideto.rts.game.units;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.GameImage;

import java.util.ArrayList;

/**
 * Base of the data-driven units: the state their definitions drive (draw layer changes, wrecks,
 * lift and shield timers) and the questions a definition answers, with the answers of a unit
 * that has none.
 */
public abstract strictfp class ArmedUnit extends Unit {
    protected boolean wreckActive;
    protected float avoidRadius;
    protected float smokeTimer;
    protected float debrisTimer;
    protected float liftTimer;
    protected boolean justTeleported;
    /**
     * Starts true and is cleared, together with justTeleported, only after a draw that gets past
     * the body draw, so both flags last until the unit is actually drawn once.
     */
    protected boolean justSpawned = true;
    protected float shieldDamageTimer;
    protected boolean reversing;
    protected PointF resultPoint = new PointF();
    protected final Rect drawSource = new Rect();
    protected final RectF drawDest = new RectF();

    protected ArmedUnit(final boolean prototype) {
        super(prototype);
    }

    /**
     * Draws the team overlay over the body.
     */
    @Override
    public boolean draw(final float delta) {
        // When the body draw reports nothing drawn, the method returns early and skips the overlay
        // and the flag clearing below.
        if (!super.draw(delta)) {
            return false;
        }
        final GameImage overlay = this.getTeamOverlayImage();
        if (overlay != null && !this.removed) {
            final GameEngine engine = GameEngine.getInstance();
            // Screen coordinates are world coordinates minus the view offset. Altitude is
            // subtracted from y, so the overlay rides on an airborne body.
            engine.renderer.drawRotated(overlay, this.posX - engine.viewX, this.posY - engine.viewY - this.altitude, this.getDrawAngle(false), this.getTeamPaint());
        }
        this.justSpawned = false;
        this.justTeleported = false;
        return true;
    }

    /**
     * A new building closes the tiles under it.
     */
    @Override
    public void onCreated() {
        super.onCreated();
        // Runs after the base creation, so the building is already set up when the path map
        // recomputes the tiles it covers.
        if (this.isBuilding()) {
            GameEngine.getInstance().pathMap.refresh(this);
        }
    }

    @Override
    public boolean canCrossWater() {
        final MovementType type = this.getMovementType();
        // Only WATER, AIR and OVER_CLIFF_WATER pass water. With the default LAND, a unit cannot
        // cross it.
        return type == MovementType.WATER || type == MovementType.AIR || type == MovementType.OVER_CLIFF_WATER;
    }

    @Override
    public boolean canCrossLand() {
        // Land is refused only through isNaval, which is independent of the movement type. With
        // the defaults, an AIR unit crosses both land and water.
        return !this.isNaval();
    }

    /**
     * A unit its definition keeps always visible shows through fog.
     */
    @Override
    public boolean isVisibleInGame(final GameEngine engine) {
        // && binds tighter than ||, so being always visible helps only while the unit has no
        // transporter. A carried unit depends on the base check alone.
        return super.isVisibleInGame(engine) || this.isAlwaysVisible() && this.transporter == null;
    }

    public MovementType getMovementType() {
        return MovementType.LAND;
    }

    public boolean isNaval() {
        return false;
    }

    public GameImage getTeamOverlayImage() {
        return null;
    }

    public boolean isOutOfAmmo() {
        return false;
    }

    public boolean showsChargeIndicator() {
        return false;
    }

    /**
     * Ready once every weapon has charged.
     */
    @Override
    public boolean isReady() {
        // Compares each turret's weaponCharge with its charge time. For example, a charge of 40
        // against a time of 50 makes the unit not ready. With zero turrets the loop never runs and
        // the unit counts as ready.
        for (int i = 0; i < this.getTurretCount(); ++i) {
            if (this.weaponCharge[i] < this.getChargeTime(i)) {
                return false;
            }
        }
        return true;
    }

    public int getQueuedCount(final String actionId, final boolean pressed) {
        return 0;
    }

    public void setRallyPoint(final PointF point) {
    }

    public void queueAction(final Ability ability) {
    }

    public PointF[] getTurretPoints() {
        return null;
    }

    public PointF[] getTurretPointsAlt() {
        return null;
    }

    public float getStrafeSpeed() {
        return 0.0f;
    }

    public float getMass() {
        return 1.0f;
    }

    public boolean canRepairUnits() {
        return false;
    }

    public float getRepairRange() {
        return 0.0f;
    }

    public int getBuildSpeed() {
        return 1;
    }

    public boolean hasLargeDeath() {
        return false;
    }

    public void getUpgradeNames(final ArrayList list) {
        // Empties the caller's list rather than leaving earlier entries in it, so a unit without a
        // definition reports no upgrade names.
        list.clear();
    }

    public String getUpgradeName() {
        return null;
    }

    public boolean usesOutOfRangeTargeting() {
        return false;
    }

    public AttackStyle getAttackStyle() {
        return AttackStyle.normal;
    }

    public boolean isArtillery() {
        return false;
    }

    public float getTurretAimSpeed(final int turret) {
        return 5.0f;
    }

    /**
     * A data-driven weapon turns by a number of degrees each tick: its aim speed toward a target,
     * its turn speed back to rest.
     */
    @Override
    public void turnTurret(final int weapon, final float desired, final boolean aiming, final float delta) {
        // Aiming uses the aim speed, which defaults to 5; otherwise the turn speed is used. With
        // speed 5 and delta 2, angleStep is given a limit of 10.
        final float speed = aiming ? this.getTurretAimSpeed(weapon) : this.getTurretTurnSpeed(weapon);
        this.turretAngles[weapon] += MathUtil.angleStep(this.turretAngles[weapon], desired, speed * delta);
    }

    public boolean showsRange() {
        return false;
    }

    public float getDisplayRadius() {
        return 0.0f;
    }

    public int getIncomePerSecond() {
        return 0;
    }

    public boolean isAlwaysVisible() {
        return false;
    }

    public boolean isQueueEmpty() {
        return true;
    }

    public void completeQueueProgress() {
    }

    public boolean isOverloaded() {
        return false;
    }

    public int getBuildLimit() {
        return -1;
    }

    public int getActionSetId() {
        return 0;
    }

    public boolean isGuardAllowed() {
        return true;
    }

    public boolean isBuildAllowed() {
        return true;
    }

    public float getRotationSpeed() {
        return 0.0f;
    }

    public int getCollisionPriority(final Unit other) {
        return 0;
    }

    public int getPriority() {
        return 0;
    }

    public float getReverseFactor() {
        return 0.0f;
    }

    public float getMaxEnergy() {
        return 0.0f;
    }

    public float getCollisionHeight() {
        return 0.0f;
    }

    public int getQueuedCountOf(final ObjectKind kind) {
        return 0;
    }

    public String getQueueLabel(final ObjectKind kind) {
        return null;
    }
}
