/*
 * Simulates and renders a game unit whose stats, weapons, images and behaviour all come from the
 * UnitDefinition held in type, and most getters simply read a field of it. setUnitType installs a
 * definition, first from the constructor and later on upgrades, and rescales health, shield and
 * energy so their fractions carry over. Each tick, update runs the death fall or sinking for
 * removed units; for live ones it runs build progress, the legged part simulation, area effects,
 * regeneration, the production queue, animation, effects, transport unloading and hover altitude.
 * fireWeapon turns a weapon definition into a configured Projectile, and draw adds leg parts,
 * charge indicators and the shield around the inherited body drawing. energy and outOfEnergy link
 * update, fireWeapon and canFire; stepIndex links the animation code with getSpriteBounds;
 * passengers is shared by the load, unload, eject and network state methods, whose write and read
 * order must match.
 */
package com.prideto.rts.unit.combat;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.Wreck;
import com.prideto.rts.game.units.ArmedUnit;
import com.prideto.rts.game.units.AttackStyle;
import com.prideto.rts.game.units.ChargeIndicatorHost;
import com.prideto.rts.game.units.ExplosionSize;
import com.prideto.rts.game.units.MovementType;
import com.prideto.rts.entity.Order;
import com.prideto.rts.entity.OrderType;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.game.units.TargetMode;
import com.prideto.rts.game.units.TransportHost;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.graphics.Sprite;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.game.units.features.ChargeIndicator;
import com.prideto.rts.unit.vehicle.Hovercraft;
import com.prideto.rts.game.units.logic.AreaEffect;
import com.prideto.rts.game.units.logic.LinePaints;
import com.prideto.rts.game.units.logic.ProductionQueue;
import com.prideto.rts.game.units.logic.ProjectileFactory;
import com.prideto.rts.game.units.logic.QueueHost;
import com.prideto.rts.game.units.logic.QueueItem;
import com.prideto.rts.game.units.logic.SparkEmitter;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.UnitGroup;
import com.prideto.rts.gameFramework.audio.SoundPlayer;
import com.prideto.rts.gameFramework.effects.Particle;
import com.prideto.rts.gameFramework.effects.ParticleLayer;
import com.prideto.rts.gameFramework.effects.ParticleUtils;
import com.prideto.rts.gameFramework.effects.ParticleType;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;
import com.prideto.rts.gameFramework.network.NetFlag;
import com.prideto.rts.gameFramework.utility.DrawUtils;
import com.prideto.rts.gameFramework.utility.UnitHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Besides the armed-unit behaviour it inherits, it hosts a charge indicator, a production queue
 * and a passenger list through the three interfaces it implements.
 */
public final class CombatUnit extends ArmedUnit implements ChargeIndicatorHost, QueueHost, TransportHost {
    /**
     * The active definition. It must be set before any getter runs, which the constructor ensures
     * by calling setUnitType; onQueueItemCompleted swaps it on an upgrade.
     */
    public UnitDefinition type;
    /**
     * Extra scale factor set only by advanceAnimation when a sequence has a start or end scale
     * other than 1. It multiplies the definition scale in getScale and keeps its last value while
     * sequences without scaling play.
     */
    float animationScale = 1f;
    /**
     * Multiplies the definition move speed in getMoveSpeed. setUnitType resets it to 1, and update
     * sets it to 0.7 or 1 for cliff-crossing movement types.
     */
    float moveSpeedFactor = 1f;
    /**
     * One-shot guard so the landing explosion, splash and dead image swap in update happen only on
     * the first tick that the removed unit is at or below ground.
     */
    boolean deathHandled = false;

    /**
     * Carried units. addPassenger appends them and unloading removes them from the end, so the
     * last unit loaded leaves first. Elements are cast to Unit wherever they are read.
     */
    ArrayList passengers = new ArrayList<>();
    /**
     * Both arrays are created together on first use by initTurretPoints, which is why
     * getTurretPointsAlt checks turretPoints for null.
     */
    PointF[] turretPoints = null;
    PointF[] turretPointsAlt = null;

    Rect boundsRect = new Rect();

    /**
     * Reused for the shield image. draw sets its ARGB each time it draws the shield, so no colour
     * carries over between frames.
     */
    Paint tintPaint = UnitHelper.createPaint();

    /**
     * Production and upgrade queue for this unit. It holds the rally point and the current
     * progress, is advanced in update only once the unit is complete, and calls back into
     * onQueueItemCompleted.
     */
    ProductionQueue commandQueue = new ProductionQueue(this);

    /**
     * One state per entry of type.parts, at the same index; updateParts, draw and onDeath all rely
     * on that pairing. It stays null for definitions without parts.
     */
    public PartState[] partStates = null;

    /**
     * Position and facing seen by the previous updateParts call. The difference from the current
     * values is the body motion that free-standing parts are shifted back by.
     */
    public float lastX;
    public float lastY;
    public float lastAngle;

    /**
     * Phase in degrees of the hover bob, advanced by 2 per unit of effect time and wrapped back
     * below 360.
     */
    float hoverAngle;
    /**
     * Downward speed used for the death fall and later for sinking. It is zeroed on landing and
     * carried in the network state.
     */
    float fallSpeed;
    /**
     * Null until the first tick a removed unit reaches the ground. Each is then sampled once and
     * kept for the rest of the sinking.
     */
    Boolean landedOnWaterSurface;
    Boolean landedOverWater;
    float rippleTimer;
    /**
     * Time since the last spark emission. It keeps growing while the unit is busy, so sparks fire
     * as soon as the unit is free.
     */
    float sparkTimer;
    /**
     * Set when an area effect overdraws energy, or when a shot leaves too little for another and
     * the definition asks to stop. It is cleared only when energy refills to the maximum. canFire
     * and isOutOfAmmo read it.
     */
    boolean outOfEnergy;


    /**
     * isNew is true here, so health and shield start full and energy starts at the definition's
     * starting fraction.
     */
    public CombatUnit(boolean prototype, UnitDefinition definition) {
        super(prototype);
        setUnitType(definition, true);
    }

    /**
     * Installs a definition for a new unit or as an upgrade. With isNew false it needs an existing
     * type, because it reads the old maxima. Health keeps its fraction, so 150 of 300 under a new
     * maximum of 400 becomes 200.
     */
    public final strictfp void setUnitType(UnitDefinition newType, boolean isNew) {
        GameEngine engine = GameEngine.getInstance();
        UnitDefinition originalDef = type;
        type = newType;
        kind = type;
        setFrameWidth(type.frameWidth);
        setFrameHeight(type.frameHeight);
        wreckActive = false;
        radius = type.radius;
        avoidRadius = type.avoidRadius;
        // The health bar width and the selection radius both follow the display radius rather than
        // the collision radius.
        barWidth = getDisplayRadius();
        selectionRadius = barWidth;
        currentShadow = type.shadow;

        // Restarting at frame 0 keeps stepIndex inside the new definition's frame range.
        stepIndex = 0;
        // Set health
        {
            float oldMax = maxHealth;
            maxHealth = type.maxHealth;

            if (isNew) {
                health = maxHealth;
            } else {
                health = (health / oldMax) * maxHealth;
            }
        }
        // Set shield
        {
            float oldMax = maxShield;
            maxShield = type.maxShield;


            // A unit that had no shield gets a full one, as a new unit does.
            if (isNew || oldMax == 0) {
                shieldHealth = maxShield;
            } else {
                shieldHealth = (shieldHealth / oldMax) * maxShield;
            }

        }

        if (isNew || originalDef.maxEnergy == 0) {
            // A new unit starts with this fraction of full energy. For example, maxEnergy 200 with
            // fraction 0.25 gives 50.
            // An upgrade from a definition without energy starts the same way.
            energy = type.maxEnergy * type.startingEnergyFraction;
        } else {
            energy = (energy / originalDef.maxEnergy) * type.maxEnergy;
        }

        // Only filled when empty, so an upgrade keeps the body image already set.
        if (bodyImage == null) {
            bodyImage = type.image;
        }

        // Buildings are pinned in place and face -90 when first created. A mobile definition makes
        // the unit movable again unless it has already been removed.
        if (type.building) {
            if (isNew) {
                facing = -90;
            }
            movable = false;
        } else if (!removed) {
            movable = true;
        }
        if (!isNew) {
            // An upgrade that changes whether the unit blocks the map refreshes the path map for
            // this unit.
            if (type.blocksMap() != originalDef.blocksMap()) {
                engine.pathMap.refresh(this);
            }
        }
        moveSpeedFactor = 1;

        // This only ever switches the mode on; a definition without out-of-range targeting leaves
        // the current mode as it was.
        if (type.outOfRangeTargeting) {
            targetMode = TargetMode.outOfRange;
        }

        // Part states are rebuilt only when the part count changes. Taking a snapshot of the
        // position first makes the following updateParts(0) see no movement. Setting needsReset
        // afterwards makes the next update snap every part to its rest spot.
        if (type.parts != null && type.parts.length > 0) {
            if (partStates == null || partStates.length != type.parts.length) {
                partStates = new PartState[type.parts.length];
                for (int partI = 0; partI < type.parts.length; partI++) {
                    PartState partState = new PartState(this);
                    partStates[partI] = partState;
                    partState.index = partI;
                }

                lastX = posX;
                lastY = posY;
                lastAngle = facing;

                updateParts(0);

                for (int partI = 0; partI < type.parts.length; partI++) {
                    partStates[partI].needsReset = true;
                }
            }
        }
    }


