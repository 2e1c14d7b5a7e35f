package com.prideto.rts.entity;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.game.Wreck;
import com.prideto.rts.game.units.ExplosionSize;
import com.prideto.rts.game.units.TargetMode;
import com.prideto.rts.game.units.TransportHost;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.graphics.Sprite;
import com.prideto.rts.gameFramework.network.NetFlag;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A unit the player can order: it keeps an order queue, moves by its family's figures, aims and
 * fires its weapons, and draws its shadow, body and turrets.
 */
public abstract strictfp class Unit extends GameObject {
    public static boolean drawDebug;
    static final PointF muzzlePoint = new PointF();
    static final PointF aimPoint = new PointF();
    static final PointF velocityPoint = new PointF();
    static final Rect frameRect = new Rect();

    public final ArrayList<Order> orders = new ArrayList<>();
    public float currentSpeed;
    public int moveTicks;
    public boolean movable = true;
    public int drawLayer = 2;
    public boolean layerChanged;
    public boolean onScreen;
    public GameImage bodyImage;
    public Sprite currentShadow;
    public TargetMode targetMode = TargetMode.inRange;
    float turnSpeed;

    protected Unit(final boolean prototype) {
        super(prototype);
        this.visible = true;
    }

    @Override
    public void update(final float delta) {
        super.update(delta);
        if (this.transporter != null) {
            this.posX = this.transporter.posX;
            this.posY = this.transporter.posY;
        }
        if (!this.removed) {
            this.updateMovement(delta);
            this.updateCombat(delta);
        }
    }

    /**
     * Keeps the nearest enemy the unit may attack as its target, turns each weapon toward it and
     * fires a weapon once it is aimed, cooled down, charged and within the weapon's reach. A
     * weapon waits its fire delay on a new target. Without a target, weapons turn back to rest.
     */
    void updateCombat(final float delta) {
        final Unit previous = this.getAttackTarget();
        if (!this.isComplete() || this.getAttackRange() <= 0.0f) {
            this.weaponTargets[0] = null;
            return;
        }
        if (previous != null && !this.canTarget(previous)) {
            this.weaponTargets[0] = null;
        }
        if (this.weaponTargets[0] == null && this.shouldAutoAttack()) {
            this.weaponTargets[0] = this.findTarget();
        }
        final Unit target = this.getAttackTarget();
        for (int i = 0; i < this.getTurretCount(); ++i) {
            this.weaponCooldowns[i] = MathUtil.reduceToZero(this.weaponCooldowns[i], delta);
            if (target != previous && target != null) {
                this.weaponCooldowns[i] = Math.max(this.weaponCooldowns[i], this.getFireDelay(i));
            }
            final PointF pivot = this.getTurretPosition(i);
            final float desired = target != null ? MathUtil.angleTo(pivot.x, pivot.y, target.posX, target.posY) : this.getTurretRestAngle(i);
            if (this.hasFixedTurret()) {
                if (!this.moving) {
                    this.updateFacing(MathUtil.angleStep(this.facing, desired, this.getIdleTurnSpeed() * delta));
                }
                this.turretAngles[i] = this.facing;
            }
            else {
                this.turnTurret(i, desired, target != null, delta);
            }
            if (target == null || Math.abs(MathUtil.angleStep(this.turretAngles[i], desired, 180.0f)) > 10.0f) {
                continue;
            }
            final float distance = MathUtil.distance(this.posX, this.posY, target.posX, target.posY);
            final boolean charged = this.weaponCharge[i] >= this.getChargeTime(i);
            if (this.weaponCooldowns[i] == 0.0f && charged && distance <= Math.min(this.getAttackRange(), this.getFireDistance(i)) && this.canFire(i)) {
                for (int shot = 0; shot < this.getBurstCount(i) && !this.removed; ++shot) {
                    this.fireWeapon(target, i);
                }
                this.weaponCooldowns[i] = this.getReloadTime(i);
                this.weaponCharge[i] = 0.0f;
            }
        }
    }

    /**
     * The enemy the unit's weapons aim at, kept in its first target slot.
     */
    public Unit getAttackTarget() {
        return (Unit) this.weaponTargets[0];
    }

    /**
     * Turns a weapon toward the angle by the share of what is left that its turn speed gives.
     */
    public void turnTurret(final int weapon, final float desired, final boolean aiming, final float delta) {
        final float turn = MathUtil.angleStep(this.turretAngles[weapon], desired, 180.0f);
        this.turretAngles[weapon] += turn * Math.min(1.0f, this.getTurretTurnSpeed(weapon) * delta);
    }

    /**
     * How far the unit looks for targets: its sight when it may pick targets out of range.
     */
    float getTargetRange() {
        return this.targetMode == TargetMode.outOfRange ? this.getSightRange() : this.getAttackRange();
    }

    /**
     * Whether the unit may pick the object as a target: a live enemy unit within its target
     * range that it can attack, by air weapons when the other flies and ground weapons when not.
     */
    @Override
    public boolean canTarget(final GameObject object) {
        if (!(object instanceof Unit)) {
            return false;
        }
        final Unit other = (Unit) object;
        if (other.removed || !other.visible || other.transporter != null || !this.team.isEnemy(other.team) || !this.canAttack(other) || !this.isAttackAllowed()) {
            return false;
        }
        if (other.isFlying() || other.isAirTarget() ? !this.canTargetAir() : !this.canTargetLand()) {
            return false;
        }
        return MathUtil.distance(this.posX, this.posY, other.posX, other.posY) <= this.getTargetRange();
    }

    /**
     * The nearest enemy the unit may target, priority targets first.
     */
    Unit findTarget() {
        final float range = this.getTargetRange();
        Unit best = null;
        float bestDistance = Float.MAX_VALUE;
        for (final Unit other : GameEngine.getInstance().unitGrid.units) {
            if (!this.canTarget(other)) {
                continue;
            }
            float distance = MathUtil.distance(this.posX, this.posY, other.posX, other.posY);
            if (other.isPriorityTarget()) {
                distance -= range;
            }
            if (distance < bestDistance) {
                best = other;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Takes the unit toward the target of its first order by its family's figures: it speeds up
     * by its acceleration against its drag to the lower of its move and top speeds, brakes by its
     * brake rate to arrive if it can hover, and turns toward its heading by its turn rate. Ground
     * it cannot stand on stops it, and the order is dropped on arrival, in the step that reaches
     * the end.
     */
    void updateMovement(final float delta) {
        final GameEngine engine = GameEngine.getInstance();
        final Order order = this.getOrder(0);
        this.prevX = this.posX;
        if (order == null || (order.type != OrderType.move && order.type != OrderType.loadInto) || !this.isMobile() || !this.movable || this.transporter != null || !this.isMoveAllowed()) {
            this.stop();
            return;
        }
        final float targetX = order.getTargetX();
        final float targetY = order.getTargetY();
        final float distance = MathUtil.distance(this.posX, this.posY, targetX, targetY);
        final float reach = order.type == OrderType.loadInto ? order.target.halfWidth + this.halfWidth + 4.0f : 1.0f;
        if (distance <= reach) {
            this.arrive(order);
            return;
        }
        final float heading = MathUtil.angleTo(this.posX, this.posY, targetX, targetY);
        if (this.isRotating()) {
            this.turnSpeed = MathUtil.approach(this.turnSpeed, this.getTurnRate(), this.getRotationAcceleration() * delta);
            this.updateFacing(MathUtil.angleStep(this.facing, heading, this.turnSpeed * delta));
        }
        final float topSpeed = Math.min(this.getMoveSpeed(), this.getMaxSpeed()) * this.getSpeedMultiplier();
        final float brakeRate = Math.max(this.getBrakeRate(), 0.01f);
        if (this.canHover() && this.currentSpeed * this.currentSpeed / (2.0f * brakeRate) >= distance - reach) {
            this.currentSpeed = MathUtil.approach(this.currentSpeed, brakeRate, brakeRate * delta);
        }
        else {
            this.currentSpeed += this.getAcceleration() * delta;
            this.currentSpeed -= this.currentSpeed * this.getDrag() * delta;
            this.currentSpeed = Math.min(this.currentSpeed, topSpeed);
        }
        final float step = Math.min(this.currentSpeed * delta, distance - reach);
        final float nextX = this.posX + MathUtil.cos(heading) * step;
        final float nextY = this.posY + MathUtil.sin(heading) * step;
        if (!this.ignoresTerrain() && !engine.map.isPassable(this, nextX, nextY)) {
            this.orders.remove(0);
            this.stop();
            return;
        }
        this.velocityX = nextX - this.posX;
        this.velocityY = nextY - this.posY;
        this.posX = nextX;
        this.posY = nextY;
        this.moving = true;
        if (step == distance - reach) {
            this.arrive(order);
        }
    }

    void stop() {
        this.moving = false;
        this.currentSpeed = 0.0f;
        this.turnSpeed = 0.0f;
        this.velocityX = 0.0f;
        this.velocityY = 0.0f;
    }

    /**
     * At the end of a move the order is done; a unit sent into a transport boards it if the
     * transport takes it.
     */
    void arrive(final Order order) {
        this.orders.remove(order);
        this.stop();
        if (order.type == OrderType.loadInto && order.target instanceof TransportHost && !order.target.removed) {
            ((TransportHost) order.target).loadUnit(this);
        }
    }

    /**
     * The order queue, first order first: each order's type, point and target, and its group by
     * the id of the group's first unit (-1 for none).
     */
    @Override
    public void writeState(final NetWriter writer) throws IOException {
        writer.writeInt(this.orders.size());
        for (final Order order : this.orders) {
            writer.writeInt(order.type.ordinal());
            writer.write(order.targetX);
            writer.write(order.targetY);
            writer.write(order.target);
            writer.writeInt(order.group == null ? -1 : order.group.units.get(0).id);
        }
        super.writeState(writer);
    }

    /**
     * Orders of one saved group join one group again.
     */
    @Override
    public void readState(final NetReader reader) throws IOException {
        this.orders.clear();
        final int count = reader.stream.readInt();
        for (int i = 0; i < count; ++i) {
            final Order order = new Order(OrderType.values()[reader.stream.readInt()], reader.stream.readFloat(), reader.stream.readFloat(), reader.readObject(NetFlag.warn));
            order.group = reader.readGroup();
            if (order.group != null) {
                order.group.units.add(this);
            }
            this.orders.add(order);
        }
        super.readState(reader);
    }

    @Override
    public boolean isAbstractState() {
        return false;
    }

    @Override
    public boolean isUsable() {
        return !this.removed && this.transporter == null;
    }

    @Override
    public Behavior getBehavior() {
        return Behavior.GROUND;
    }

    @Override
    public boolean isMoving() {
        return this.moving;
    }

    @Override
    public boolean isAttacking() {
        return this.getAttackTarget() != null;
    }

    @Override
    public boolean isBusy() {
        return this.moving || this.getAttackTarget() != null || !this.orders.isEmpty();
    }

    public int getOrderCount() {
        return this.orders.size();
    }

    public Order getOrder(final int index) {
        return index < this.orders.size() ? this.orders.get(index) : null;
    }

    /**
     * Replaces the order queue with a move to the point.
     */
    public void moveTo(final float x, final float y) {
        this.giveOrder(new Order(OrderType.move, x, y, null));
    }

    public void giveOrder(final Order order) {
        this.orders.clear();
        this.orders.add(order);
    }

    public void clearOrders() {
        this.orders.clear();
    }

    /**
     * The unit's stop: its group stops with it where its kind says so, then its own orders go.
     */
    public void stopMoving() {
        this.cancelGroupOrders();
        this.clearOrders();
    }

    public void cancelGroupOrders() {
    }

    public void cancelAction(final Ability ability, final boolean flag) {
    }

    /**
     * Draws a mark at each queued order's target.
     */
    public void drawDebugInfo() {
        final GameEngine engine = GameEngine.getInstance();
        for (final Order order : this.orders) {
            engine.renderer.drawCircle(order.getTargetX() - engine.viewX, order.getTargetY() - engine.viewY, 3.0f, GameObject.yellowStrokePaint);
        }
    }

    public void updateFacing(final float turn) {
        this.facing += turn;
        if (this.facing > 180.0f) {
            this.facing -= 360.0f;
        }
        if (this.facing < -180.0f) {
            this.facing += 360.0f;
        }
    }

    // Movement figures. Each family states its own; these defaults leave a figure unlimited or
    // plain.

    public float getMoveSpeed() {
        return Float.MAX_VALUE;
    }

    public float getMaxSpeed() {
        return Float.MAX_VALUE;
    }

    public float getAcceleration() {
        return 0.2f;
    }

    public float getBrakeRate() {
        return 0.2f;
    }

    public float getDrag() {
        return 0.0f;
    }

    public float getRotationAcceleration() {
        return Float.MAX_VALUE;
    }

    public boolean canCrossWater() {
        return false;
    }

    public boolean canCrossLand() {
        return true;
    }

    public boolean isMobile() {
        return true;
    }

    public boolean isGroundUnit() {
        return !this.isFlying();
    }

    public float getSizeX() {
        return 1.0f;
    }

    public float getSizeY() {
        return 1.0f;
    }

    public boolean isAirborne() {
        return false;
    }

    /**
     * Whether anti-air weapons may aim at the unit even below flying height.
     */
    public boolean isAirTarget() {
        return false;
    }

    /**
     * Whether the unit turns to face where it goes.
     */
    public boolean isRotating() {
        return true;
    }

    /**
     * Whether the unit can slow down to hold still; one that cannot arrives at full speed.
     */
    public boolean canHover() {
        return true;
    }

    /**
     * Whether the unit flies over buildings as well as land and water.
     */
    public boolean ignoresTerrain() {
        return false;
    }

    public boolean isUnderwater() {
        return false;
    }

    public boolean isBuilding() {
        return false;
    }

    public boolean isTransport() {
        return this.getTransportCapacity() > 0;
    }

    /**
     * Whether a tap on the unit sends the selection aboard: whether it carries others.
     */
    public boolean canLoadUnits() {
        return this.isTransport();
    }

    public String getTransportActionText() {
        return null;
    }

    public boolean isOnWaterSurface() {
        return this.isOverWater() && !this.isAirborne();
    }

    /**
     * Whether this unit, standing at (x, y), would overlap the other unit where it stands.
     */
    public boolean overlaps(final Unit other, final float x, final float y) {
        final float reach = 4.0f * (this.getSizeX() + this.getSizeY() + other.getSizeX() + other.getSizeY());
        return MathUtil.distanceSquared(this.posX, this.posY, x, y) < reach * reach;
    }

    /**
     * The distance the unit moves in time t at its present velocity.
     */
    public PointF getVelocity(final float t) {
        Unit.velocityPoint.set(this.velocityX * t, this.velocityY * t);
        return Unit.velocityPoint;
    }

    // Weapons.

    public abstract void fireWeapon(Unit target, int weapon);

    public abstract float getAttackRange();

    public float getReloadTime(final int weapon) {
        return 30.0f;
    }

    /**
     * How far a weapon reaches, within the unit's attack range.
     */
    public float getFireDistance(final int weapon) {
        return Float.MAX_VALUE;
    }

    /**
     * Ticks a weapon waits before its first shot at a new target.
     */
    public float getFireDelay(final int weapon) {
        return 0.0f;
    }

    /**
     * The share of the angle left to its target that a weapon turns each tick.
     */
    public float getTurretTurnSpeed(final int weapon) {
        return 0.3f;
    }

    public boolean canAttack(final Unit unit) {
        return true;
    }

    public boolean canTargetAir() {
        return true;
    }

    public boolean canTargetLand() {
        return true;
    }

    public boolean shouldAutoAttack() {
        return true;
    }

    public boolean isAttackAllowed() {
        return true;
    }

    public boolean isMoveAllowed() {
        return true;
    }

    public boolean isPriorityTarget() {
        return false;
    }

    public boolean canFire(final int weapon) {
        return true;
    }

    /**
     * Shots fired each time the weapon goes off.
     */
    public int getBurstCount(final int weapon) {
        return 1;
    }

    /**
     * Ticks a weapon charges before it can fire; 0 for none.
     */
    public float getChargeTime(final int weapon) {
        return 0.0f;
    }

    /**
     * The angle a weapon turns back to when it has no target.
     */
    public float getTurretRestAngle(final int weapon) {
        return this.facing;
    }

    /**
     * A fixed weapon points where the unit faces, so the whole unit turns to aim.
     */
    public boolean hasFixedTurret() {
        return false;
    }

    public float getIdleTurnSpeed() {
        return 1.0f;
    }

    public boolean isTurretHidden(final int weapon) {
        return false;
    }

    public float getTurretHeight(final int weapon) {
        return 0.0f;
    }

    public boolean isExposed() {
        return !this.isCloaked();
    }

    /**
     * The point a turret turns about.
     */
    public PointF getTurretPosition(final int weapon) {
        Unit.muzzlePoint.set(this.posX, this.posY);
        return Unit.muzzlePoint;
    }

    /**
     * Where a shot leaves a weapon, measured from the turret position along the weapon's angle.
     */
    public PointF getProjectileLaunchOffset(final int weapon) {
        Unit.aimPoint.set(MathUtil.cos(this.turretAngles[weapon]) * this.halfWidth, MathUtil.sin(this.turretAngles[weapon]) * this.halfWidth);
        return Unit.aimPoint;
    }

    public PointF getTurretMuzzlePosition(final int weapon) {
        final PointF offset = this.getProjectileLaunchOffset(weapon);
        final float dx = offset.x;
        final float dy = offset.y;
        final PointF point = this.getTurretPosition(weapon);
        point.offset(dx, dy);
        return point;
    }

    /**
     * The point weapon i aims at: its target's position, or straight ahead of it.
     */
    public PointF getAimPoint(final int weapon) {
        final GameObject target = this.getAttackTarget();
        if (target != null) {
            Unit.aimPoint.set(target.posX, target.posY);
        }
        else {
            Unit.aimPoint.set(this.posX + MathUtil.cos(this.turretAngles[weapon]) * this.getAttackRange(), this.posY + MathUtil.sin(this.turretAngles[weapon]) * this.getAttackRange());
        }
        return Unit.aimPoint;
    }

    /**
     * What a wreck leaves on the ground when it is cleared away.
     */
    public void spawnRemains() {
        Wreck.spawn(this);
    }

    public void explode(final ExplosionSize size) {
        final GameEngine engine = GameEngine.getInstance();
        for (int i = 0; i <= size.ordinal(); ++i) {
            engine.effects.explodeAt(this.posX + MathUtil.randomRange(-i * 4.0f, i * 4.0f), this.posY + MathUtil.randomRange(-i * 4.0f, i * 4.0f), this.altitude);
        }
    }

    /**
     * Asks for the action buttons to be built again, as after an upgrade.
     */
    public void refreshActions() {
        GameEngine.getInstance().input.actionsChanged = true;
    }

    // Drawing.

    /**
     * Sets the frame size from the sprite; a null sprite leaves it as it is.
     */
    public void setSprite(final Sprite sprite) {
        if (sprite != null) {
            this.setFrameWidth(sprite.width);
            this.setFrameHeight(sprite.height);
        }
    }

    public GameImage getBodyImage() {
        return this.bodyImage;
    }

    public Sprite getShadowSprite() {
        return this.currentShadow;
    }

    public GameImage getTurretSprite(final int weapon) {
        return null;
    }

    public Paint getTeamPaint() {
        return this.selected ? GameObject.highlightPaint : GameObject.shadowPaint;
    }

    public Paint getShadowPaint() {
        return null;
    }

    public boolean shouldDrawShadow() {
        return this.altitude >= -1.0f;
    }

    /**
     * Shadows fall down and to the right, further the higher the unit flies.
     */
    public float getShadowOffsetX() {
        return 2.0f + this.altitude * 0.5f;
    }

    public float getShadowOffsetY() {
        return 2.0f + this.altitude * 0.5f;
    }

    /**
     * Draws the shadow, the body raised by the altitude and the turrets. Returns false when there
     * is no body image to draw.
     */
    public boolean draw(final float delta) {
        final GameEngine engine = GameEngine.getInstance();
        final float screenX = this.posX - engine.viewX;
        final float screenY = this.posY - engine.viewY;
        final float angle = this.getDrawAngle(false);
        final Sprite shadow = this.getShadowSprite();
        if (shadow != null && this.shouldDrawShadow()) {
            engine.renderer.drawRotated(shadow, screenX + this.getShadowOffsetX(), screenY + this.getShadowOffsetY(), angle, this.getShadowPaint());
        }
        final GameImage body = this.getBodyImage();
        if (body == null) {
            return false;
        }
        final Rect frame = this.getSpriteBounds(false);
        Unit.frameRect.set(frame.left, frame.top, Math.min(frame.right, body.width), Math.min(frame.bottom, body.height));
        if (Unit.frameRect.isEmpty()) {
            Unit.frameRect.set(0, 0, body.width, body.height);
        }
        final float scale = this.getScale();
        engine.renderer.save();
        engine.renderer.scale(scale, scale, screenX, screenY - this.altitude);
        engine.renderer.drawSprite(body, Unit.frameRect, screenX, screenY - this.altitude, angle, this.getTeamPaint());
        engine.renderer.restore();
        for (int i = 0; i < this.getTurretCount(); ++i) {
            final GameImage turret = this.getTurretSprite(i);
            if (turret != null && !this.isTurretHidden(i)) {
                final PointF pivot = this.getTurretPosition(i);
                engine.renderer.drawRotated(turret, pivot.x - engine.viewX, pivot.y - engine.viewY - this.altitude - this.getTurretHeight(i), this.turretAngles[i] + 90.0f, this.getTeamPaint());
            }
        }
        return true;
    }

    public void drawOverlay(final float delta) {
    }
}
