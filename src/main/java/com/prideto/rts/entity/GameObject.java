/*
 * Defines the shared base for world objects: registration, prototypes, damage and death, fog
 * tracking, drawing and network state. Each non-prototype instance joins the static spawnedObjects
 * and activeObjects lists when built. Damage flows through takeDamage into die, which calls
 * unregister, then onDeath, then destroy. Per-team fog state is kept in teamStates: updateTeamSlot
 * fills it and updateGhost reads it to leave a Ghost where a seen object has gone out of view.
 * writeState and readState mirror each other field for field, with a version byte after the
 * transporter that gates the later fields. Several methods return shared static or per-object
 * scratch objects that the next call overwrites.
 */
package com.prideto.rts.entity;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.game.Bullet;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.MapView;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.vehicles.air.Viewport;
import com.prideto.rts.unit.combat.UnitDefinition;
import com.prideto.rts.game.units.effects.Effects;
import com.prideto.rts.game.units.features.ChargeIndicator;
import com.prideto.rts.game.units.projectiles.ProjectileRegistry;
import com.prideto.rts.unit.vehicle.HoverBase;
import com.prideto.rts.unit.vehicle.LightRegistry;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.GameEntity;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.effects.Ghost;
import com.prideto.rts.gameFramework.effects.Particle;
import com.prideto.rts.gameFramework.effects.ParticleLayer;
import com.prideto.rts.gameFramework.effects.ParticleType;
import com.prideto.rts.gameFramework.effects.ParticleUtils;
import com.prideto.rts.gameFramework.graphics.Sprite;
import com.prideto.rts.gameFramework.input.InputController;
import com.prideto.rts.gameFramework.network.NetFlag;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;
import com.prideto.rts.gameFramework.utility.DrawUtils;
import com.prideto.rts.gameFramework.utility.EntityList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public abstract strictfp class GameObject extends GameEntity {
    /**
     * Holds every non-prototype object from its constructor until destroy; destroy notifies
     * Team.onObjectRemoved only when this removal actually found the object.
     */
    public static EntityList spawnedObjects;
    /**
     * Objects leave this list in unregister, or in readState when a removed flag arrives, before
     * destroy runs, so it holds only objects not yet marked removed.
     */
    public static EntityList activeObjects;
    /**
     * Maps each ObjectKind to a prototype instance, with both UnitType constants and
     * UnitDefinition entries as keys. rebuildPrototypes replaces the map, and getPrototype and
     * computeStateHash read it.
     */
    public static HashMap typeToPrototype;
    /**
     * A second, independently built set of prototypes. getDefaultPrototype reads it and falls back
     * to the UnitDefinition.fallback entry.
     */
    public static HashMap typeToDefault;
    /**
     * drawSprite uses this grey paint for unselected objects and highlightPaint for selected ones.
     */
    static Paint shadowPaint;
    static Paint highlightPaint;
    static LightingColorFilter highlightFilter;
    /**
     * Outline paints built in the static block: alpha 180 and width 2 for the strong paints, alpha
     * 70 to 100 for the faint and grey ones. drawSelf chooses green, soft green, red, yellow or
     * white among them.
     */
    public static final Paint greenStrokePaint;
    public static final Paint greenStrokeSoftPaint;
    public static final Paint redStrokePaint;
    public static final Paint whiteStrokePaint;
    public static final Paint yellowStrokePaint;
    public static final Paint greenFaintPaint;
    public static final Paint redFaintPaint;
    public static final Paint yellowFaintPaint;
    public static final Paint greyFaintPaint;
    public static final Paint greyStrokePaint;
    public static final Paint redFaintPaint2;
    public static Paint defaultPaint;
    /**
     * One Paint shared by every object's order lines; drawSelectionOverlay resets its colour and
     * width before each segment.
     */
    static Paint orderPaint;
    static Paint tempPaint;
    /**
     * Shared empty Rect returned by the default getHitBox and getSelectBox, so changing it would
     * change the box of every object that relies on those defaults.
     */
    static Rect emptyRect;
    /**
     * Shared list returned by the default getActions; countAbilities and findAbility iterate it
     * and find nothing.
     */
    static ArrayList noActions;
    /**
     * Returned by computeInterceptPoint and shared by all objects, so a caller must copy the point
     * before calling again.
     */
    static PointF scratchPoint;
    /**
     * Written and returned by getPointAlongVelocity; computeInterceptPoint edits it in place
     * before copying it into scratchPoint.
     */
    static PointF scratchPoint2;
    /**
     * Filled at the end of the base constructor from getKind(), so getKind runs before the
     * subclass constructor body.
     */
    public ObjectKind kind;
    public float hpBoost;
    public GameObject parentObject;
    /**
     * Half the length of each status bar. Bars run from posX - barWidth to posX + barWidth and sit
     * barWidth + 4 below the object. Sent over the network but not restored by readState.
     */
    public float barWidth;
    /**
     * Radius of the selection circle in drawSelf; engine.selectionMargin is added to it when
     * drawn.
     */
    public float selectionRadius;
    public boolean selected;
    public Team team;
    public float radius;
    public GameObject linkedObject;
    public boolean disabled;
    public boolean visible;
    public boolean removed;
    /**
     * Engine tick at which unregister marked the object removed; also serialized.
     */
    public long removedTick;
    public float anchorX;
    public float anchorY;
    public float driftX;
    public float driftY;
    public float angleSpeed;
    public float elevation;
    public float facing;
    public float speedLimit;
    /**
     * Starts at 1.0, which counts as finished. Values below 1 multiply incoming damage by 1.75,
     * show the build bar, and make isComplete false.
     */
    public float buildProgress;
    public boolean flagC;
    public boolean spawned;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public boolean ignored;
    public float energy;
    public float health;
    public float maxHealth;
    /**
     * Absorbs damage in takeDamage only while armorPoints is exactly zero.
     */
    public float shieldHealth;
    /**
     * Grows by every point of damage the shield absorbs; nothing in this class lowers it.
     */
    public float shieldFlash;
    public float armorPoints;
    public float maxShield;
    /**
     * Counts down in drawSelf while non-zero and makes the outline blink white.
     */
    public float flashTimer;
    /**
     * Starts true; when false, computeInterceptPoint aims at the current position and does not
     * lead the target.
     */
    public boolean moving;
    /**
     * Per-slot arrays, all with ten entries. writeState sends getTurretCount() entries of them,
     * and readState rejects a slot count larger than turretAngles.length.
     */
    public float[] turretAngles;
    public float[] queueY;
    public float[] weaponCooldowns;
    public float[] weaponCharge;
    public float[] queueC;
    public boolean[] queueFlags;
    public float[] queueD;
    public float[] queueE;
    public GameObject[] weaponTargets;
    /**
     * While set, drawSelectionOverlay draws nothing, isVisibleInGame is false and isComplete is
     * false.
     */
    public GameObject transporter;
    public boolean spareFlag;
    public int spareCount;
    public int spareIndex;
    public int level;
    public float scale;
    public int group;
    public int frame;
    public int groupMode;
    /**
     * damageSmokeTimer, damageTime and damageSparkTimer drive the low-health smoke and sparks in
     * update.
     */
    public float damageSmokeTimer;
    public float damageTime;
    public float damageSparkTimer;
    RectF tempBounds;
    protected RectF boundsA;
    protected Rect rectA;
    protected Rect rectB;
    RectF bounds;
    public Rect rectCache;
    /**
     * Starts at -9999; takeDamage stores the engine tick here on every hit, including hits that
     * deal zero damage.
     */
    public int lastHitTick;
    public float spareFloat;
    public float velocityX;
    public float velocityY;
    /**
     * One TeamSlot per team index, created by updateTeamSlot or readState. It records whether that
     * team has seen the object, the size it saw, and any ghost.
     */
    TeamSlot[] teamStates;
    public boolean aiEnabled;

    /**
     * Builds a shadow the same size as the source sprite.
     */
    public static Sprite createShadowSprite(final Sprite sprite) {
        return createShadowSprite(sprite, sprite.width, sprite.height);
    }

    /**
     * Makes a silhouette: each pixel keeps the alpha of the source pixel at the same coordinates,
     * with red, green and blue set to zero. The loops run over the new bitmap's size, and the
     * writes are bracketed by beginEdit and endEdit.
     */
    public static Sprite createShadowSprite(final Sprite sprite, final int width, final int height) {
        final Sprite shadow = sprite.newBitmap(width, height);
        shadow.beginEdit();
        final int shadowWidth = shadow.width;
        final int shadowHeight = shadow.height;
        for (int px = 0; px < shadowWidth; ++px) {
            for (int py = 0; py < shadowHeight; ++py) {
                shadow.setPixel(px, py, Color.argb(Color.alpha(sprite.getPixel(px, py)), 0, 0, 0));
            }
        }
        shadow.endEdit();
        return shadow;
    }

    /**
     * Loads the shared asset registries first, then every UnitType in declaration order.
     * UnitType.finishLoading runs only after all types have loaded.
     */
    public static void initializeRegistries() {
        LightRegistry.loadAssets();
        Effects.loadAssets();
        ChargeIndicator.loadAssets();
        HoverBase.loadAssets();
        ProjectileRegistry.loadAssets();
        Viewport.loadAssets();
        for (final UnitType type : EnumSet.allOf(UnitType.class)) {
            type.loadAssets();
        }
        UnitType.finishLoading();
    }

    /**
     * buildPrototypes runs twice so the default map and the prototype map hold separate instances,
     * and a change to one set does not reach the other.
     */
    public static void rebuildPrototypes() {
        GameObject.typeToDefault = buildPrototypes();
        GameObject.typeToPrototype = buildPrototypes();
    }

    /**
     * Folds each UnitType prototype's getStateHash into a 31-based hash in enum order. For
     * example, hashes 5 then 7 give 0*31+5 = 5, then 5*31+7 = 162. The prototypes must exist
     * first, because getPrototype returns null for a key that is not in the map.
     */
    public static int computeStateHash() {
        int hash = 0;
        final Iterator<UnitType> iterator = EnumSet.allOf(UnitType.class).iterator();
        while (iterator.hasNext()) {
            hash = getPrototype(iterator.next()).getStateHash() + hash * 31;
        }
        return hash;
    }

    public static float getNoId() {
        return -1.0f;
    }

    /**
     * Creates one instance per kind. destroy takes each one straight back out of the object lists
     * and input, which leaves a detached prototype, and then spawned is set to true. Definition
     * entries go in after the enum entries, so an equal key would replace an earlier value.
     */
    private static HashMap buildPrototypes() {
        final HashMap<ObjectKind, GameObject> hashMap = new HashMap<>();
        for (final UnitType type : EnumSet.allOf(UnitType.class)) {
            final GameObject prototype = type.create(true);
            prototype.destroy();
            prototype.spawned = true;
            hashMap.put(type, prototype);
        }
        for (final UnitDefinition unitDefinition : UnitDefinition.all) {
            final GameObject prototype = unitDefinition.createUnit();
            prototype.destroy();
            prototype.spawned = true;
            hashMap.put(unitDefinition, prototype);
        }
        return hashMap;
    }

    /**
     * Returns null when the kind is missing or rebuildPrototypes has not run.
     */
    public static GameObject getPrototype(final ObjectKind objectKind) {
        return (GameObject) GameObject.typeToPrototype.get(objectKind);
    }

    /**
     * Reports whether a team can see this object's tile. It returns false only when the object
     * belongs to another team, fog is on, that team has a visibility grid, the tile is valid and
     * the grid value there is 5 or more; every other case returns true.
     */
    private boolean isClearFor(final Team team) {
        final MapView map = GameEngine.getInstance().map;
        if (this.team != team && map.fogEnabled && team.visibility != null) {
            // toTile stores its result in map.tileX and map.tileY, so they are read straight after
            // this call.
            map.toTile(this.posX, this.posY);
            final int tileX = map.tileX;
            final int tileY = map.tileY;
            if (map.isValidTile(tileX, tileY) && team.visibility[tileX][tileY] >= 5) {
                return false;
            }
        }
        return true;
    }

    public static GameObject getDefaultPrototype(final ObjectKind objectKind) {
        final GameObject gameObject = (GameObject) GameObject.typeToDefault.get(objectKind);
        // Unknown kinds fall back to the prototype stored under UnitDefinition.fallback.
        return (gameObject == null) ? (GameObject) GameObject.typeToDefault.get(UnitDefinition.fallback) : gameObject;
    }

    /**
     * Passing prototype = true skips registration in spawnedObjects and activeObjects, which
     * buildPrototypes relies on.
     */
    protected GameObject(final boolean prototype) {
        super(prototype);
        this.disabled = false;
        this.ignored = false;
        this.linkedObject = null;
        this.visible = true;
        this.removed = false;
        this.removedTick = 0L;
        this.damageSparkTimer = 70.0f;
        this.anchorX = 0.0f;
        this.anchorY = 0.0f;
        this.driftX = 0.0f;
        this.driftY = 0.0f;
        this.elevation = 0.0f;
        this.velocityX = 0.0f;
        this.velocityY = 0.0f;
        this.angleSpeed = 0.0f;
        this.buildProgress = 1.0f;
        this.flagC = false;
        this.spawned = false;
        this.flagE = false;
        this.flagF = false;
        this.flagG = false;
        this.flagH = false;
        this.flashTimer = 0.0f;
        this.moving = true;
        // Every per-slot array is allocated with ten entries, which sets the upper bound for the
        // turret count.
        this.turretAngles = new float[10];
        this.queueY = new float[10];
        this.weaponCooldowns = new float[10];
        this.weaponCharge = new float[10];
        this.queueC = new float[10];
        this.queueFlags = new boolean[10];
        this.queueD = new float[10];
        this.queueE = new float[10];
        this.weaponTargets = new GameObject[10];
        this.transporter = null;
        this.group = -1;
        this.frame = -1;
        this.groupMode = -2;
        this.tempBounds = new RectF();
        this.boundsA = new RectF();
        this.rectA = new Rect();
        this.rectB = new Rect();
        this.bounds = new RectF();
        this.rectCache = new Rect();
        this.lastHitTick = -9999;
        if (!prototype) {
            GameObject.spawnedObjects.add(this);
            GameObject.activeObjects.add(this);
        }
        this.kind = this.getKind();
    }

    /**
     * Since unregister sets removed, an object passes through die at most once by this path.
     */
    private void autoRemoveIfDead() {
        if (!this.removed && this.health <= 0.0f) {
            this.die();
        }
    }

    /**
     * Marks the object removed and stamps the tick. The team is told its units changed only if the
     * object was still in activeObjects. The object is then queued on engine.removalQueue.
     */
    private void unregister() {
        final GameEngine engine = GameEngine.getInstance();
        engine.input.removeObject(this);
        this.removed = true;
        this.removedTick = engine.tick;
        if (GameObject.activeObjects.remove(this)) {
            this.team.setUnitsChanged(true);
        }
        engine.removalQueue.add(this);
    }

    public boolean canSelect() {
        return false;
    }

    public boolean isPassable() {
        return true;
    }

    public abstract boolean isAbstractState();

    public boolean isGroupable() {
        return false;
    }

    public int getSize() {
        return 1;
    }

    public abstract boolean isUsable();

    /**
     * Returns the damage actually taken, capped by the shield and health available. Example:
     * buildProgress 0.5, amount 10, so remaining is 17.5. With armorPoints 0 and shield 5, the
     * shield takes 5, leaving 12.5. Health 10 then drops to 0, so 15 is returned and die runs.
     */
    public float takeDamage(final GameObject attacker, final float amount, final Bullet bullet) {
        final GameEngine engine = GameEngine.getInstance();
        final float unfinishedMultiplier = 1.75f;
        float remaining = amount;
        if (this.buildProgress < 1.0f) {
            remaining *= unfinishedMultiplier;
        }
        float damageDealt = 0.0f;
        // The shield soaks damage only when armorPoints is exactly zero. Whatever it absorbs is
        // also added to shieldFlash.
        if (this.armorPoints == 0.0f && this.shieldHealth > 0.0f) {
            if (this.shieldHealth < remaining) {
                final float overflow = remaining - this.shieldHealth;
                damageDealt += this.shieldHealth;
                this.shieldFlash += this.shieldHealth;
                this.shieldHealth = 0.0f;
                remaining = overflow;
            }
            else {
                this.shieldHealth -= remaining;
                this.shieldFlash += remaining;
                damageDealt += remaining;
                remaining = 0.0f;
            }
        }
        // Health never goes below zero; any damage beyond it is not counted in the result.
        if (this.health < remaining) {
            damageDealt += this.health;
            this.health = 0.0f;
        }
        else {
            this.health -= remaining;
            damageDealt += remaining;
        }
        // The hit tick is recorded before the death check, so it is set even on the killing blow.
        this.lastHitTick = engine.tick;
        this.autoRemoveIfDead();
        return damageDealt;
    }

    /**
     * Writes into the caller's Point and returns it, offsetting by the camera half-tile plus one
     * before scaling. Example: posX 50, getCameraX 16, coordScaleX 2 gives x = (50-16+1)*2 = 70.
     */
    public final Point worldToScreen(final MapView mapView, final Point point) {
        point.x = (int)((this.posX - this.getCameraX() + 1.0f) * mapView.coordScaleX);
        point.y = (int)((this.posY - this.getCameraY() + 1.0f) * mapView.coordScaleY);
        return point;
    }

    /**
     * Three fixed-point passes estimate when a projectile at speed meets this object's
     * extrapolated position, starting from time 0. For example, a stationary target 100 away at
     * speed 5 gives time 20. Speeds of 0.1 or less, or a target that is not moving, aim at the current
     * position.
     */
    public final PointF computeInterceptPoint(final float fromX, final float fromY, final float speed, final float maxTime, final float maxDistance) {
        float time = 0.0f;
        if (speed > 0.1 && this.moving) {
            for (int pass = 0; pass < 3; ++pass) {
                final PointF pointAlongVelocity = this.getPointAlongVelocity(time);
                time = MathUtil.distance(fromX, fromY, pointAlongVelocity.x, pointAlongVelocity.y) / speed;
            }
        }
        // Clamping to maxTime limits how far ahead along the velocity the aim point can lie.
        if (time > maxTime) {
            time = maxTime;
        }
        final PointF intercept = this.getPointAlongVelocity(time);
        // An aim point beyond maxDistance is pulled back along the same bearing. Example: from
        // (0,0), an intercept at (30,40) with maxDistance 10 becomes (6,8).
        if (maxDistance * maxDistance < MathUtil.distanceSquared(fromX, fromY, intercept.x, intercept.y)) {
            final float angle = MathUtil.angleTo(fromX, fromY, intercept.x, intercept.y);
            intercept.x = MathUtil.cos(angle) * maxDistance + fromX;
            intercept.y = MathUtil.sin(angle) * maxDistance + fromY;
        }
        // intercept is scratchPoint2, so the result is copied into scratchPoint before it is
        // returned.
        GameObject.scratchPoint.set(intercept);
        return GameObject.scratchPoint;
    }

    /**
     * The default ignores flipped and returns rectCache, the same Rect that getSlotRect
     * overwrites.
     */
    public Rect getSpriteBounds(final boolean flipped) {
        this.rectCache.set(0, 0, this.frameWidth, this.frameHeight);
        return this.rectCache;
    }

    /**
     * Converts the object's screen position to a tile, then spreads the select box from that tile
     * in tile units. The +1 on right and bottom makes the box ranges inclusive: left 0 and right 1
     * span two tiles.
     */
    public final RectF worldRectToScreen(final MapView mapView, final RectF rectF) {
        mapView.toTile((int)((this.posX - this.getCameraX() + 1.0f) * mapView.coordScaleX), (int)((this.posY - this.getCameraY() + 1.0f) * mapView.coordScaleY));
        final float originX = mapView.tileX;
        final float originY = mapView.tileY;
        final Rect selectBox = this.getSelectBox();
        rectF.set(originX + selectBox.left * mapView.tileWidth, originY + selectBox.top * mapView.tileHeight, originX + (selectBox.right + 1) * mapView.tileWidth, originY + (selectBox.bottom + 1) * mapView.tileHeight);
        return rectF;
    }

    @Override
    public void destroy() {
        // Team.onObjectRemoved fires only when the object was still in spawnedObjects, so a
        // repeated destroy does not notify the team twice.
        if (GameObject.spawnedObjects.remove(this)) {
            Team.onObjectRemoved(this);
        }
        GameObject.activeObjects.remove(this);
        GameEngine.getInstance().input.removeObject(this);
        super.destroy();
    }

    @Override
    public void update(final float delta) {
        if (this.removed) {
            return;
        }
        // Effects run below one third of maxHealth, so with maxHealth 300 they start under 100.
        // The object must also have altitude above -1 and not be cloaked.
        if (this.health < this.maxHealth / 3.0f && this.altitude > -1.0f && !this.isCloaked()) {
            final GameEngine engine = GameEngine.getInstance();
            this.damageSmokeTimer += delta;
            this.damageTime += delta;
            this.damageSparkTimer += delta;
            // Smoke comes every 10 time units and stops once damageTime reaches 300. Sparks come
            // every 30 and stop at 600. damageSparkTimer starts at 70, so the first spark fires on the
            // first damaged update.
            if (this.damageSmokeTimer > 10.0f && this.damageTime < 300.0f) {
                this.damageSmokeTimer = 0.0f;
                final Particle particle = engine.effects.addParticle(this.posX, this.posY, this.altitude, ParticleType.custom, false, ParticleLayer.verylow);
                if (particle != null) {
                    ParticleUtils.styleSmoke(particle);
                    particle.posX = this.posX;
                    particle.posY = this.posY;
                    particle.posZ = this.altitude;
                    particle.velocityX += MathUtil.randomRange(-0.1f, 0.1f) + this.velocityX;
                    particle.velocityY += MathUtil.randomRange(-0.1f, 0.1f) + this.velocityY;
                    particle.posX += MathUtil.randomRange(-4.0f, 4.0f);
                    particle.posY += MathUtil.randomRange(-4.0f, 4.0f);
                }
            }
            if (this.damageSparkTimer > 30.0f && this.damageTime < 600.0f) {
                this.damageSparkTimer = 0.0f;
                final Particle particle = engine.effects.addParticle(this.posX, this.posY, this.altitude, ParticleType.custom, false, ParticleLayer.verylow);
                if (particle != null) {
                    ParticleUtils.styleSpark(particle);
                    particle.posX = this.posX;
                    particle.posY = this.posY;
                    particle.posZ = this.altitude;
                    particle.velocityX += MathUtil.randomRange(-0.1f, 0.1f);
                    particle.velocityY += MathUtil.randomRange(-0.1f, 0.1f);
                    particle.posX += MathUtil.randomRange(-4.0f, 4.0f);
                    particle.posY += MathUtil.randomRange(-4.0f, 4.0f);
                }
            }
        }
        else if (this.damageTime != 0.0f) {
            // Resetting damageTime lets the effects start again if the object drops below the
            // threshold later.
            this.damageTime = 0.0f;
        }
        // Also catches health that reached zero outside takeDamage.
        if (this.health <= 0.0f) {
            this.autoRemoveIfDead();
        }
    }

    @Override
    public void drawSelectionOverlay(final float delta, final boolean skipBars) {
        if (this.removed) {
            return;
        }
        if (this.transporter != null) {
            return;
        }
        final GameEngine engine = GameEngine.getInstance();
        // Path lines need a selected Unit, the path setting on, a controllable or local-team
        // owner, and no more than 20 objects selected.
        if (this.selected && engine.settings.showUnitPaths && (this.team == engine.localTeam || InputController.canControl(this)) && engine.input.selectedCount <= 20 && this instanceof Unit) {
            final Unit unit = (Unit)this;
            final int orderCount = unit.getOrderCount();
            float lineStartX = this.posX;
            float lineStartY = this.posY;
            // Segments chain: each starts where the previous order's target was, beginning at the
            // unit. Null orders are skipped without breaking the chain.
            for (int j = 0; j < orderCount; ++j) {
                final Order order = unit.getOrder(j);
                if (order != null) {
                    GameObject.orderPaint.setStrokeWidth(2.0f);
                    // The colour depends on the order type: red for attack, yellow for
                    // attack-move, blue for build and repair, cyan for loading, a red tone for
                    // reclaim and green for anything else.
                    if (order.type == OrderType.attack) {
                        GameObject.orderPaint.setColor(Color.argb(180, 180, 0, 0));
                    }
                    else if (order.type == OrderType.attackMove) {
                        GameObject.orderPaint.setColor(Color.argb(180, 180, 180, 0));
                    }
                    else if (order.type == OrderType.build) {
                        GameObject.orderPaint.setColor(Color.argb(180, 0, 0, 180));
                    }
                    else if (order.type == OrderType.repair) {
                        GameObject.orderPaint.setColor(Color.argb(180, 0, 0, 180));
                    }
                    else if (order.type == OrderType.loadInto || order.type == OrderType.loadUp) {
                        GameObject.orderPaint.setColor(Color.argb(180, 0, 180, 180));
                    }
                    else if (order.type == OrderType.reclaim) {
                        GameObject.orderPaint.setColor(Color.argb(180, 180, 0, 42));
                    }
                    else {
                        GameObject.orderPaint.setColor(Color.argb(180, 0, 180, 0));
                    }
                    engine.renderer.drawLine(lineStartX - engine.viewX, lineStartY - engine.viewY, order.getTargetX() - engine.viewX, order.getTargetY() - engine.viewY, GameObject.orderPaint);
                    lineStartX = order.getTargetX();
                    lineStartY = order.getTargetY();
                }
            }
        }
        // Debug information is drawn before the skipBars check, so it still appears when bars are
        // skipped.
        if (Unit.drawDebug && this instanceof Unit) {
            ((Unit)this).drawDebugInfo();
        }
        if (skipBars) {
            return;
        }
        // Each fraction getter returns -1 to mean "no bar". Build and load bars always show.
        // Health bars and load pips show only when the object is selected or health bars are enabled.
        boolean showBars = false;
        // -1 from getUsedTransportSlots means the object has no transport pips.
        final int usedSlots = this.getUsedTransportSlots();
        if (this.getBuildFraction() >= 0.0f) {
            showBars = true;
        }
        if (this.getLoadFraction() >= 0.0f) {
            showBars = true;
        }
        if (this.selected || engine.settings.showHealthBars) {
            if (this.getHealthFraction() >= 0.0f) {
                showBars = true;
            }
            if (usedSlots >= 0) {
                showBars = true;
            }
        }
        if (!showBars) {
            return;
        }
        // The bar origin is in screen coordinates and is lifted by altitude to follow airborne
        // objects.
        float barX = this.posX - engine.viewX;
        float barY = this.posY - engine.viewY - this.altitude;
        float barOffset = this.barWidth + 4.0f;
        final float barLength = this.barWidth * 2.0f;
        // When zoomed out, the zoom is reset so bars keep a fixed pixel size, and positions are
        // scaled by zoom by hand. The matching restore is at the end of the method.
        if (engine.zoom < 1.0f) {
            engine.renderer.save();
            engine.resetZoom();
            barX *= engine.zoom;
            barY *= engine.zoom;
            barOffset *= engine.zoom;
        }
        // Vertical gap before the load bar: 3 by default, 8 once pips are drawn, plus 2 more after
        // a load bar.
        float extraOffset = 3.0f;
        if (this.selected || engine.settings.showHealthBars) {
            // The filled part is getHealthFraction of the full length, and an outline of the full
            // length is drawn over it.
            if (this.getHealthFraction() >= 0.0f) {
                this.tempBounds.set(barX - this.barWidth, barY + barOffset, barX - this.barWidth + this.getHealthFraction() * barLength, barY + barOffset + 4.0f);
                engine.renderer.drawRect(this.tempBounds, DrawUtils.getPaint(200, 150, 0, Paint.Style.FILL));
                this.tempBounds.set(barX - this.barWidth, barY + barOffset, barX - this.barWidth + barLength, barY + barOffset + 4.0f);
                engine.renderer.drawRect(this.tempBounds, DrawUtils.getPaint(120, 230, 0, Paint.Style.STROKE));
            }
            if (usedSlots >= 0) {
                final int maxLoad = this.getTransportCapacity();
                float totalWidth;
                // Capacities over 10 widen the pip row by 20. segmentStep is truncated to an
                // integer. Example: barWidth 10 and capacity 4 give length 20, step 5 and pips 3
                // wide; capacity 12 gives width 40, step 3 and pips 1 wide.
                if (maxLoad > 10) {
                    totalWidth = 20.0f + barLength;
                }
                else {
                    totalWidth = barLength;
                }
                final float startX = barX - totalWidth / 2.0f;
                final float segmentStep = (int)(totalWidth / maxLoad);
                final float segmentWidth = segmentStep - 2.0f;
                for (int k = 1; k <= maxLoad; ++k) {
                    final float segmentX = (k - 1) * segmentStep + startX;
                    this.tempBounds.set(segmentX, barY + barOffset + 3.0f, segmentX + segmentWidth, barY + barOffset + 3.0f + 3.0f);
                    // Pip k is filled when usedSlots is at least k, and every pip gets an outline.
                    if (usedSlots >= k) {
                        engine.renderer.drawRect(this.tempBounds, DrawUtils.getPaint(240, 0, 255, Paint.Style.FILL));
                    }
                    engine.renderer.drawRect(this.tempBounds, DrawUtils.getPaint(110, 0, 210, Paint.Style.STROKE));
                }
                extraOffset = 8.0f;
            }
        }
        if (this.getLoadFraction() >= 0.0f) {
            // isReady switches both the fill and the outline to a second colour pair.
            final boolean ready = this.isReady();
            this.tempBounds.set(barX - this.barWidth, barY + barOffset + 3.0f + extraOffset, barX - this.barWidth + this.getLoadFraction() * barLength, barY + barOffset + 3.0f + 2.0f + extraOffset);
            engine.renderer.drawRect(this.tempBounds, DrawUtils.getPaint(ready ? MathUtil.color(185, 103, 117, 119) : MathUtil.color(200, 23, 179, 207), Paint.Style.FILL));
            this.tempBounds.set(barX - this.barWidth, barY + barOffset + 3.0f + extraOffset, barX - this.barWidth + barLength, barY + barOffset + 3.0f + 2.0f + extraOffset);
            engine.renderer.drawRect(this.tempBounds, DrawUtils.getPaint(ready ? MathUtil.color(105, 123, 182, 193) : MathUtil.color(120, 45, 211, 241), Paint.Style.STROKE));
            extraOffset += 2.0f;
        }
        // The build bar comes last, offset a further 5 below the load bar position.
        if (this.getBuildFraction() >= 0.0f) {
            this.tempBounds.set(barX - this.barWidth, barY + barOffset + 5.0f + extraOffset, barX - this.barWidth + this.getBuildFraction() * barLength, barY + barOffset + 5.0f + 4.0f + extraOffset);
            engine.renderer.drawRect(this.tempBounds, DrawUtils.getPaint(200, 0, 150, Paint.Style.FILL));
            this.tempBounds.set(barX - this.barWidth, barY + barOffset + 5.0f + extraOffset, barX - this.barWidth + barLength, barOffset + barY + 5.0f + 4.0f + extraOffset);
            engine.renderer.drawRect(this.tempBounds, DrawUtils.getPaint(120, 0, 230, Paint.Style.STROKE));
        }
        if (engine.zoom < 1.0f) {
            engine.renderer.restore();
        }
    }

    public void onAbilityAdded(final Ability ability) {
    }

    public void onAbilityChanged(final Ability ability, final boolean enabled) {
    }

    /**
     * By default, using an ability is handled the same as changing it.
     */
    public void onAbilityUsed(final Ability ability, final boolean enabled, final PointF pointF, final GameObject gameObject) {
        this.onAbilityChanged(ability, enabled);
    }

    /**
     * A null team is rejected, so readState fails if the stream names no team.
     */
    public void setTeam(final Team team) {
        if (team == null) {
            throw new RuntimeException("Could not set team to null");
        }
        this.team = team;
    }

    @Override
    public void writeState(final NetWriter netWriter) throws IOException {
        netWriter.write(this.disabled);
        netWriter.write(this.linkedObject);
        netWriter.write(this.parentObject);
        netWriter.write(this.radius);
        netWriter.write(this.visible);
        netWriter.write(this.removed);
        netWriter.write(this.removedTick);
        netWriter.write(this.team);
        netWriter.write(this.anchorX);
        netWriter.write(this.anchorY);
        netWriter.write(this.velocityX);
        netWriter.write(this.velocityY);
        netWriter.write(this.elevation);
        netWriter.write(this.facing);
        netWriter.write(this.barWidth);
        netWriter.write(this.selectionRadius);
        netWriter.write(this.hpBoost);
        netWriter.write(this.buildProgress);
        netWriter.write(this.spawned);
        netWriter.write(this.flagG);
        netWriter.write(this.health);
        netWriter.write(this.maxHealth);
        netWriter.write(this.moving);
        netWriter.write(this.turretAngles[0]);
        netWriter.write(this.weaponCooldowns[0]);
        netWriter.write(this.transporter);
        // Version byte. The version-gated reads in readState test it, so it must stay in step with
        // the fields written after it.
        netWriter.write((byte)11);
        netWriter.writeInt(this.level);
        netWriter.write(this.scale);
        netWriter.write(this.angleSpeed);
        netWriter.write(this.speedLimit);
        // Only getTurretCount() slots are sent; the count goes first so the reader knows how many
        // follow.
        final int slotCount = this.getTurretCount();
        netWriter.writeInt(slotCount);
        for (int i = 0; i < slotCount; ++i) {
            netWriter.write(this.turretAngles[i]);
            netWriter.write(this.queueY[i]);
            netWriter.write(this.weaponCooldowns[i]);
            netWriter.write(this.weaponCharge[i]);
            netWriter.write(this.queueC[i]);
            netWriter.write(this.queueD[i]);
            netWriter.write(this.queueE[i]);
            netWriter.write(this.weaponTargets[i]);
        }
        netWriter.writeInt(this.lastHitTick);
        netWriter.write(this.shieldHealth);
        netWriter.write(this.shieldFlash);
        netWriter.write(this.armorPoints);
        netWriter.write(this.maxShield);
        netWriter.write(this.flagE);
        netWriter.write(this.flagF);
        netWriter.write(this.flagH);
        netWriter.write(this.ignored);
        netWriter.write(this.energy);
        netWriter.write(this.aiEnabled);
        // A presence flag comes first, so objects without teamStates send one boolean.
        netWriter.write(this.teamStates != null);
        if (this.teamStates != null) {
            netWriter.writeInt(this.teamStates.length);
            for (int j = 0; j < this.teamStates.length; ++j) {
                netWriter.write(this.teamStates[j].seen);
                netWriter.writeInt(this.teamStates[j].size);
            }
        }
        // Subclass state comes after the base fields, and readState reads them in the same order.
        super.writeState(netWriter);
    }

    @Override
    public void readState(final NetReader netReader) throws IOException {
        this.disabled = netReader.stream.readBoolean();
        this.linkedObject = netReader.readObject(NetFlag.warn);
        this.parentObject = netReader.readObject(NetFlag.warn);
        this.radius = netReader.stream.readFloat();
        this.visible = netReader.stream.readBoolean();
        this.removed = netReader.stream.readBoolean();
        this.removedTick = netReader.stream.readLong();
        // setTeam throws if the stream's team is null.
        this.setTeam(netReader.readTeam());
        this.anchorX = netReader.stream.readFloat();
        this.anchorY = netReader.stream.readFloat();
        this.velocityX = netReader.stream.readFloat();
        this.velocityY = netReader.stream.readFloat();
        this.elevation = netReader.stream.readFloat();
        this.facing = netReader.stream.readFloat();
        // bar width and selection radius are sent but not restored
        netReader.stream.readFloat();
        netReader.stream.readFloat();
        // hpBoost is read but not applied to health or maxHealth here.
        this.hpBoost = netReader.stream.readFloat();
        this.buildProgress = netReader.stream.readFloat();
        this.spawned = netReader.stream.readBoolean();
        this.flagG = netReader.stream.readBoolean();
        this.health = netReader.stream.readFloat();
        this.maxHealth = netReader.stream.readFloat();
        this.moving = netReader.stream.readBoolean();
        this.turretAngles[0] = netReader.stream.readFloat();
        this.weaponCooldowns[0] = netReader.stream.readFloat();
        this.transporter = netReader.readObject(NetFlag.warn);
        // A field whose version check fails keeps its current value, so older streams leave the
        // newer fields untouched.
        final byte version = netReader.stream.readByte();
        if (version > 0) {
            this.level = netReader.stream.readInt();
            this.scale = netReader.stream.readFloat();
        }
        if (version >= 2) {
            this.angleSpeed = netReader.stream.readFloat();
            this.speedLimit = netReader.stream.readFloat();
            final int slotCount = netReader.stream.readInt();
            // A bad count fails the read before any slot is written, which keeps the index within
            // the ten-entry arrays.
            if (slotCount < 0 || slotCount > this.turretAngles.length) {
                throw new IOException("Invalid slot count: " + slotCount);
            }
            for (int i = 0; i < slotCount; ++i) {
                this.turretAngles[i] = netReader.stream.readFloat();
                this.queueY[i] = netReader.stream.readFloat();
                this.weaponCooldowns[i] = netReader.stream.readFloat();
                this.weaponCharge[i] = netReader.stream.readFloat();
                this.queueC[i] = netReader.stream.readFloat();
                // Before version 8, queueD, queueE and weaponTargets keep whatever they held
                // before the read.
                if (version >= 8) {
                    this.queueD[i] = netReader.stream.readFloat();
                    this.queueE[i] = netReader.stream.readFloat();
                    this.weaponTargets[i] = netReader.readObject(NetFlag.warn);
                }
            }
        }
        if (version >= 3) {
            this.lastHitTick = netReader.stream.readInt();
        }
        if (version >= 4) {
            this.shieldHealth = netReader.stream.readFloat();
            this.shieldFlash = netReader.stream.readFloat();
            this.armorPoints = netReader.stream.readFloat();
            this.maxShield = netReader.stream.readFloat();
        }
        if (version >= 5) {
            this.flagE = netReader.stream.readBoolean();
            this.flagF = netReader.stream.readBoolean();
        }
        if (version >= 6) {
            this.flagH = netReader.stream.readBoolean();
        }
        if (version >= 7) {
            this.ignored = netReader.stream.readBoolean();
        }
        if (version >= 9) {
            this.energy = netReader.stream.readFloat();
        }
        if (version >= 10) {
            this.aiEnabled = netReader.stream.readBoolean();
        }
        if (version >= 11 && netReader.stream.readBoolean()) {
            final int teamStateCount = netReader.stream.readInt();
            // The limit of ten matches the slot count that updateTeamSlot requires.
            if (teamStateCount < 0 || teamStateCount > 10) {
                throw new IOException("Invalid team state count: " + teamStateCount);
            }
            this.teamStates = new TeamSlot[teamStateCount];
            for (int j = 0; j < this.teamStates.length; ++j) {
                this.teamStates[j] = new TeamSlot();
                this.teamStates[j].seen = netReader.stream.readBoolean();
                this.teamStates[j].size = netReader.stream.readInt();
            }
        }
        // An object that arrives removed leaves activeObjects and joins the removal queue without
        // passing through unregister or onDeath.
        if (this.removed) {
            final GameEngine engine = GameEngine.getInstance();
            GameObject.activeObjects.remove(this);
            engine.removalQueue.add(this);
        }
        super.readState(netReader);
    }

    public void setSaveKey(final String saveKey) {
    }

    public void clearList(final ArrayList list) {
        list.clear();
    }

    /**
     * The default reports nothing in range, whatever the range.
     */
    public boolean isInRange(final GameObject gameObject, final float range) {
        return false;
    }

    @Override
    public boolean isVisibleInGame(final GameEngine gameEngine) {
        // Visible when the object is on screen or selected, is not being carried, and is not
        // fogged for the local team.
        return (gameEngine.viewBounds.contains((int)this.posX, (int)this.posY) || this.selected) && this.transporter == null && this.isClearFor(gameEngine.localTeam);
    }

    /**
     * The base onDeath emits an explosion and returns false, so by default the object is
     * destroyed at once. An override that returns true leaves it unregistered but not destroyed.
     */
    public void die() {
        this.unregister();
        if (!this.onDeath()) {
            this.destroy();
        }
    }

    public int getStateHash() {
        // Example: the default sight range 3000 with maxHealth 250 gives 3000*31 + 250 = 93250.
        // The float values are truncated before they are combined.
        return (int)this.getSightRange() * 31 + (int)this.maxHealth;
    }

    public boolean hasRectBounds() {
        return false;
    }

    public abstract Behavior getBehavior();

    public abstract boolean isMoving();

    public abstract boolean isAttacking();

    public abstract boolean isBusy();

    public boolean isFlying() {
        return false;
    }

    public float getSightRange() {
        return 3000.0f;
    }

    public int getTier() {
        return 0;
    }

    public boolean isCloaked() {
        return false;
    }

    /**
     * True only when the object is fully built and not inside a transporter.
     */
    public final boolean isComplete() {
        return this.transporter == null && this.buildProgress >= 1.0f;
    }

    /**
     * -1 means no bar, so a finished object shows no build bar.
     */
    public float getBuildFraction() {
        if (this.buildProgress < 1.0f) {
            return this.buildProgress;
        }
        return -1.0f;
    }

    public float getHealthFraction() {
        // Full health returns -1, which hides the health bar. Example: 30 of 120 gives 0.25.
        if (this.health < this.maxHealth) {
            return this.health / this.maxHealth;
        }
        return -1.0f;
    }

    public float getLoadFraction() {
        return -1.0f;
    }

    public boolean isReady() {
        return false;
    }

    public int getUsedTransportSlots() {
        return -1;
    }

    public int getTransportCapacity() {
        return -1;
    }

    public Rect getHitBox() {
        return GameObject.emptyRect;
    }

    public Rect getSelectBox() {
        return GameObject.emptyRect;
    }

    public abstract ObjectKind getKind();

    public void onCreated() {
    }

    public int getSortOrder() {
        return 85;
    }

    public float getSpeedMultiplier() {
        return 1.0f;
    }

    /**
     * Checks the tile against the local team's fog only.
     */
    public final boolean canBeSeenByLocal() {
        return this.isClearFor(GameEngine.getInstance().localTeam);
    }

    /**
     * Skips onDeath, so no explosion is shown and no override can keep the object alive.
     */
    public final void destroyImmediately() {
        this.unregister();
        this.destroy();
    }

    /**
     * Team 1 must exist or this throws. The team is assigned directly and then passed through
     * setTeam.
     */
    public final void assignDefaultTeam() {
        this.team = Team.getTeam(1);
        if (this.team == null) {
            throw new RuntimeException("Could not find team with id: 1");
        }
        this.setTeam(this.team);
    }

    /**
     * By default only objects whose isMoving returns true can be selected.
     */
    public boolean isSelectable() {
        return this.isMoving();
    }

    public float getRateMultiplier() {
        return 1.0f;
    }

    public boolean isWorker() {
        return false;
    }

    public int getCarrySize() {
        return 1;
    }

    public String getTypeName() {
        return "-1";
    }

    public String getSaveKey() {
        return "-1";
    }

    /**
     * Counts only the abilities whose isAvailable accepts this object.
     */
    public final int countAbilities() {
        int count = 0;
        final Iterator<Ability> iterator = this.getActions().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isAvailable(this)) {
                ++count;
            }
        }
        return count;
    }

    public boolean isFixed() {
        return false;
    }

    /**
     * Leaves a ghost for the local team when the object was seen before but is now fogged.
     * teamStates must already hold a slot for the local team index.
     */
    public final void updateGhost() {
        final GameEngine engine = GameEngine.getInstance();
        if (engine.localTeam == null) {
            return;
        }
        if (this.team == engine.localTeam) {
            return;
        }
        if (engine.localTeam.index < 0) {
            return;
        }
        final TeamSlot teamSlot = this.teamStates[engine.localTeam.index];
        // A finished ghost is dropped so a new one can be made on this call.
        if (teamSlot.ghost != null && teamSlot.ghost.finished) {
            teamSlot.ghost = null;
        }
        if (teamSlot.ghost != null) {
            return;
        }
        if (!teamSlot.seen) {
            return;
        }
        if (this.isClearFor(engine.localTeam)) {
            return;
        }
        final Ghost ghost = new Ghost();
        teamSlot.ghost = ghost;
        ghost.kind = this.getKind();
        ghost.posX = this.posX;
        ghost.posY = this.posY;
        ghost.shown = false;
        ghost.team = this.team;
        // The ghost takes the size recorded when the team last saw the object, not the current
        // size.
        ghost.size = teamSlot.size;
        ghost.viewer = engine.localTeam;
        ghost.source = this;
    }

    public int getTurretCount() {
        return 1;
    }

    /**
     * Adds 90 degrees to facing for drawing; flipped is ignored.
     */
    public float getDrawAngle(final boolean flipped) {
        return this.facing + 90.0f;
    }

    /**
     * The default camera offset is half a tile, so the +1.0 terms in worldToScreen and
     * worldRectToScreen start from the tile centre.
     */
    public float getCameraX() {
        return GameEngine.getInstance().map.halfTileWidth;
    }

    public float getCameraY() {
        return GameEngine.getInstance().map.halfTileHeight;
    }

    /**
     * Used in drawSelf to scale the hit box outline.
     */
    public float getDepth() {
        final GameEngine engine = GameEngine.getInstance();
        return (float)(engine.map.halfTileWidth + 2) + engine.selectionMargin;
    }

    /**
     * Treats the sheet as a row of frames. Example: frameWidth 32 and index 2 give the Rect 64..96
     * by frameHeight. The result shares rectCache with getSpriteBounds.
     */
    public final Rect getSlotRect(int index) {
        index *= this.frameWidth;
        this.rectCache.set(index, 0, index + this.frameWidth, this.frameHeight);
        return this.rectCache;
    }

    public float getTurnRate() {
        return 0.2f;
    }

    @Override
    public boolean isAliveAt(final float nearHeight) {
        return true;
    }

    public ArrayList getActions() {
        return GameObject.noActions;
    }

    /**
     * Returns the first ability whose id equals the given one, or null if none does.
     */
    public final Ability findAbility(final String id) {
        for (final Ability ability : (ArrayList<Ability>) this.getActions()) {
            if (ability.getId().equals(id)) {
                return ability;
            }
        }
        return null;
    }

    public void onAbilityRemoved(final Ability ability, final boolean enabled) {
    }

    /**
     * Reallocates ten fresh slots when there are none or the count is not ten, which discards any
     * slots read with a different count. team.index must lie between 0 and 9.
     */
    public final void updateTeamSlot(final Team team) {
        if (this.teamStates == null || this.teamStates.length != 10) {
            this.teamStates = new TeamSlot[10];
            for (int i = 0; i < this.teamStates.length; ++i) {
                this.teamStates[i] = new TeamSlot();
            }
        }
        final TeamSlot teamSlot = this.teamStates[team.index];
        // For a removed object, seen clears only once the team can see the spot again and so
        // learns it is gone. For a live object in view, seen is set and the size is stored.
        if (this.removed) {
            if (teamSlot.seen && this.isClearFor(team)) {
                teamSlot.seen = false;
            }
        }
        else if (this.isClearFor(team)) {
            teamSlot.seen = true;
            teamSlot.size = this.getSize();
        }
    }

    public Sprite getSprite() {
        return null;
    }

    public float getScale() {
        return 1.0f;
    }

    /**
     * Returns the shared bounds field, which getWorldBounds also overwrites. Example: halfWidth 8
     * with scale 2 gives a box 32 wide.
     */
    public final RectF getScaledBounds() {
        final GameEngine engine = GameEngine.getInstance();
        final float scale = this.getScale();
        this.bounds.set(this.posX - this.halfWidth * scale - engine.viewX, this.posY - this.halfHeight * scale - engine.viewY, this.posX + this.halfWidth * scale - engine.viewX, this.posY + this.halfHeight * scale - engine.viewY);
        return this.bounds;
    }

    public RectF getWorldBounds() {
        final GameEngine engine = GameEngine.getInstance();
        this.bounds.set(this.posX - this.halfWidth - engine.viewX, this.posY - this.halfHeight - engine.viewY, this.posX + this.halfWidth - engine.viewX, this.posY + this.halfHeight - engine.viewY);
        return this.bounds;
    }

    public final boolean isOnGround() {
        // An object in the map above altitude 2 does not count as on the ground.
        return this.isInMapBounds() && !(this.altitude > 2.0f);
    }

    public final boolean isInMapBounds() {
        return DrawUtils.isInMap(this.posX, this.posY);
    }

    public final boolean isOverWater() {
        return DrawUtils.isWater(this.posX, this.posY);
    }

    public boolean isHidden() {
        return false;
    }

    public float getArmor() {
        return 0;
    }

    @Override
    public void postUpdate(final float delta) {
    }

    public boolean isUpdatable() {
        return true;
    }

    @Override
    public void drawSelf(final float delta) {
        boolean flashing = false;
        if (this.flashTimer != 0.0f) {
            // The timer counts down by delta, and the object flashes while the remainder mod 15 is
            // below 7. Example: 20 leaves remainder 5, so it flashes; 10 leaves 10, so it does
            // not.
            this.flashTimer = MathUtil.reduceToZero(this.flashTimer, delta);
            if (this.flashTimer % 15.0f < 7.0f) {
                flashing = true;
            }
        }
        if (this.selected || flashing) {
            final GameEngine engine = GameEngine.getInstance();
            final float screenX = this.posX - engine.viewX;
            final float screenY = this.posY - engine.viewY - this.altitude;
            Paint paint;
            // Outline colour shows the relation to the local team: green for own, red for enemy,
            // yellow otherwise. A flash overrides the colour to white.
            if (engine.localTeam == this.team) {
                paint = GameObject.greenStrokePaint;
            }
            else if (engine.localTeam.isEnemy(this.team)) {
                paint = GameObject.redStrokePaint;
            }
            else {
                paint = GameObject.yellowStrokePaint;
            }
            if (flashing) {
                paint = GameObject.whiteStrokePaint;
            }
            if (this.hasRectBounds()) {
                if (paint == GameObject.greenStrokePaint) {
                    paint = GameObject.greenStrokeSoftPaint;
                }
                // The hit box is given in tiles. It is scaled to pixels, shifted by the camera
                // offset, scaled by getDepth and moved to the screen position. Each edge line then
                // runs 11 pixels past the corners.
                final Rect hitBox = this.getHitBox();
                if (hitBox != null) {
                    this.tempBounds.set(hitBox);
                    this.tempBounds.top *= (float) engine.map.tileHeight;
                    this.tempBounds.bottom *= (float) engine.map.tileHeight;
                    this.tempBounds.left *= (float) engine.map.tileWidth;
                    this.tempBounds.right *= (float) engine.map.tileWidth;
                    final float depth = this.getDepth();
                    this.tempBounds.offset(-(this.getCameraX() - engine.map.halfTileWidth), -(this.getCameraY() - engine.map.halfTileHeight));
                    MathUtil.scaleRect(this.tempBounds, depth);
                    this.tempBounds.offset(screenX, screenY);
                    engine.renderer.drawLine(this.tempBounds.left - 11.0f, this.tempBounds.top, this.tempBounds.right + 11.0f, this.tempBounds.top, paint);
                    engine.renderer.drawLine(this.tempBounds.left - 11.0f, this.tempBounds.bottom, this.tempBounds.right + 11.0f, this.tempBounds.bottom, paint);
                    engine.renderer.drawLine(this.tempBounds.left, this.tempBounds.top - 11.0f, this.tempBounds.left, this.tempBounds.bottom + 11.0f, paint);
                    engine.renderer.drawLine(this.tempBounds.right, this.tempBounds.top - 11.0f, this.tempBounds.right, this.tempBounds.bottom + 11.0f, paint);
                }
            }
            else {
                // Objects without rectangular bounds get a circle of selectionRadius plus the
                // engine margin.
                engine.renderer.drawCircle(screenX, screenY, this.selectionRadius + engine.selectionMargin, paint);
            }
        }
    }

    /**
     * Returning false tells die to destroy the object right after the explosion.
     */
    public boolean onDeath() {
        GameEngine.getInstance().effects.explodeAt(this.posX, this.posY, this.altitude);
        return false;
    }

    public boolean canTarget(final GameObject gameObject) {
        return false;
    }

    public boolean canRepair(final GameObject gameObject) {
        return false;
    }

    public int getPriority(final GameObject gameObject) {
        return 0;
    }

    public float getCost() {
        return 0.0f;
    }

    public String getDisplayName(final ObjectKind objectKind) {
        return "-1";
    }

    /**
     * Returns false when there is no sprite, and true without drawing when the object is removed.
     */
    @Override
    public final boolean drawSprite() {
        final Sprite sprite = this.getSprite();
        if (sprite == null) {
            return false;
        }
        if (this.removed) {
            return true;
        }
        final GameEngine engine = GameEngine.getInstance();
        // The sprite is drawn on the unzoomed canvas at zoom-scaled positions that were truncated
        // to whole pixels first. save and applyZoom then restore the zoomed state for later
        // drawing.
        engine.renderer.restore();
        final float screenX = (int)(this.posX - engine.viewX);
        final float screenY = (int)(this.posY - engine.viewY);
        final float zoomedX = engine.zoom * screenX;
        final float zoomedY = screenY * engine.zoom;
        Paint paint;
        // Selected objects use the brightened highlight paint.
        if (this.selected) {
            paint = GameObject.highlightPaint;
        }
        else {
            paint = GameObject.shadowPaint;
        }
        engine.renderer.drawImage(sprite, zoomedX, zoomedY, paint);
        engine.renderer.save();
        engine.applyZoom();
        return true;
    }

    /**
     * Linear extrapolation: position plus velocity times time, written into the shared
     * scratchPoint2.
     */
    PointF getPointAlongVelocity(final float time) {
        GameObject.scratchPoint2.set(this.posX + this.velocityX * time, this.posY + this.velocityY * time);
        return GameObject.scratchPoint2;
    }

    static {
        // Static lists and maps are created before any GameObject is built, since the constructor
        // adds to them.
        GameObject.spawnedObjects = new EntityList();
        GameObject.activeObjects = new EntityList();
        GameObject.typeToPrototype = new HashMap();
        GameObject.typeToDefault = new HashMap();
        (GameObject.shadowPaint = new Paint()).setAntiAlias(true);
        GameObject.shadowPaint.setARGB(255, 155, 155, 155);
        (GameObject.highlightPaint = new Paint()).setAntiAlias(true);
        // A LightingColorFilter multiplies each channel by the first colour and adds the second.
        // White as the multiplier keeps the colours, and adding 100 per channel brightens selected
        // sprites.
        GameObject.highlightFilter = new LightingColorFilter(Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
        GameObject.highlightPaint.setARGB(255, 255, 255, 255);
        GameObject.highlightPaint.setColorFilter(GameObject.highlightFilter);
        greenStrokePaint = new Paint();
        greenStrokeSoftPaint = new Paint();
        redStrokePaint = new Paint();
        whiteStrokePaint = new Paint();
        yellowStrokePaint = new Paint();
        greenFaintPaint = new Paint();
        redFaintPaint = new Paint();
        yellowFaintPaint = new Paint();
        greyFaintPaint = new Paint();
        greyStrokePaint = new Paint();
        redFaintPaint2 = new Paint();
        // Strong outline paints use alpha 180 and width 2; the faint ones use alpha 70 to 90 and
        // width 1.
        GameObject.greenStrokePaint.setARGB(180, 0, 255, 0);
        GameObject.greenStrokePaint.setStyle(Paint.Style.STROKE);
        GameObject.greenStrokePaint.setStrokeWidth(2.0f);
        GameObject.greenStrokeSoftPaint.setARGB(130, 0, 255, 0);
        GameObject.greenStrokeSoftPaint.setStyle(Paint.Style.STROKE);
        GameObject.greenStrokeSoftPaint.setStrokeWidth(2.0f);
        GameObject.greenFaintPaint.setARGB(70, 0, 255, 0);
        GameObject.greenFaintPaint.setStyle(Paint.Style.STROKE);
        GameObject.greenFaintPaint.setStrokeWidth(1.0f);
        GameObject.redStrokePaint.setARGB(180, 255, 0, 0);
        GameObject.redStrokePaint.setStyle(Paint.Style.STROKE);
        GameObject.redStrokePaint.setStrokeWidth(2.0f);
        GameObject.redFaintPaint.setARGB(70, 255, 0, 0);
        GameObject.redFaintPaint.setStyle(Paint.Style.STROKE);
        GameObject.redFaintPaint.setStrokeWidth(1.0f);
        GameObject.yellowStrokePaint.setARGB(180, 255, 255, 0);
        GameObject.yellowStrokePaint.setStyle(Paint.Style.STROKE);
        GameObject.yellowStrokePaint.setStrokeWidth(2.0f);
        GameObject.yellowFaintPaint.setARGB(70, 255, 255, 0);
        GameObject.yellowFaintPaint.setStyle(Paint.Style.STROKE);
        GameObject.yellowFaintPaint.setStrokeWidth(1.0f);
        GameObject.whiteStrokePaint.setARGB(180, 255, 255, 255);
        GameObject.whiteStrokePaint.setStyle(Paint.Style.STROKE);
        GameObject.whiteStrokePaint.setStrokeWidth(2.0f);
        GameObject.greyFaintPaint.setARGB(90, 235, 235, 235);
        GameObject.greyFaintPaint.setStyle(Paint.Style.STROKE);
        GameObject.greyFaintPaint.setStrokeWidth(1.0f);
        GameObject.greyStrokePaint.setARGB(100, 235, 235, 235);
        GameObject.greyStrokePaint.setStyle(Paint.Style.STROKE);
        GameObject.greyStrokePaint.setStrokeWidth(2.0f);
        GameObject.redFaintPaint2.setARGB(90, 235, 0, 0);
        GameObject.redFaintPaint2.setStyle(Paint.Style.STROKE);
        GameObject.redFaintPaint2.setStrokeWidth(1.0f);
        GameObject.defaultPaint = new Paint();
        GameObject.orderPaint = new Paint();
        GameObject.tempPaint = new Paint();
        // Created once and shared, so every default hit and select box is the same empty Rect.
        GameObject.emptyRect = new Rect();
        GameObject.noActions = new ArrayList();
        GameObject.scratchPoint = new PointF();
        GameObject.scratchPoint2 = new PointF();
    }
}