    @Override
    public final strictfp void update(float effectTime) {
        // Inherited movement and combat run first, so everything below sees this tick's position
        // and speed.
        super.update(effectTime);
        // Death fall. While above ground, fallSpeed grows every tick, so the fall
        // accelerates.
        if (removed) {
            if (altitude > 0) {
                // A unit that falls on death and is still moving drifts along its velocity while
                // dropping with a gentle acceleration. Otherwise it drops straight down with the
                // stronger 0.06. For example, ten ticks of effect time 1 at 0.017 reach a fall
                // speed of 0.17.
                if (type.fallsOnDeath && (currentSpeed != 0 || velocityX != 0 || velocityY != 0)) {
                    fallSpeed = fallSpeed + 0.017f * effectTime;
                    altitude = altitude - (fallSpeed) * effectTime;


                    PointF delta = getVelocity(effectTime);
                    posX += delta.x;
                    posY += delta.y;
                    if (type.movementType == MovementType.AIR) {
                        GameEngine engine = GameEngine.getInstance();
                        smokeTimer += effectTime;
                        debrisTimer += effectTime;
                        // Resetting to a random 1 to 3 rather than 0 means the next smoke puff
                        // needs another 5 to 7 units of time, which staggers the trail.
                        if (smokeTimer > 8.0F) {
                            smokeTimer = MathUtil.randomRange(1.0F, 3F);
                            Particle trail = engine.effects.addParticle(posX, posY, altitude, ParticleType.custom, false, ParticleLayer.low);
                            if (trail != null) {
                                trail.frameY = 0;
                                trail.frameX = 0;
                                trail.layer = 2;
                                trail.fadeOut = true;
                                trail.alpha = 0.5F;
                                trail.life = 60F;
                                trail.maxLife = 60F;
                                trail.scaleStart = 0.9F;
                                trail.scaleEnd = 1.2F;
                                trail.shadow = false;
                                trail.velocityX = 0.0F;
                                trail.velocityY = 0.0F;

                            }
                        }
                        // Debris smoke starts at the current position, takes the unit's velocity
                        // plus a small random drift, and is scattered by up to 4 units on each
                        // axis.
                        if (debrisTimer > 7) {
                            debrisTimer = 0;
                            Particle trail = engine.effects.addParticle(posX, posY, altitude, ParticleType.custom, false, ParticleLayer.verylow);
                            if (trail != null) {
                                ParticleUtils.styleSmoke(trail);
                                trail.posX = posX;
                                trail.posY = posY;
                                trail.posZ = altitude;
                                trail.velocityX += MathUtil.randomRange(-0.1F, 0.1F) + velocityX;
                                trail.velocityY += MathUtil.randomRange(-0.1F, 0.1F) + velocityY;

                                trail.posX += MathUtil.randomRange(-4F, 4F);
                                trail.posY += MathUtil.randomRange(-4F, 4F);
                            }
                        }
                    }

                } else {
                    fallSpeed = fallSpeed + 0.06f * effectTime;
                    altitude = altitude - (fallSpeed) * effectTime;
                }
            } else {

                // Sampled only once, so the landing branch and every later sinking tick use the
                // same answers.
                if (landedOverWater == null) {
                    landedOverWater = isOverWater();
                }
                if (landedOnWaterSurface == null) {
                    landedOnWaterSurface = isOnWaterSurface();
                }


                if (!deathHandled) {
                    deathHandled = true;

                    if (type.fallsOnDeath) {
                        drawLayer = 0;
                        if (type.deadImage != null) {
                            bodyImage = type.deadImage;
                        }
                    }

                    // Only a hard landing, with fall speed above 0.5, explodes. Over water it
                    // makes a very small explosion, plus a water impact effect when on the
                    // surface; on land it makes a small one. Zeroing fallSpeed afterwards lets
                    // sinking start from rest.
                    if (fallSpeed > 0.5) {
                        if (landedOverWater) {
                            explode(ExplosionSize.verysmall);
                            if (landedOnWaterSurface) {
                                GameEngine engine = GameEngine.getInstance();
                                engine.effects.waterImpact(posX, posY, facing);
                            }
                        } else {
                            explode(ExplosionSize.small);
                        }

                    }
                    fallSpeed = 0;
                } else {
                    if (landedOverWater) {
                        // Sinks slowly with a tiny acceleration and stops at altitude -10. When
                        // landedOverWater is false, the wreck sits at 0 instead.
                        if (altitude > -10) {
                            fallSpeed = fallSpeed + 0.0008f * effectTime;
                            altitude = altitude - (fallSpeed) * effectTime;

                            if (landedOnWaterSurface) {
                                // rippleTimer is also the wake timer further down. The two uses
                                // never overlap, because one runs only while removed and the other
                                // only while alive.
                                rippleTimer += effectTime;
                                if (rippleTimer > 30) {
                                    rippleTimer = 0;

                                    // Ripples are spawned only when the local player can see the
                                    // unit, but the timer resets either way.
                                    if (canBeSeenByLocal()) {
                                        GameEngine engine = GameEngine.getInstance();
                                        Particle effect = engine.effects.ripple(posX, posY, altitude, facing);
                                        if (effect != null) {
                                            effect.velocityX = 0.0F;
                                            effect.velocityY = -0.1F;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        altitude = 0;
                    }

                }
            }
        }
        // Self-building raises buildProgress while the unit is alive and clamps it at 1. For
        // example, a rate of 0.01 per unit of effect time takes 100 units to go from 0 to
        // complete.
        if (type.selfBuildRate != 0) {
            if (!removed) {
                if (buildProgress < 1.0F) {
                    buildProgress += type.selfBuildRate * effectTime;
                    if (buildProgress > 1.0F) {
                        buildProgress = 1;
                    }
                }
            }
        }

        if (!removed) {

            if (partStates != null) {
                updateParts(effectTime);
            }

            // Until the unit is complete, only the part simulation above runs. Area effects,
            // regeneration, the queue, animation, effects, unloading and hovering all wait.
            if (!isComplete()) {
                return;
            }

            // Each turret with an area effect cost applies it from its muzzle while energy remains
            // and the unit is not marked out of energy.
            if (type.hasAreaEffects) {
                int turretCount = getTurretCount();
                for (int i3 = 0; i3 < turretCount; i3++) {
                    WeaponDef turret = type.turrets[i3];

                    if (turret.areaEffectCost != null) {
                        if (energy > 0 && !outOfEnergy) {
                            float cost = turret.areaEffectCost;
                            // sharedPoint is static, so this copy stays valid only until the next
                            // CombatUnit uses it; it is read straight away below.
                            sharedPoint.set(getTurretMuzzlePosition(i3));

                            // A turret range of 99999 or more falls back to the unit's maximum
                            // range.
                            float range = type.maxRange;
                            if (turret.range < 99999) {
                                range = turret.range;
                            }
                            AreaEffect.apply(this, sharedPoint.x, sharedPoint.y, altitude, range, cost);
                            // AreaEffect.apply draws on energy. If that overdraws it, the
                            // value is clamped to 0 and further area effects stop until energy
                            // refills.
                            if (energy < 0) {
                                energy = 0;
                                outOfEnergy = true;
                            }
                        }
                    }
                }
            }

            if (type.emitsSparks) {
                sparkTimer += effectTime;
                if (sparkTimer > 40) {
                    if (!isBusy()) {
                        sparkTimer = 0;
                        SparkEmitter.emit(this, effectTime);
                    }
                }
            }

            // Health regenerates only below the maximum and is clamped, so the rate never pushes
            // it past maxHealth.
            if (type.selfRegenRate != 0) {
                if (health < maxHealth) {
                    health += type.selfRegenRate * effectTime;
                    if (health > maxHealth) {
                        health = maxHealth;
                    }
                }
            }
            // A maxEnergy of 0 means the unit has no energy at all. Regeneration overshoots and is
            // then clamped. This clamp is the only place that clears outOfEnergy during play.
            if (type.maxEnergy != 0) {
                if (energy < type.maxEnergy) {
                    energy += type.energyRegenRate * effectTime;
                }
                if (energy > type.maxEnergy) {
                    energy = type.maxEnergy;
                    outOfEnergy = false;
                }
            }
            if (maxShield != 0) {
                // shieldFlash is a short-lived value here. It decays by a factor of 0.98 per tick,
                // then by a linear shieldDecay, and is capped at 50. The draw code uses it for
                // shield flash brightness.
                shieldHealth = MathUtil.approach(shieldHealth, maxShield, type.shieldRegenRate * effectTime);
                if (shieldFlash != 0) {
                    shieldFlash = shieldFlash * MathUtil.pow(0.98F, effectTime);
                    shieldFlash = MathUtil.approach(shieldFlash, 0, type.shieldDecay * effectTime);
                    if (shieldFlash > 50) {
                        shieldFlash = 50;
                    }
                }
            }

            if (isComplete()) {
                commandQueue.update(effectTime);

                if (type.showsCharge) {
                    ChargeIndicator.update(effectTime, this);
                }
            }


            if (type.incomeAmount != 0) {
                incomeTimer += effectTime;
                // The interval is compared with a 0.1 margin and then subtracted instead of
                // zeroed, so any overshoot carries over to the next payment. With interval 40, a
                // timer of 40.5 pays and leaves 0.5.
                if (incomeTimer > type.incomeInterval - 0.1F) {
                    incomeTimer = incomeTimer - type.incomeInterval;
                    team.addCredits(type.incomeAmount);
                }
            }

            // The fire animation takes priority. Once it ends, or if the definition has none, the
            // move or idle sequence plays. Those loop by jumping back to their start frame
            // whenever advanceAnimation reports the end.
            if (playingFireAnimation) {
                if (type.fireAnimation.isDefined()) {
                    if (!advanceAnimation(effectTime, type.fireAnimation)) {
                        playingFireAnimation = false;
                    }
                } else {
                    playingFireAnimation = false;
                }
            }
            if (!playingFireAnimation) {
                if (moving) {
                    if (type.moveAnimation.isDefined()) {
                        if (!advanceAnimation(effectTime, type.moveAnimation)) {
                            stepIndex = type.moveAnimation.startFrame;
                        }
                    }
                } else {
                    if (type.idleAnimation.isDefined()) {
                        if (!advanceAnimation(effectTime, type.idleAnimation)) {
                            stepIndex = type.idleAnimation.startFrame;
                        }
                    }
                }
            }

            // The wake timer advances only while moving. The ripple is placed 4 units ahead of the
            // centre along the facing, and only on a water surface.
            if (type.leavesWake) {
                if (currentSpeed > 0) {
                    rippleTimer += effectTime;
                }
                if (rippleTimer > 10) {
                    rippleTimer = 0;

                    if (canBeSeenByLocal()) {
                        boolean onWater = isOnWaterSurface();
                        if (onWater) {
                            GameEngine engine = GameEngine.getInstance();
                            float tx = (float) (posX + Math.cos(Math.toRadians(facing)) * 4D);
                            float ty = (float) (posY + Math.sin(Math.toRadians(facing)) * 4D);
                            engine.effects.ripple(tx, ty, 0, facing);
                        }
                    }
                }
            }

            // Each burst makes two exhaust puffs, 20 degrees either side of straight back. They
            // sit at the unit's radius from the centre, and both are shifted by 3 on each axis.
            if (type.hasExhaust && currentSpeed > 0 && onScreen && !isOnWaterSurface()) {
                exhaustTimer += effectTime;
                if (exhaustTimer > 9) {
                    exhaustTimer = 0;
                    GameEngine engine = GameEngine.getInstance();
                    for (int i = 0; i <= 1; i++) {
                        float sideAngle = i == 0 ? -20 : 20;
                        float puffAngle = facing + 180 + sideAngle;
                        engine.effects.puff(posX + MathUtil.cos(puffAngle) * (radius) + 3F, posY + MathUtil.sin(puffAngle) * (
                                radius) + 3F, altitude, facing + 180);
                    }
                }
            }

            // Unloading runs only while stopped and not over water. Every 30 units of cooldown,
            // the last passenger is placed beside the transport. If placement fails, it goes back
            // on the list and is retried on the next cooldown. The parity of the passenger count
            // is passed to placeBeside.
            if (type.transportSlots > 0) {
                if (unloading && !isOverWater()
                        && !(moving)
                        ) {
                    cooldown = MathUtil.reduceToZero(cooldown, effectTime);
                    if (cooldown == 0) {
                        cooldown = 30;

                        if (passengers.size() == 0) {
                            unloading = false;
                        } else {
                            boolean evenCount = passengers.size() % 2 == 0;
                            Unit passenger = (Unit) passengers.remove(passengers.size() - 1);
                            boolean unloaded = Hovercraft.placeBeside(this, passenger, evenCount);
                            if (!unloaded) {
                                passengers.add(passenger);
                            }

                            if (passengers.size() == 0) {
                                unloading = false;
                            }
                        }
                    }
                }
            }


            // idleTime counts the time since the unit last moved; the air landing check below
            // needs it to exceed 3.
            if (!moving) {
                idleTime += effectTime;
            } else {
                idleTime = 0;
            }

            // Ground units return to their default draw layer whenever liftTimer is 0.
            if (type.movementType != MovementType.AIR) {
                if (liftTimer == 0) {
                    drawLayer = type.defaultDrawLayer;
                }
            }


            if (type.movementType == MovementType.OVER_CLIFF || type.movementType == MovementType.OVER_CLIFF_WATER) {
                if (moving) {
                    if (UnitHelper.isCliff(posX, posY)) {
                        // moveSpeedFactor scales getMoveSpeed, so the unit moves at 70% speed on
                        // cliffs. It is only updated while moving, so the last value stays in
                        // effect after the unit stops.
                        moveSpeedFactor = 0.7f;
                    } else {
                        moveSpeedFactor = 1;
                    }
                }
            }

            if (type.movementType == MovementType.AIR) {
                boolean prevOverWater = isOverWater();


                hoverAngle += 2.0f * effectTime;
                if (hoverAngle > 360.0f) {
                    hoverAngle -= 360.0f;
                }


                boolean prevInAir = isAirborne();

                // Lands at altitude 2 after more than 3 idle ticks, and never over water. With
                // landsOnlyWhenIdle set, it also requires that isBusy() is false.
                if (type.landsWhenIdle && !moving && !prevOverWater && idleTime > 3 && !(type.landsOnlyWhenIdle && isBusy())) {
                    // Speed grows with distance from the landing height of 2. At altitude 12 it is
                    // 0.2 + 10 × 0.02 = 0.4 per unit of effect time.
                    float speed = 0.2f + (MathUtil.abs(altitude - 2.0f) * 0.05f * 0.4f);
                    altitude = MathUtil.approach(altitude, 2.0f, speed * effectTime);
                } else {
                    // While hovering, the target bobs around hoverHeight, and the speed is also
                    // capped by the distance to that target, so the unit slows as it arrives. At
                    // altitude 20 with a target of 22, the two values are 0.56 and 0.13, so 0.13
                    // is used.
                    float targetHeight = type.hoverHeight + (MathUtil.sin(hoverAngle) * type.hoverBob);
                    float speed = 0.2f + (MathUtil.abs(altitude - 2.0f) * 0.05f * 0.4f);
                    speed = MathUtil.min(speed, 0.1f + (MathUtil.abs(altitude - targetHeight) * 0.05f * 0.3f));

                    altitude = MathUtil.approach(altitude, targetHeight, speed * effectTime);

                }


                // Crossing the airborne altitude of 4 in either direction flags a layer change:
                // layer 5 in the air, 3 for a transport on the ground with liftTimer 0, otherwise
                // 2.
                if (prevInAir != isAirborne()) {
                    layerChanged = true;
                    if (isAirborne()) {
                        drawLayer = 5;
                    } else {
                        if (isTransport() && liftTimer == 0) {
                            drawLayer = 3;
                        } else {
                            drawLayer = 2;
                        }
                    }
                }
            } else if (type.hoverHeight != 0 || type.hoverBob != 0 || altitude > 0) {
                float targetHeight = type.hoverHeight;

                if (type.hoverBob != 0) {
                    hoverAngle += 2.0f * effectTime;
                    if (hoverAngle > 360.0f) {
                        hoverAngle -= 360.0f;
                    }
                    targetHeight += (MathUtil.sin(hoverAngle) * type.hoverBob);
                }
                float speed = 0.2f + (MathUtil.abs(altitude - 2.0f) * 0.05f * 0.4f);
                speed = MathUtil.min(speed, 0.1f + (MathUtil.abs(altitude - targetHeight) * 0.05f * 0.3f));
                altitude = MathUtil.approach(altitude, targetHeight, speed * effectTime);
            }
        }
    }

    /**
     * Registers with ChargeIndicator every tick while alive and showing charge; update drives the
     * indicator and draw shows it.
     */
    @Override
    public final strictfp void postUpdate(float effectTime) {
        super.postUpdate(effectTime);
        if (!removed && type.showsCharge) {
            ChargeIndicator.register(this);
        }
    }

    /**
     * Moves the leg-like parts. Free parts keep their world position as the body moves and step
     * toward a rest spot that leads in the direction of travel, while parts fixed to the body turn
     * with it. A part steps by lifting, moving while raised, then dropping, and only a few may be
     * up at once. Calls with 0 effect time refresh targets and apply resets without advancing
     * motion.
     */
    private strictfp void updateParts(float effectTime) {
        if (partStates == null) {
            return;
        }
        // While the unit is carried, every part is marked for reset so it snaps back to rest when
        // the unit is released.
        if (transporter != null) {
            for (int i = 0; i < partStates.length; i++) {
                partStates[i].needsReset = true;
            }
            return;
        }

        GameEngine engine = GameEngine.getInstance();

        // Body motion since the previous call. lastX, lastY and lastAngle are updated at once, so
        // the same motion is never applied twice.
        float dx = posX - lastX;
        float dy = posY - lastY;
        float da = facing - lastAngle;
        boolean anyMovement = dx != 0 || dy != 0 || da != 0;
        lastX = posX;
        lastY = posY;
        lastAngle = facing;

        // The step target leads the rest spot along the velocity. The lead is the squared length
        // of getVelocity(15) times 240, capped at 15, so a result of (0.1, 0) gives 0.01 × 240 =
        // 2.4 units of lead.
        PointF v = getVelocity(15);
        float distSq = MathUtil.distanceSquared(0, 0, v.x, v.y);
        float angle = MathUtil.angleTo(0, 0, v.x, v.y);

        float speed = distSq * 240;

        float max = 15;
        if (speed > max) {
            speed = max;
        }

        float vx = MathUtil.cos(angle) * (speed);
        float vy = MathUtil.sin(angle) * (speed);

        float maxTargetDistanceSq = 0;
        int farthestPart = 0;
        int liftedParts = 0;

        for (int i = 0; i < partStates.length; i++) {
            PartState parts = partStates[i];
            PartDef part = type.parts[i];

            boolean resetToRest = false;
            boolean wasDropped = false;
            // A reset part is forced dirty so its target is recomputed and it snaps to rest below.
            // A dropped flag is remembered for that snap and then cleared.
            if (parts.needsReset) {
                resetToRest = true;
                parts.needsReset = false;
                parts.dirty = true;
                if (parts.dropped) {
                    wasDropped = true;
                }
                parts.dropped = false;
            }

            // Free parts move opposite to the body, so they stay put in the world. Parts fixed to
            // the body are rotated by the change in facing instead.
            if (!part.fixedToBody) {
                if (anyMovement) {
                    parts.x -= dx;
                    parts.y -= dy;
                    parts.dirty = true;
                }
            } else {
                if (anyMovement && da != 0) {
                    float oldX = parts.x;
                    parts.x = MathUtil.cos(da) * (oldX) - MathUtil.sin(da) * (parts.y);
                    parts.y = MathUtil.sin(da) * (oldX) + MathUtil.cos(da) * (parts.y);
                    parts.dirty = true;
                }
            }

            // Only dirty parts get new targets, distances and angles. Clean parts keep the values
            // from the last call, and the step choice below uses them too. Offsets are the rest or
            // attach forward and side distances, rotated by the facing.
            if (parts.dirty) {
                parts.targetX = MathUtil.cos(facing) * (part.restForward) - MathUtil.sin(facing) * (part.restSide);
                parts.targetY = MathUtil.sin(facing) * (part.restForward) + MathUtil.cos(facing) * (part.restSide);
                // A reset snaps the part to its rest spot and facing. A part that was dropped
                // starts instead at 60% of that offset and at height -3.
                if (resetToRest) {
                    parts.x = parts.targetX;
                    parts.y = parts.targetY;
                    parts.rotation = facing;
                    parts.dirty = true;
                    if (wasDropped) {
                        parts.x = parts.x * 0.6f;
                        parts.y = parts.y * 0.6f;
                        parts.height = -3;
                    }
                }
                float attachX = MathUtil.cos(facing) * (
                        part.attachForward) - MathUtil.sin(facing) * (part.attachSide);
                float attachY = MathUtil.sin(facing) * (part.attachForward) + MathUtil.cos(facing) * (part.attachSide);

                // The rest distance is taken before the lead is added, so it measures drift from
                // rest; the target distance includes the lead.
                parts.restDistanceSq = MathUtil.distanceSquared(parts.x, parts.y, parts.targetX, parts.targetY);
                if (!part.fixedToBody) {
                    parts.targetX = parts.targetX + vx;
                    parts.targetY = parts.targetY + vy;
                }

                parts.targetAngle = MathUtil.angleTo(parts.x, parts.y, parts.targetX, parts.targetY);
                parts.targetDistanceSq = MathUtil.distanceSquared(parts.x, parts.y, parts.targetX, parts.targetY);

                parts.attachAngle = MathUtil.angleTo(parts.x, parts.y, attachX, attachY);
                parts.attachDistanceSq = MathUtil.distanceSquared(parts.x, parts.y, attachX, attachY);

                // Tracks the dirty part farthest from its target and counts the lifted parts for
                // the step limit below.
                if (parts.targetDistanceSq > maxTargetDistanceSq) {
                    maxTargetDistanceSq = parts.targetDistanceSq;
                    farthestPart = i;
                }
                if (parts.lifted) {
                    liftedParts++;
                }
            }
        }


        // The main part is the one farthest from its target across all parts. Other parts need 20%
        // more distance before they step.
        PartState mainPart = null;
        for (int i = 0; i < partStates.length; i++) {
            PartState partState = partStates[i];
            if (mainPart == null || mainPart.targetDistanceSq < partState.targetDistanceSq) {
                mainPart = partState;
            }
        }

        for (int i = 0; i < partStates.length; i++) {
            PartState parts = partStates[i];
            PartDef part = type.parts[i];

            // A part more than 300 units from its target, as after a jump in position, is put
            // straight back at its rest offset.
            if (parts.targetDistanceSq > 300 * 300) {
                parts.x = MathUtil.cos(facing) * (part.restForward) - MathUtil.sin(facing) * (part.restSide);
                parts.y = MathUtil.sin(facing) * (part.restForward) + MathUtil.cos(facing) * (part.restSide);
            }

            // Only a grounded part may start a step, and only if it is the farthest part, at most
            // 2 parts are already lifted, and it is more than 7 units from its target. With
            // stepDistance 10, a part that is not the main one needs more than 12 units. If a
            // neighbour is lifted, stepDistanceNeighborLifted replaces the threshold.
            if (!parts.lifted && parts.height <= 0.1f) {
                if (liftedParts <= 2 && i == farthestPart && parts.targetDistanceSq > 7 * 7) {
                    boolean neighborLifted = false;
                    for (int i3 = 0; i3 < part.neighbors.length; i3++) {
                        PartState other = partStates[part.neighbors[i3]];
                        if (other.lifted) {
                            neighborLifted = true;
                        }
                    }

                    float threshold = part.stepDistance;
                    if (mainPart != parts) {
                        threshold = threshold * 1.2f;
                    }

                    if (neighborLifted) {
                        threshold = part.stepDistanceNeighborLifted;
                    }


                    if (parts.targetDistanceSq > threshold * threshold) {
                        parts.lifted = true;
                        liftedParts++;
                    }
                }

                // A grounded part more than 21 units from its rest spot is lifted regardless of
                // the step limit.
                if (parts.restDistanceSq > 21 * 21) {
                    parts.lifted = true;
                }
            }
            // Within 5 units of its target a part comes down, but parts fixed to the body are then
            // set lifted again, so they always count as lifted.
            if (parts.targetDistanceSq < 5 * 5) {
                parts.lifted = false;
            }

            if (part.fixedToBody) {
                parts.lifted = true;
            }

            // A lifted part first rises at liftSpeed and only moves toward its target once it is
            // higher than 2, turning toward the body facing as it goes.
            if (parts.lifted) {
                if (parts.height > 2) {
                    parts.x += MathUtil.cos(parts.targetAngle) * effectTime * part.moveSpeed;
                    parts.y += MathUtil.sin(parts.targetAngle) * effectTime * part.moveSpeed;
                    parts.dirty = true;

                    parts.rotation = MathUtil.angleStep(parts.rotation, facing,
                            part.turnSpeed * effectTime) + parts.rotation;
                    parts.landed = false;
                } else {
                    parts.height += part.liftSpeed * effectTime;
                }
            } else {
                // When a lowering part touches down, it checks for water under its world position.
                // With stepEffect set, it makes one splash or dust puff per landing.
                if (parts.height > 0) {
                    parts.height -= part.liftSpeed * effectTime;
                    if (parts.height <= 0) {
                        parts.height = 0;

                        float px = posX + parts.x;
                        float py = posY + parts.y;
                        parts.overWater = DrawUtils.isWater(px, py);

                        if (part.stepEffect) {
                            if (!parts.landed) {
                                parts.landed = true;
                                if (parts.overWater) {
                                    engine.effects.splash(px, py, parts.height);
                                } else {
                                    Particle effect = engine.effects.puff(px, py, parts.height, parts.rotation);
                                    if (effect != null) {
                                        effect.velocityX = 0;
                                        effect.velocityY = 0;
                                        effect.scaleStart = 1.6f;
                                        effect.scaleEnd = 2.8f;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A grounded part over water sinks at 0.3 per unit of effect time until it
                    // reaches height -3.
                    if (parts.overWater) {
                        if (parts.height > -3) {
                            parts.height -= (0.3f) * effectTime;
                        }
                    }
                }
            }
        }
    }


    /**
     * Static scratch point shared by every CombatUnit, valid only until its next use.
     */
    static PointF sharedPoint = new PointF();

    /**
     * Static scratch rectangles for the stretched leg image in draw.
     */
    static Rect srcRect = new Rect();
    static RectF dstRect = new RectF();

    @Override
    public final strictfp PointF[] getTurretPoints() {
        // Creates the arrays on the first call; later calls return the same arrays.
        if (turretPoints == null) {
            initTurretPoints();
        }
        return turretPoints;
    }

    @Override
    public final strictfp PointF[] getTurretPointsAlt() {
        if (turretPoints == null) {
            initTurretPoints();
        }
        return turretPointsAlt;
    }

    @Override
    public final strictfp GameImage getTeamOverlayImage() {
        // A team index of -1 has no overlay; any other index selects from the definition's
        // per-team images.
        if (team.index == -1) {
            return null;
        }
        return type.teamOverlayImages[team.index];
    }

    @Override
    public final strictfp GameImage getBodyImage() {
        // A removed unit shows the dead image when there is one; otherwise the team-coloured image
        // is used.
        if (removed) {
            if (type.deadImage != null) {
                return type.deadImage;
            }
        }
        return type.teamImages[team.index];
    }

    @Override
    public final strictfp GameImage getTurretSprite(int index) {
        WeaponDef weapon = type.turrets[index];

        // Chosen in order: an imageIndex of -1 hides the turret, then the weapon's own image, then
        // per-team turret images, then the shared turret image.
        if (weapon.imageIndex == -1) {
            return null;
        }
        if (weapon.image != null) {
            return weapon.image;
        }
        if (type.turretTeamImages != null) {
            return type.turretTeamImages[team.index];
        }
        return type.turretImage;
    }

    @Override
    public final strictfp PointF getTurretPosition(int index) {
        return computeTurretPosition(index, false);
    }

    @Override
    public final strictfp int getQueuedCount(String actionId, boolean pressed) {
        return commandQueue.countQueued(actionId, pressed, false);
    }

    @Override
    public final ObjectKind getKind() {
        return type;
    }

    @Override
    public final strictfp int getTier() {
        // A definition tier of -1 defers to the inherited tier.
        if (type.tier != -1) {
            return type.tier;
        }
        return super.getTier();
    }

    @Override
    public final strictfp float getBrakeRate() {
        return type.deceleration;
    }

    @Override
    public final strictfp float getAcceleration() {
        return type.acceleration;
    }

    @Override
    public final strictfp float getMoveSpeed() {
        // On a cliff, with moveSpeedFactor 0.7, a moveSpeed of 1.5 gives 1.05.
        return type.moveSpeed * moveSpeedFactor;
    }

    @Override
    public final strictfp float getStrafeSpeed() {
        return type.strafeSpeed;
    }

    @Override
    public final strictfp float getMass() {
        return type.mass;
    }

    @Override
    public final strictfp float getTurnRate() {
        return type.moveTurnSpeed;
    }

    @Override
    public final strictfp float getIdleTurnSpeed() {
        return type.idleTurnSpeed;
    }

    /**
     * Static list reused by getUpgradeActions for every CombatUnit, so its contents are valid only
     * until the next call.
     */
    static ArrayList cachedAbilities = new ArrayList<>();

    @Override
    public final strictfp ArrayList getActions() {
        // Actions come from the definition, for its own action set id.
        return type.getActionsFor(type.actionSetId);
    }


    /**
     * Works out a turret's world position in resultPoint and returns that same object, so a caller
     * must read it before the next call. A body turret is offset from the unit centre along the
     * facing. An attached turret is offset from its parent turret along the parent's angle. Only
     * one level is allowed: nested is true on the inner call, which throws if the parent is itself
     * attached. With facing 0, forwardOffset 10 and sideOffset 2, the turret sits at posX + 10,
     * posY + 2.
     */
    private strictfp PointF computeTurretPosition(int gi, boolean nested) {
        WeaponDef turret = type.turrets[gi];

        float tx;
        float ty;
        float gdir;

        if (turret.attachedTo == -1) {
            tx = posX;
            ty = posY;
            gdir = facing;
        } else {
            if (nested) {
                throw new RuntimeException("Turret can be attached to turret that is not attached to body");
            }
            resultPoint = computeTurretPosition(turret.attachedTo, true);
            tx = resultPoint.x;
            ty = resultPoint.y;

            gdir = turretAngles[turret.attachedTo];
        }

        if (turret.sideOffset != 0 || turret.forwardOffset != 0) {
            tx += MathUtil.cos(gdir) * turret.forwardOffset - MathUtil.sin(gdir) * turret.sideOffset;
            ty += MathUtil.sin(gdir) * turret.forwardOffset + MathUtil.cos(gdir) * turret.sideOffset;
        }

        resultPoint.set(tx, ty);

        return resultPoint;
    }


    /**
     * Animation state shared by advanceAnimation, update, fireWeapon and getSpriteBounds.
     * stepIndex is the sprite-sheet column before rotation offsets are added.
     */
    boolean playingFireAnimation;
    int stepIndex;
    float stepProgress;
    boolean stepReversing;

    /**
     * Advances a sequence by one step and returns false once it has finished. A plain sequence
     * finishes when it passes its end frame, a ping-pong one when it returns below its start. A
     * frame advances once stepProgress exceeds frameDuration, so with a duration of 5 and effect
     * time 1, each frame lasts 6 ticks.
     */
    private strictfp boolean advanceAnimation(float dt, AnimationSequence sequence) {
        boolean finished = false;

        // A reversing flag left over from a ping-pong sequence is dropped when a plain sequence
        // runs, so a plain sequence always plays forward.
        if (stepReversing) {
            if (!sequence.pingPong) {
                stepReversing = false;
                stepProgress = 0;
            }
        }
        if (!stepReversing) {
            stepProgress += dt;
            if (stepProgress > sequence.frameDuration) {
                stepIndex++;
                stepProgress = 0;
            }
        } else {
            stepProgress -= dt;
            if (stepProgress < 0) {
                stepIndex--;
                stepProgress = sequence.frameDuration;
            }
        }


        // A finished plain sequence holds its end frame, and a stepIndex below the start is pulled
        // up to the start.
        if (!sequence.pingPong) {
            if (stepIndex < sequence.startFrame) {
                stepIndex = sequence.startFrame;
            }

            if (stepIndex > sequence.endFrame) {
                finished = true;
                stepProgress = 0;
                stepIndex = sequence.endFrame;
            }
        } else {
            // Reaching the end of a ping-pong sequence holds the end frame and starts counting
            // back from a full frame duration.
            if (!stepReversing) {
                if (stepIndex < sequence.startFrame) {
                    stepIndex = sequence.startFrame;
                }

                if (stepIndex > sequence.endFrame) {
                    stepIndex = sequence.endFrame;
                    stepReversing = true;
                    stepProgress = sequence.frameDuration;
                }
            } else {
                if (stepIndex < sequence.startFrame) {
                    stepReversing = false;
                    stepProgress = 0;
                    stepIndex = sequence.startFrame;
                    finished = true;
                }
            }
        }
        // The scale follows overall progress. For example, with frames 0 to 4, at frame 2 and half
        // through it, progress is 2/4 + 0.5/5 = 0.6. animationScale is lerped from that value and
        // multiplies getScale.
        if (sequence.startScale != 1.0f || sequence.endScale != 1.0f) {
            int total = (sequence.endFrame - sequence.startFrame);
            float progress = 0.0f;
            if (total != 0) {
                progress = progress + (float) (stepIndex - sequence.startFrame) / (float) (total);
            }
            progress = progress + (stepProgress / sequence.frameDuration) / (float) (total + 1);

            if (progress < 0.0f) {
                progress = 0.0f;
            }
            if (progress > 1.0f) {
                progress = 1.0f;
            }

            animationScale = MathUtil.lerp(sequence.startScale, sequence.endScale, progress);
        }
        return !finished;
    }

    /**
     * Spawn side, toggled after each spawn from the queue and carried in the network state.
     */
    boolean nextSpawnSide;
    /**
     * Countdown between passenger unloads, which are 30 units of effect time apart.
     */
    float cooldown;
    float exhaustTimer;
    boolean unloading;
    float incomeTimer;
    float idleTime;


    /**
     * Fires turret i at target after checks in this order: the turret can shoot and its fire
     * condition holds; the target condition holds or the target is exposed; the condition for the
     * target's domain (air, underwater or ground) holds when set. It then resets linked turrets,
     * starts the fire animation, pays energy, and builds the projectile from the definition's
     * shot, with effects and sound.
     */
    @Override
    public final strictfp void fireWeapon(Unit target, int i) {
        GameEngine engine = GameEngine.getInstance();
        WeaponDef weapon = type.turrets[i];
        if (!weapon.canShoot || weapon.fireCondition != null && !weapon.fireCondition.evaluate(this)) {
            return;
        }
        if (weapon.targetCondition != null && !weapon.targetCondition.evaluate(this) && !target.isExposed()) {
            return;
        }


        boolean allowed;
        if (target.isAirborne()) {
            allowed = true;
            if (weapon.airTargetCondition != null) {
                allowed = weapon.airTargetCondition.evaluate(this);
            }
        } else if (target.isUnderwater()) {
            allowed = true;
            if (weapon.underwaterTargetCondition != null) {
                allowed = weapon.underwaterTargetCondition.evaluate(this);
            }
        } else {
            allowed = true;
            if (weapon.groundTargetCondition != null) {
                allowed = weapon.groundTargetCondition.evaluate(this);
            }
        }
        if (!allowed) {
            return;
        }

        // Linked turrets are reloaded when the turret they follow fires
        for (int i2 = 0; i2 < type.turrets.length; i2++) {
            // linkedTurret is one-based: a value of 1 follows turret 0, because it is compared
            // with i + 1. A linked turret's cooldown is zeroed only if it is below 9000 minus half
            // the firing turret's reload time.
            WeaponDef linked = type.turrets[i2];
            if (linked != null) {
                if (i2 != i) {
                    if (linked.linkedTurret != null) {
                        if (linked.linkedTurret == i + 1) {
                            if (weaponCooldowns[i2] < 9000 - (getReloadTime(i) * 0.5f)) {
                                weaponCooldowns[i2] = 0;
                            }
                        }
                    }
                }
            }
        }

        // Any fire animation restarts from its first frame; update plays it ahead of the move and
        // idle sequences.
        if (type.fireAnimation.isDefined()) {
            playingFireAnimation = true;
            stepIndex = type.fireAnimation.startFrame;

        }

        // With energyUse 30 and energy 50, the shot leaves 20, which is less than 30, so a
        // definition that stops firing when drained marks the unit out of energy.
        if (weapon.energyUse > 0) {
            energy -= weapon.energyUse;
            // After paying the cost, if what remains cannot pay for another shot, the unit can be
            // marked out of energy. canFire then blocks energy weapons until the energy refills.
            if (energy < weapon.energyUse) {
                if (type.stopsFiringWhenDrained) {
                    outOfEnergy = true;
                }
            }
        }

        // The weapon's projectileIndex selects the shot definition that supplies every projectile
        // setting below.
        WeaponShot projectileType = type.projectiles[weapon.projectileIndex];

        PointF launchOffset = getProjectileLaunchOffset(i);
        // The projectile starts at the turret muzzle and at the unit's altitude; the launch offset
        // read above is stored on it further down.
        PointF p = getTurretMuzzlePosition(i);
        Projectile projectile = Projectile.create(
                this, p.x, p.y,
                altitude);

        projectile.buildingDamageMultiplier = projectileType.buildingDamageMultiplier;

        projectile.shieldDamageMultiplier = projectileType.shieldDamageMultiplier;


        projectile.damage = projectileType.directDamage;
        projectile.areaRadius = projectileType.areaRadius;
        projectile.areaDamage = projectileType.areaDamage;
        projectile.fromWeapon = true;


        // An inaccuracy below 0.5 gives perfect aim; otherwise the value is passed on.
        float inaccuracy = projectileType.inaccuracy;
        if (inaccuracy < 0.5) {
            projectile.perfectAim = true;
        } else {
            projectile.inaccuracy = inaccuracy;

        }

        projectile.arcHeight = projectileType.arcHeight;
        projectile.speed = projectileType.speed;
        // Variance is applied in hundredths: 0.5 asks MathUtil.seededRandom for a value from -50
        // to 50, then divides by 100. The last argument differs per use: 1 here, and 2 and 3 for
        // the target spread.
        if (projectileType.speedVariance != 0) {
            projectile.speed += (MathUtil.seededRandom(this, (int) (-projectileType.speedVariance * 100), (int) (projectileType.speedVariance * 100),
                    1) / 100.0f);
        }

        projectile.homing = projectileType.homing;

        projectile.imageIndex = projectileType.imageIndex;
        if (projectileType.customImage != null) {
            projectile.customImage = projectileType.customImage;
            projectile.imageIndex = 0;
        }
        projectile.drawScale = projectileType.drawScale;

        projectile.targetsGround = projectileType.targetsGround;
        // Ground-targeting shots fly to a point: the target's intercept point for this speed and
        // arc within the unit's maximum range, optionally scattered by targetSpread. Other shots
        // follow the target unit.
        if (projectile.targetsGround) {
            projectile.aimAtPoint = true;
            PointF aimPoint = target.computeInterceptPoint(p.x, p.y, projectile.speed, projectile.arcHeight, type.maxRange);
            projectile.targetX = aimPoint.x;
            projectile.targetY = aimPoint.y;
            if (projectileType.targetSpread != 0) {
                projectile.targetX += (MathUtil.seededRandom(this, (int) (-projectileType.targetSpread * 100), (int) (projectileType.targetSpread * 100),
                        2) / 100.0f);
                projectile.targetY += (MathUtil.seededRandom(this, (int) (-projectileType.targetSpread * 100), (int) (projectileType.targetSpread * 100),
                        3) / 100.0f);
            }
        } else {
            projectile.target = target;
        }

        projectile.launchOffsetX = launchOffset.x;
        projectile.launchOffsetY = launchOffset.y;
        projectile.drawLayer = drawLayer;

        projectile.color = projectileType.color;
        projectile.trailEffect = projectileType.trailEffect;

        projectile.explodeEffect = projectileType.explodeEffect;
        projectile.hitsAir = projectileType.hitsAir;


        projectile.hitsGround = projectileType.hitsGround;

        projectile.passThrough = projectileType.passThrough;

        // For attachedEffect, maxTime, fadeTime and gravity, -1 means the projectile keeps its own
        // value.
        if (projectileType.attachedEffect != -1) {
            engine.effects.attachEffect(projectile, projectileType.attachedEffect);
        }

        projectile.alwaysVisible = projectileType.alwaysVisible;

        if (projectileType.maxTime != -1) {
            projectile.maxTime = projectileType.maxTime;
        }
        if (projectileType.fadeTime != -1) {
            projectile.fadeTime = projectileType.fadeTime;
        }
        if (projectileType.gravity != -1) {
            projectile.gravity = projectileType.gravity;
        }

        // fireEffect is an Integer effect id, created at the muzzle.
        if (weapon.fireEffect != null) {
            engine.effects.createById(p.x, p.y, altitude,
                    weapon.fireEffect.intValue());
        }

        // muzzleFlash is matched by name, ignoring case. Only small and large produce a flash,
        // which gets the unit's velocity added so it travels with the unit.
        if (weapon.muzzleFlash != null) {
            if ("small".equalsIgnoreCase(weapon.muzzleFlash)) {
                Particle effect = engine.effects.addMuzzleBlast(p.x, p.y, altitude, turretAngles[i]);
                if (effect != null) {
                    effect.velocityX += this.velocityX;
                    effect.velocityY += this.velocityY;
                }

            } else if ("large".equalsIgnoreCase(weapon.muzzleFlash)) {
                Particle effect = engine.effects.largeFlash(p.x, p.y, altitude, turretAngles[i]);
                if (effect != null) {
                    effect.velocityX += this.velocityX;
                    effect.velocityY += this.velocityY;
                }
            }
        }

        if (weapon.fireSound != null) {
            SoundPlayer.play(weapon.fireSound, weapon.fireSoundVolume,
                    p.x, p.y);
        }

        // Self-destructing units remove themselves only after the projectile and effects are fully
        // set up.
        if (type.selfDestructOnFire) {
            destroyImmediately();
        }
    }

    /**
     * Passengers are ejected, and their transporter link cleared, before the inherited destroy
     * runs.
     */
    @Override
    public final strictfp void destroy() {

        ejectPassengers();


        super.destroy();
    }

    /**
     * Leg parts are drawn before the inherited body, then status, charge indicators and the shield
     * are drawn over it. If the inherited draw returns false, this returns false and draws nothing
     * more.
     */
    @Override
    public final strictfp boolean draw(float f) {
        if (partStates != null) {
            if (!removed) {
                if (partStates != null) {
                    GameEngine engine = GameEngine.getInstance();

                    // After a teleport or spawn, parts are snapped to rest before drawing, so they
                    // are not drawn at stale offsets.
                    if (justTeleported || justSpawned) {
                        for (int i2 = 0; i2 < type.parts.length; i2++) {
                            partStates[i2].needsReset = true;
                        }
                        updateParts(0);
                    }

                    float drawScale = getScale();

                    for (int i2 = 0; i2 < partStates.length; i2++) {

                        PartState parts = partStates[i2];
                        PartDef part = type.parts[i2];
                        GameImage footImg = part.footImage;

                        // Altitude is swapped for the part's height only while the team paint is
                        // fetched, so the paint is worked out for the part's height. The unit's
                        // altitude is restored at once.
                        float oldAltitude = this.altitude;

                        this.altitude = parts.height;
                        Paint teamPaint = super.getTeamPaint();
                        this.altitude = oldAltitude;

                        // Screen position is the world position minus the view, raised by both the
                        // part height and the unit altitude.
                        float px = posX + parts.x - GameEngine.getInstance().viewX;
                        float py = posY + parts.y - GameEngine.getInstance().viewY - parts.height - altitude;

                        // Scaling is applied about the part's own screen position.
                        if (drawScale != 1.0f) {
                            engine.renderer.save();
                            engine.renderer.scale(drawScale, drawScale, px, py);
                        }

                        // footOnTop decides whether the foot is drawn before the leg or after it.
                        if (!part.footOnTop) {
                            if (footImg != null) {
                                engine.renderer.drawRotated(footImg, px, py, parts.rotation, teamPaint);
                            }
                        }
                        GameImage legImg = part.legImage;
                        if (legImg != null) {
                            // halfLength is half the drawn leg length. It is shortened to the actual
                            // attach distance when the part is closer than the image height minus
                            // 2.
                            float halfLength = legImg.halfHeight;
                            if (parts.attachDistanceSq < (legImg.height - 2) * (legImg.height - 2)) {
                                halfLength = MathUtil.sqrt(parts.attachDistanceSq);
                            }

                            // Stretch the leg image between the part and its attach point
                            engine.renderer.save();

                            // Rotating by 90 plus the attach angle turns the image's vertical axis
                            // toward the attach point. A central strip of height 2 × halfLength is
                            // drawn, so an image 40 high with an attach distance of 10 draws rows
                            // 10 to 30 into an area 20 high.
                            engine.renderer.rotate(90 + parts.attachAngle, px, py);
                            srcRect.set(0, (int) (legImg.halfHeight - halfLength), legImg.width, (int) (legImg.halfHeight + halfLength));
                            dstRect.set(px - legImg.halfWidth, py - halfLength, px + legImg.halfWidth, py + halfLength);
                            engine.renderer.drawImage(legImg, srcRect, dstRect, teamPaint);

                            engine.renderer.restore();
                        }

                        if (part.footOnTop) {
                            if (footImg != null) {
                                engine.renderer.drawRotated(footImg, px, py, parts.rotation, teamPaint);
                            }
                        }
                        if (drawScale != 1.0f) {
                            engine.renderer.restore();
                        }

                    }

                }
            }
        }
        if (!super.draw(f)) {
            return false;
        }

        GameEngine engine = GameEngine.getInstance();
        UnitHelper.drawStatus(this);

        if (type.showsCharge) {
            if (!removed) {
                // The charge image for turret 0 is scaled by its charge fraction and drawn at the
                // muzzle, using the ready image once isReady is true. Nothing is drawn at zero
                // charge.
                float chargeFraction = weaponCharge[0] / getChargeTime(0);
                if (chargeFraction != 0) {
                    PointF p = getTurretMuzzlePosition(0);
                    engine.renderer.save();
                    engine.renderer.translate(p.x - engine.viewX, p.y - engine.viewY - altitude);

                    engine.renderer.scale(chargeFraction, chargeFraction);

                    if (isReady()) {
                        engine.renderer.drawImage(ChargeIndicator.readyImage, 0, 0, null);
                    } else {
                        engine.renderer.drawImage(ChargeIndicator.chargingImage, 0, 0, null);
                    }
                    engine.renderer.restore();
                }
            }
        }

        if (type.drawsTurretCharge) {
            if (!removed) {
                // Each turret with a charge effect has it drawn by UnitHelper at that turret's
                // charge fraction.
                int turretCount = getTurretCount();
                for (int i2 = 0; i2 < turretCount; i2++) {
                    float chargeFraction = weaponCharge[i2] / getChargeTime(i2);
                    WeaponDef turret = type.turrets[i2];
                    if (turret != null) {

                        if (chargeFraction != 0) {
                            if (turret.chargeEffect != null) {
                                UnitHelper.drawTurretCharge(this, turret.chargeEffect, chargeFraction, i2);
                            }
                        }

                    }

                }
            }
        }

        if (!removed) {

            // The shield is drawn only while it has health and shieldDamageTimer is 0.
            if (shieldHealth > 0) {

                if (shieldDamageTimer == 0) {
                    GameImage shieldImg = type.shieldImage;
                    if (shieldImg != null) {
                        float shieldAlpha = 0;
                        if (!type.shieldOnlyWhenHit) {
                            // The shield shows when not recently damaged. Full shield gives 0.49
                            // alpha, and a shieldFlash of 25 adds another 0.25, for 0.74. With
                            // shieldOnlyWhenHit, only the shieldFlash part (up to 0.7) shows.
                            shieldAlpha = (0.09f + (shieldHealth / maxShield) * 0.4f);
                            shieldAlpha = shieldAlpha + (MathUtil.min(shieldFlash, 50) / 50.0f) * 0.5f;
                        } else {

                            shieldAlpha = (MathUtil.min(shieldFlash, 50) / 50.0f) * 0.5f;

                            float value = (shieldFlash > 5 ? 5 : shieldFlash);
                            shieldAlpha += (value / 5.0f) * 0.2f;
                        }


                        if (shieldAlpha > 0) {
                            if (shieldAlpha > 1.0f) {
                                shieldAlpha = 1.0f;
                            }
                            tintPaint.setARGB((int) (255 * shieldAlpha), 255, 255, 255);
                            float px = posX - engine.viewX;
                            float py = posY - engine.viewY - altitude;
                            // The image is scaled against a width of 87 units and enlarged by
                            // 1.25. A radius of 20 gives 40 / 87 × 1.25, about 0.57.
                            float scale = ((this.radius * 2) / 87.0f);
                            scale *= 1.25f;
                            engine.renderer.save();
                            engine.renderer.scale(scale, scale, px, py);
                            engine.renderer.drawRotated(shieldImg, px, py, getDrawAngle(false) - 90, tintPaint);
                            engine.renderer.restore();
                        }
                    }
                }
            }

        }

        return true;
    }

    @Override
    public final strictfp void setRallyPoint(PointF f) {
        // Stores the given point object itself, not a copy.
        commandQueue.rallyPoint = f;
    }

    @Override
    public final strictfp void queueAction(Ability action) {
        commandQueue.add(action);
    }

    @Override
    public final strictfp void onAbilityChanged(Ability action, boolean enabled) {
        // Transport unload and cancel are handled here, and only for transports; unloading begins
        // after a cooldown of 30. Every other ability goes to the queue and then to the inherited
        // handler.
        if (action == Hovercraft.unloadAction) {
            if (type.transportSlots != 0) {
                unloading = true;
                cooldown = 30.0F;
            }
        } else if (action == Hovercraft.cancelAction) {
            if (type.transportSlots != 0) {
                unloading = false;
            }
        } else {
            commandQueue.onAction(action, enabled);
            super.onAbilityChanged(action, enabled);
        }
    }

    @Override
    public final strictfp void cancelAction(Ability action, boolean flag) {
        commandQueue.cancel(action, flag);
    }

    @Override
    public final strictfp boolean isCloaked() {
        return type.stealthy;
    }

    @Override
    public final strictfp boolean shouldDrawShadow() {
        // Shadows need the setting on. A removed unit keeps its shadow only while at altitude 1 or
        // more, and nothing below -1 casts one.
        return GameEngine.getInstance().settings.shadows && (!removed || altitude >= 1.0F) && altitude >= -1.0F;
    }

    @Override
    public final strictfp int getUsedTransportSlots() {
        // Non-transports report -1 for both used slots and capacity; transports sum their
        // passengers' sizes.
        return type.transportSlots == 0 ? -1 : Hovercraft.sumUnitSize(passengers);
    }

    @Override
    public final strictfp int getTransportCapacity() {
        return type.transportSlots == 0 ? -1 : type.transportSlots;
    }

    @Override
    public final strictfp boolean isOutOfAmmo() {
        // Ammunition here means energy, as tracked by outOfEnergy.
        return outOfEnergy;
    }

    @Override
    public final strictfp boolean canRepairUnits() {
        return type.repairsUnits;
    }

    @Override
    public final strictfp float getRepairRange() {
        return type.repairRange;
    }

    @Override
    public final strictfp int getBuildSpeed() {
        return type.buildSpeed;
    }

    @Override
    public final strictfp boolean hasLargeDeath() {
        return type.largeDeath;
    }

    @Override
    public final strictfp float getBuildFraction() {
        // While the unit is complete and producing, the bar shows queue progress; otherwise it
        // shows the inherited build fraction.
        if (isComplete()) {
            if (!commandQueue.isEmpty()) {
                return commandQueue.progress;
            }

        }
        return super.getBuildFraction();
    }

    @Override
    public final strictfp float getLoadFraction() {
        // Chosen in order: the reload of the charge bar turret (-1 for none), then energy below
        // maximum, then shield below maximum, then the inherited value. A reload of 60 with 15
        // left shows 0.75.
        if (type.chargeBarTurret != -1 && weaponCooldowns[type.chargeBarTurret] != 0) {
            return 1.0f - (weaponCooldowns[type.chargeBarTurret] / getReloadTime(type.chargeBarTurret));
        }
        if (type.maxEnergy > 0 && energy < type.maxEnergy) {
            return energy / type.maxEnergy;
        }
        if (maxShield > 0 && shieldHealth < maxShield) {
            return shieldHealth / maxShield;
        }

        return super.getLoadFraction();
    }

    @Override
    public final strictfp void writeState(NetWriter dataOut) throws IOException {
        // The 4 is a layout number that readState reads back to decide which later fields exist.
        // Fields must stay in exactly the order readState reads them, followed by the queue and
        // then the inherited state.
        dataOut.writeInt(4);

        dataOut.write(hoverAngle);
        dataOut.write(cooldown);
        dataOut.write(unloading);
        dataOut.writeInt(passengers.size());
        for (Unit passenger : (ArrayList<Unit>) passengers) {
            dataOut.write(passenger);
        }

        dataOut.write(nextSpawnSide);
        dataOut.write(incomeTimer);
        dataOut.write(fallSpeed);
        dataOut.write(idleTime);
        dataOut.write(outOfEnergy);
        commandQueue.writeState(dataOut);

        super.writeState(dataOut);
    }

    /**
     * Marks every part as dropped and for reset, then snaps them at once, so each starts at 60% of
     * its rest offset and at height -3. It needs partStates to exist; while the unit is carried,
     * updateParts leaves the marks for later.
     */
    public final strictfp void resetPartsDropped() {
        for (int i2 = 0; i2 < type.parts.length; i2++) {
            PartState parts = partStates[i2];
            parts.dropped = true;
            parts.needsReset = true;

        }
        updateParts(0);
    }

    @Override
    public final strictfp void readState(NetReader dataInput) throws IOException {
        // For streams whose version is below 32, nothing of this class is read, only the inherited
        // state. Inside the block, the layout number i gates each later field. A stream written
        // with 2 supplies nextSpawnSide and incomeTimer but not fallSpeed, idleTime or
        // outOfEnergy, which keep their current values.
        if (dataInput.version >= 32) {
            int i = dataInput.stream.readInt();


            hoverAngle = dataInput.stream.readFloat();
            cooldown = dataInput.stream.readFloat();
            unloading = dataInput.stream.readBoolean();
            // The passenger list is rebuilt; a reference that reads back as null is skipped rather
            // than added.
            passengers.clear();
            int passengerCount = dataInput.stream.readInt();
            for (int i2 = 0; i2 < passengerCount; i2++) {
                Unit passenger = dataInput.readObject(NetFlag.warn);
                if (passenger != null) {
                    passengers.add(passenger);
                }
            }
            if (i > 0) {
                nextSpawnSide = dataInput.stream.readBoolean();
            }


            if (i >= 2) {
                incomeTimer = dataInput.stream.readFloat();
            }

            if (i >= 3) {
                fallSpeed = dataInput.stream.readFloat();
                idleTime = dataInput.stream.readFloat();
            }
            if (i >= 4) {
                outOfEnergy = dataInput.stream.readBoolean();
            }
            commandQueue.readState(dataInput);

        }

        super.readState(dataInput);
    }

    /**
     * Always six point pairs, whatever the turret count.
     */
    private strictfp void initTurretPoints() {
        turretPoints = new PointF[6];
        turretPointsAlt = new PointF[turretPoints.length];
        for (int i = 0; i < turretPoints.length; i++) {
            turretPoints[i] = new PointF();
            turretPointsAlt[i] = new PointF();
        }
    }

    /**
     * Returns the shared cachedAbilities list, filled in order with the upgrade abilities from
     * getActions; an empty action list leaves it empty.
     */
    private strictfp ArrayList getUpgradeActions() {
        cachedAbilities.clear();
        ArrayList commonAbilities = getActions();
        if (commonAbilities.size() == 0) {
            return cachedAbilities;
        }

        for (Ability ability : (ArrayList<Ability>) commonAbilities) {
            if (ability instanceof UpgradeAbility) {
                UpgradeAbility unitAbility = (UpgradeAbility) ability;
                if (unitAbility.kind == AbilityKind.upgrade) {
                    cachedAbilities.add(unitAbility);
                }
            }
        }
        return cachedAbilities;
    }

    @Override
    public final strictfp boolean canLoad(Unit unit) {
        // Loading needs a transport that is not unloading, room for the unit's size, a unit other
        // than this one, and approval from UnitHelper.
        if (type.transportSlots == 0) {
            return false;
        }
        if (unloading) {
            return false;
        }
        if (!Hovercraft.hasRoomFor(passengers, type.transportSlots, unit)) {
            return false;
        }
        return unit != this ? UnitHelper.canEnterTransport(unit) : false;
    }

    @Override
    public final strictfp boolean isUnloading() {
        return unloading;
    }

    @Override
    public final strictfp int getLoadedCount() {
        return passengers.size();
    }


    /**
     * Links the unit to this transport and takes it off the unit grid.
     */
    private strictfp void addPassenger(Unit unit) {
        unit.transporter = this;
        passengers.add(unit);
        GameEngine.getInstance().unitGrid.remove(unit);
    }

    @Override
    public final strictfp boolean loadUnit(Unit unit) {
        if (canLoad(unit)) {
            addPassenger(unit);
            return true;
        }
        return false;
    }

    @Override
    public final strictfp void onQueueItemCompleted(QueueItem item) {
        // When an upgrade ability completes, the definition is replaced with isNew false, so
        // health, shield and energy keep their fractions, and the actions are refreshed.
        Ability ability = findAbility(item.actionId);
        if (ability != null && ability instanceof UpgradeAbility) {
            setUnitType((UnitDefinition) ability.getUpgradeType(), false);
            refreshActions();
        } else {
            // Non-upgrade items spawn a unit at the definition's spawn offset. nextSpawnSide
            // flips after every spawn and is passed to both the spawn and the unload.
            Unit newUnit = commandQueue.spawnUnit(item, 20, nextSpawnSide);
            // The new unit starts at the spawn offset. A mobile producer then tries to place it
            // beside itself; if that fails, or the producer is airborne, a transport takes it
            // aboard. Buildings leave it at the offset.
            if (newUnit != null) {
                newUnit.posX = this.posX + type.spawnOffsetX;
                newUnit.posY = this.posY + type.spawnOffsetY;
                if (!type.building) {
                    boolean unloaded = Hovercraft.placeBeside(this, newUnit, nextSpawnSide);
                    if (isAirborne() || !unloaded) {
                        if (isTransport()) {
                            addPassenger(newUnit);
                        }
                    }
                }

                nextSpawnSide = !nextSpawnSide;

            }
        }
    }

    /**
     * Each passenger is unlinked, set 9 units behind the transport along its facing and given
     * health -1; then the list is emptied.
     */
    private strictfp void ejectPassengers() {
        Iterator itr = passengers.iterator();
        while (itr.hasNext()) {
            Unit p = (Unit) itr.next();

            p.transporter = null;

            p.posX = posX + MathUtil.cos(facing) * -9f;
            p.posY = posY + MathUtil.sin(facing) * -9f;

            p.health = -1;
        }

        passengers.clear();
    }

    /**
     * Lists the names of every upgrade after the first, which getUpgradeName reports instead. With
     * fewer than two upgrades the list stays empty.
     */
    @Override
    public final strictfp void getUpgradeNames(ArrayList arrayList) {
        arrayList.clear();
        ArrayList commonAbilities = getUpgradeActions();
        if (commonAbilities.size() < 2) {
            return;
        }
        commonAbilities.remove(0);

        for (Ability ability : (ArrayList<Ability>) commonAbilities) {
            arrayList.add(ability.getName());
        }
    }

    @Override
    public final strictfp String getUpgradeName() {
        ArrayList list = getUpgradeActions();
        return list.size() > 0 ? ((Ability) list.get(0)).getName() : null;
    }


    @Override
    public final strictfp boolean usesOutOfRangeTargeting() {
        return type.outOfRangeTargeting;
    }

    @Override
    public final strictfp AttackStyle getAttackStyle() {
        return type.attackStyle;
    }

    @Override
    public final strictfp boolean isArtillery() {
        return type.artillery;
    }

    @Override
    public final strictfp boolean shouldAutoAttack() {
        // An attack-move order always allows auto attack; otherwise every attack style except
        // bomber does.
        Order order = getOrder(0);
        if (order != null) {
            if (order.type == OrderType.attackMove) {
                return true;
            }
        }
        return type.attackStyle != AttackStyle.bomber;
    }

    @Override
    public final strictfp boolean canTargetAir() {
        return type.targetAir;
    }

    @Override
    public final strictfp boolean canTargetLand() {
        return type.targetLand;
    }

    @Override
    public final strictfp int getTurretCount() {
        return type.turrets.length;
    }


    @Override
    public final strictfp MovementType getMovementType() {
        // Buildings report no movement whatever the definition says, which also makes isFlying and
        // isNaval false for them.
        return type.building ? MovementType.NONE : type.movementType;
    }


    @Override
    public final strictfp boolean hasFixedTurret() {
        return type.fixedTurret;
    }

    @Override
    public final strictfp float getArmor() {
        return type.armor;
    }

    @Override
    public final strictfp void spawnRemains() {
        // Definitions that leave no wreck skip the inherited remains.
        if (!type.leavesNoWreck) {
            super.spawnRemains();
        }
    }

    @Override
    public final strictfp boolean isTransport() {
        return type.transportSlots > 0;
    }

    @Override
    public final strictfp String getTransportActionText() {
        if (type.transportSlots != 0) {
            return Hovercraft.unloadAction.getName();
        }
        return super.getTransportActionText();
    }


    @Override
    public final strictfp float getReloadTime(int i2) {
        WeaponDef turret = type.turrets[i2];
        // A negative per-turret reload time defers to the unit's reload time.
        if (turret.reloadTime >= 0) {
            return turret.reloadTime;
        }
        return type.reloadTime;
    }

    @Override
    public final strictfp float getTurretRestAngle(int i) {
        WeaponDef turret = type.turrets[i];

        float f = facing;

        // When reversing with a reverse factor above 0.95, the rest angle turns round, so facing
        // 30 with offset 0 rests at 210.
        if (reversing) {
            if (type.reverseFactor > 0.95) {
                f += 180;
            }
        }
        return f + turret.angleOffset;
    }

    @Override
    public final strictfp float getChargeTime(int i) {
        return type.turrets[i].chargeTime;
    }

    @Override
    public final strictfp float getTurretAimSpeed(int i2) {
        WeaponDef turret = type.turrets[i2];
        // aimSpeed here, and turnSpeed below, are nullable per turret; null means the unit's value
        // is used.
        if (turret.aimSpeed != null) {
            return turret.aimSpeed;
        }
        return type.turretAimSpeed;
    }

    @Override
    public final strictfp float getTurretTurnSpeed(int i2) {
        WeaponDef turret = type.turrets[i2];
        if (turret.turnSpeed != null) {
            return turret.turnSpeed;
        }
        return type.turretTurnSpeed;
    }

    @Override
    public final strictfp int getBurstCount(int i) {
        return type.turrets[i].burstCount;
    }

    @Override
    public final strictfp boolean canFire(int i) {
        // A turret that cannot shoot cannot fire, and neither can an energy turret whose cost
        // exceeds the current energy.
        WeaponDef turret = type.turrets[i];
        if (!turret.canShoot) {
            return false;
        }
        if (turret.energyUse > 0) {
            if (turret.energyUse > energy) {
                return false;
            }
        }
        // outOfEnergy only blocks turrets that use energy.
        if (outOfEnergy && turret.energyUse > 0) {
            return false;
        }
        return true;
    }

    @Override
    public final strictfp boolean showsRange() {
        return type.showRange;
    }

    @Override
    public final strictfp boolean isTurretHidden(int i2) {
        WeaponDef turret = type.turrets[i2];
        return turret.hidden;
    }

    @Override
    public final strictfp float getTurretHeight(int i) {
        WeaponDef turret = type.turrets[i];
        return turret.height;
    }

    @Override
    public final strictfp float getDisplayRadius() {
        return type.displayRadius;
    }

    @Override
    public final strictfp boolean isFlying() {
        if (getMovementType() == MovementType.AIR) {
            return true;
        }
        return false;
    }

    @Override
    public final strictfp boolean isNaval() {
        if (getMovementType() == MovementType.WATER) {
            return true;
        }
        return false;
    }

    @Override
    public final strictfp int getSize() {
        return type.size;
    }

    @Override
    public final strictfp float getCost() {
        return type.price;
    }

    @Override
    public final strictfp int getIncomePerSecond() {
        // An interval of 0 counts as 1. Otherwise this is integer arithmetic: an amount of 5 every
        // 20 gives 5 × 2 = 10.
        if (type.incomeInterval == 0) {
            return type.incomeAmount * 40;
        }

        return type.incomeAmount * (40 / type.incomeInterval);
    }

    @Override
    public final strictfp float getScale() {
        return type.scale * animationScale;
    }

    @Override
    public final strictfp float getDrawAngle(boolean ignoreTurretRot) {
        // Returns 0 unless the definition rotates with its turret. It returns the turret 0 angle
        // plus 90 when the unit always faces the turret, or when ignoreTurretRot is set and the
        // unit faces the turret while aiming. Otherwise it returns the inherited angle.
        if (!type.rotatesWithTurret) {
            return 0;
        }
        if (type.alwaysFaceTurret) {
            return turretAngles[0] + 90;
        }
        if (ignoreTurretRot && type.faceTurretWhenAiming) {
            return turretAngles[0] + 90;
        }

        return super.getDrawAngle(ignoreTurretRot);
    }

    @Override
    public final strictfp RectF getWorldBounds() {
        RectF r = super.getWorldBounds();
        // The offset is applied in place to the rectangle returned by super.
        r.offset(type.boundsOffsetX, type.boundsOffsetY);
        return r;
    }

    @Override
    public final strictfp Rect getHitBox() {
        return type.footprint;
    }

    @Override
    public final strictfp Rect getSelectBox() {
        return type.displayFootprint;
    }

    @Override
    public final strictfp Paint getTeamPaint() {
        return super.getTeamPaint();
    }

    @Override
    public final strictfp float getShadowOffsetX() {
        return type.shadowOffsetX;
    }

    @Override
    public final strictfp float getShadowOffsetY() {
        return type.shadowOffsetY;
    }


    @Override
    public final strictfp boolean isAlwaysVisible() {
        return type.alwaysVisible;
    }

    @Override
    public final strictfp Rect getSpriteBounds(boolean ignoreAnimation) {
        Rect rect;
        // When ignoring animation, or once removed, the inherited bounds are used. Otherwise the
        // column starts at stepIndex and the row at 0, and rotation frames add columns, rows or
        // both. stepIndex 2, a column step of 3 and rotation frame 1 give column 5, so the rect
        // starts 5 frame widths in. The returned rect is rectCache, reused on each call.
        if (ignoreAnimation) {
            rect = super.getSpriteBounds(ignoreAnimation);
        } else if (removed) {
            rect = super.getSpriteBounds(ignoreAnimation);
        } else {
            int column = stepIndex;
            int row;
            if (type.rotationFrameStep > 0.0F && (type.rotationColumnStep > 0 || type.rotationRowStep > 0)) {
                // Picks a rotation frame from the facing, offset by half a step so each frame is
                // centred on its angle. For example, with a 45 step, facing 100 gives (100 -
                // 22.5)/45 = 1.7, which rounds down to frame 1. Facing -10 gives -0.7, which rounds
                // down to -1, and -1 % 8 = -1, which wraps to 7.
                int step = (int) Math.floor((facing - type.rotationFrameOffset - type.rotationFrameStep * 0.5F) / type.rotationFrameStep);
                // steps is the number of rotation frames in a full turn, 8 for a step of 45; a
                // negative remainder is wrapped into the range 0 to steps minus 1.
                int steps = (int) (360.0F / type.rotationFrameStep);
                int frame = step % steps;
                if (frame < 0) {
                    frame += steps;
                }
                if (type.rotationColumnStep > 0) {
                    column += type.rotationColumnStep * frame;
                }
                if (type.rotationRowStep > 0) {
                    row = frame * type.rotationRowStep;
                } else {
                    row = 0;
                }
            } else {
                row = 0;
            }
            int left = column * frameWidth;
            int top = row * frameHeight;
            rectCache.set(left, top, frameWidth + left, frameHeight + top);
            rect = rectCache;
        }
        return rect;
    }

    @Override
    public final strictfp void drawSelectionOverlay(float f, boolean skipBars) {

        // The rally line is drawn only while selected and only for the local team or non-enemies,
        // between screen positions rounded to whole pixels.
        if (selected) {
            if (commandQueue.rallyPoint != null) {
                GameEngine engine = GameEngine.getInstance();

                if (team == engine.localTeam || !team.isEnemy(engine.localTeam)) {

                    float ax = (int) (posX - engine.viewX);
                    float ay = (int) (posY - engine.viewY);
                    float bx = (int) (commandQueue.rallyPoint.x - engine.viewX);
                    float by = (int) (commandQueue.rallyPoint.y - engine.viewY);
                    engine.renderer.drawLine(ax, ay, bx, by, LinePaints.rallyLine);
                }
            }
        }
        super.drawSelectionOverlay(f, skipBars);

        // The range circle is shown only for ranges above 180 with showRange set.
        if (type.maxRange > 180 && type.showRange) {
            UnitHelper.drawRangeCircle(this, type.maxRange);
        }
    }

    @Override
    public final strictfp void drawOverlay(float delta) {
        super.drawOverlay(delta);


        // A top image is drawn over the body after the inherited overlay, always from the first
        // frame, centred and scaled like the body.
        if (type.topImage != null) {
            if (!removed) {
                GameEngine engine = GameEngine.getInstance();
                float px = posX - engine.viewX;
                float py = posY - engine.viewY - altitude;

                drawDest.set(px - halfWidth, py - halfHeight, px + halfWidth, py + halfHeight);


                float drawScale = getScale();
                if (drawScale != 1.0f) {
                    engine.renderer.save();
                    engine.renderer.scale(drawScale, drawScale, px, py);
                }

                drawSource.set(0, 0, frameWidth, frameHeight);

                engine.renderer.drawImage(type.topImage, drawSource, drawDest, super.getTeamPaint());

                if (drawScale != 1.0f) {
                    engine.renderer.restore();

                }
            }
        }

    }

    @Override
    public final strictfp boolean isQueueEmpty() {
        return commandQueue.isEmpty();
    }

    @Override
    public final strictfp void completeQueueProgress() {
        // Marks the current queue item's progress as full.
        commandQueue.progress = 1.0F;
    }

    @Override
    public final strictfp boolean isOverloaded() {
        // More passengers than slots counts as overloaded; this compares passenger count, not
        // size.
        if (passengers.size() > type.transportSlots) {
            return true;
        }
        return false;
    }

    /**
     * Handles death. An unfinished unit only makes a very small explosion and returns false. A
     * finished one stops moving, ejects passengers and may create a death explosion. It then
     * either plays the large death or explodes at each part and at the body. It returns true when
     * it falls on death or switches to a dead image, and false otherwise.
     */
    @Override
    public final strictfp boolean onDeath() {
        GameEngine engine = GameEngine.getInstance();
        // A dying building refreshes the path map first.
        if (type.building) {
            engine.pathMap.refresh(this);
        }

        if (buildProgress < 1.0F) {
            explode(ExplosionSize.verysmall);
        } else {
            if (!type.fallsOnDeath) {
                drawLayer = 0;
            }
            movable = false;

            ejectPassengers();

            if (type.explodesOnDeath) {
                boolean skipExplosion = false;
                // The explosion is skipped only in multiplayer games whose rules disable death
                // explosions, and only for definitions that respect that rule. It never hits air.
                if (type.respectsNoExplosionRule) {
                    if (engine.isMultiplayer()) {
                        if (engine.gameSetup.rules.disableDeathExplosions) {
                            skipExplosion = true;
                        }
                    }
                }

                if (!skipExplosion) {
                    Projectile projectile = ProjectileFactory.createDeathExplosion(
                            this, posX, posY,
                            posX, posY);
                    projectile.hitsAir = false;
                    projectile.areaDamage = type.deathAreaDamage;
                    projectile.areaRadius = type.deathAreaRadius;
                }

            }

            if (type.largeDeath) {

                SoundPlayer.play(SoundPlayer.largeExplosion, 0.8f,
                        posX, posY);

                // Large deaths leave a wreck only on the ground and only when the definition
                // allows one.
                if (!isAirborne() && !type.leavesNoWreck) {
                    Wreck.spawn(this);
                }

                if (type.selfDestructOnFire) {
                    explode(ExplosionSize.large);
                }
            } else {
                // Parts are refreshed first so each explodes at its current offset. A crater is
                // left unless the ground prevents it or the definition leaves no wreck.
                if (partStates != null) {
                    updateParts(0);

                    for (int i2 = 0; i2 < partStates.length; i2++) {

                        PartState parts = partStates[i2];

                        float tx = posX + parts.x;
                        float ty = posY + parts.y;

                        explode(ExplosionSize.small);

                        if (!UnitHelper.preventsCrater(tx, ty)) {
                            if (!type.leavesNoWreck) {
                                Wreck.spawnCrater(tx, ty);
                            }
                        }

                        engine.effects.explodeAt(tx, ty, 0);
                    }
                }

                // The body itself explodes when on the ground, and shows an explosion effect at
                // its altitude when in the air.
                if (!isAirborne()) {
                    explode(ExplosionSize.small);
                } else {
                    engine.effects.explodeAt(posX, posY, altitude);
                }
            }

            if (type.fallsOnDeath) {
                return true;
            } else {
                if (type.deadImage != null) {
                    bodyImage = type.deadImage;
                    stepIndex = 0;
                    wreckActive = true;

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final strictfp boolean isUnderwater() {
        // Underwater means an altitude of -1 or below; isAirborne below needs air movement and an
        // altitude of 4 or more.
        return altitude <= -1;
    }

    @Override
    public final strictfp boolean isAirborne() {
        if (getMovementType() == MovementType.AIR) {
            if (altitude >= 4) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final strictfp boolean isBuilding() {
        return type.building;
    }

    @Override
    public final strictfp int getBuildLimit() {
        return type.buildLimit;
    }


    @Override
    public final strictfp int getActionSetId() {
        return type.actionSetId;
    }


    @Override
    public final strictfp boolean isAttackAllowed() {
        // These conditions are evaluated without a null check, so the definition is expected to
        // supply each of them.
        return type.attackCondition.evaluate(this);
    }

    @Override
    public final strictfp boolean isMoveAllowed() {
        return type.moveCondition.evaluate(this);
    }

    @Override
    public final strictfp boolean isGuardAllowed() {
        return type.guardCondition.evaluate(this);
    }

    @Override
    public final strictfp boolean isBuildAllowed() {
        return type.buildCondition.evaluate(this);
    }


    @Override
    public final strictfp boolean showsChargeIndicator() {
        return type.showsCharge;
    }

    @Override
    public final strictfp boolean isPriorityTarget() {
        return type.priorityTarget;
    }


    @Override
    public final strictfp float getRotationSpeed() {
        return type.rotationSpeed;
    }

    @Override
    public final strictfp float getRotationAcceleration() {
        return type.rotationAcceleration;
    }

    @Override
    public final strictfp boolean isMobile() {
        return !type.building;
    }


    @Override
    public final strictfp boolean canAttack(Unit unit) {
        if (unit.isBuilding()) {
            return type.canAttackBuildings;
        }
        return type.canAttackUnits;
    }

    @Override
    public final strictfp int getCollisionPriority(Unit other) {
        int priority = 0;
        // A building with the low-tier bonus adds 17 against any unit below tier 20; otherwise the
        // priority is 0.
        if (type.bonusAgainstLowTier && type.building) {
            if (other.getTier() < 20) {
                priority = priority + 17;
            }
        }

        return priority;
    }

    @Override
    public final strictfp float getAttackRange() {
        return type.maxRange;
    }

    @Override
    public final strictfp int getPriority() {
        return type.priority;
    }

    @Override
    public final strictfp float getReverseFactor() {
        return type.reverseFactor;
    }

    @Override
    public final strictfp float getMaxEnergy() {
        return type.maxEnergy;
    }

    @Override
    public final strictfp float getCollisionHeight() {
        return type.collisionHeight;
    }

    @Override
    public final strictfp int getQueuedCountOf(ObjectKind unitType) {
        return commandQueue.countOf(unitType);
    }

    @Override
    public final strictfp String getQueueLabel(ObjectKind unitType) {
        return commandQueue.getLabel(unitType);
    }

    @Override
    public final strictfp Sprite getSprite() {
        return type.icon;
    }

    @Override
    public final strictfp void cancelGroupOrders() {
        // With cancelsGroupOnStop set, every live group member whose first order is the same as
        // this unit's has its orders cleared, and so does this unit. Without it, nothing happens.
        if (type.cancelsGroupOnStop) {
            Order order = getOrder(0);
            if (order != null) {
                UnitGroup group = order.group;

                if (group != null) {
                    Iterator itr = group.units.iterator();

                    while (itr.hasNext()) {
                        Unit member = (Unit) itr.next();
                        if (!member.removed) {
                            Order memberOrder = member.getOrder(0);
                            if (memberOrder != null) {
                                if (memberOrder.isSameAs(order)) {
                                    member.clearOrders();
                                }
                            }
                        }
                    }
                }
            }
            clearOrders();
        }
    }
}
