/*
 * Flying transport that carries units in an internal list and lets them off one by one once it has
 * landed. loadUnit admits a unit only if canLoad passes, links it to this ship and takes it out of
 * the engine's unit grid. UNLOAD_ACTION sets the unloading flag and a countdown. Each update then
 * counts down while the ship is landed over ground and places the most recently loaded unit behind
 * the ship. writeState and readState carry the timer, flag and cargo over the network. Death and
 * destroy both run unloadAll, which detaches and kills every passenger still aboard.
 */
package com.prideto.rts.vehicles.air;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.game.Bullet;
import com.prideto.rts.game.Team;
import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.game.units.TransportHost;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.unit.vehicle.Hovercraft;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.audio.SoundPlayer;
import com.prideto.rts.gameFramework.graphics.Sprite;
import com.prideto.rts.gameFramework.network.NetFlag;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;
import com.prideto.rts.gameFramework.utility.DrawUtils;
import com.prideto.rts.gameFramework.utility.UnitHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Air transport that carries up to four units of cargo size and drops them one at a time, every 30
 * timer units, while landed on dry ground.
 */
public final class Dropship extends Viewport implements TransportHost {
   static Sprite deadTexture = null;
   static Sprite texture = null;
   static Sprite shadowTexture = null;
   /**
    * Per-team body sprites, indexed by team.index in getBodyImage; loadTextures replaces this
    * array with the one from Team.buildTeamSprites.
    */
   static Sprite[] frames = new Sprite[10];
   public static final Ability UNLOAD_ACTION = new UnloadAction();
   public static final Ability STOP_UNLOAD_ACTION = new StopUnloadAction();
   /**
    * Shared by every Dropship and filled once by the static block at the end of the class, so all
    * instances expose the same two actions in the same order.
    */
   static ArrayList actionList;
   float bobPhase;
   /**
    * Raw list of carried GameObjects. Units are added at the end and unloaded from the end, so the
    * last unit loaded is the first one let off.
    */
   ArrayList loadedUnits;
   /**
    * Countdown in the same units as update's delta; it only runs down while the unload conditions
    * in update hold.
    */
   float unloadTimer;
   boolean unloading;
   Rect bounds;

   public Dropship(boolean prototype) {
      super(prototype);
      this.bobPhase = 0.0F;
      this.loadedUnits = new ArrayList();
      this.bounds = new Rect();
      this.setFrameWidth(45);
      this.setFrameHeight(47);
      this.barWidth = 20.0F;
      this.selectionRadius = this.barWidth;
      this.maxHealth = 500.0F;
      this.health = this.maxHealth;
      // These copy the static sprites at construction time, so they hold null unless loadTextures
      // has already run.
      this.bodyImage = texture;
      this.currentShadow = shadowTexture;
      // Starting at 0 puts a new ship on the ground, below the airborne threshold of 4; update
      // lifts it only once isComplete returns true.
      this.altitude = 0.0F;
   }

   public static strictfp void loadTextures() {
      GameEngine engine = GameEngine.getInstance();
      texture = engine.renderer.loadSprite(R.drawable.dropship);
      shadowTexture = engine.renderer.loadSprite(R.drawable.dropship_shadow);
      deadTexture = engine.renderer.loadSprite(R.drawable.dropship_dead);
      frames = Team.buildTeamSprites(texture);
   }

   // Drops every carried unit behind the ship and kills it.
   private strictfp void unloadAll() {
      // Passengers are not checked for a clear spot here. Each one is put at the same point 9
      // units behind the centre along the facing, then killed by setting health to -1.
      for (GameObject unit : (ArrayList<GameObject>) this.loadedUnits) {
         unit.transporter = null;
         unit.posX = this.posX + MathUtil.cos(this.facing) * -9.0F;
         unit.posY = this.posY + MathUtil.sin(this.facing) * -9.0F;
         unit.health = -1.0F;
      }

      this.loadedUnits.clear();
   }

   @Override
   public final strictfp boolean isUnderwater() {
      return false;
   }

   @Override
   public final strictfp boolean isFlying() {
      return true;
   }

   @Override
   public final strictfp void destroy() {
      // onDeath() calls unloadAll too; whichever runs second finds the list cleared, so each
      // passenger is handled once.
      this.unloadAll();
      super.destroy();
   }

   @Override
   public final strictfp void onAbilityChanged(Ability action, boolean enabled) {
      if (action == UNLOAD_ACTION) {
         this.unloading = true;
         // 30 is the same interval update() resets to, so the first drop comes one full
         // interval after the order.
         this.unloadTimer = 30.0F;
      }

      // Stopping clears only the flag and leaves the timer as it is; a later unload order resets
      // the timer to 30 anyway.
      if (action == STOP_UNLOAD_ACTION) {
         this.unloading = false;
      }

   }

   @Override
   public final strictfp void fireWeapon(Unit target, int weapon) {
      // getTurretMuzzlePosition fills tmpPoint and returns it, so point holds these values until
      // the next call that fills tmpPoint.
      PointF point = this.getTurretMuzzlePosition(weapon);
      // The bullet spawns at the ship's current altitude, so a landed ship fires from close to the
      // ground.
      Bullet bullet = Bullet.create(this, point.x, point.y, this.altitude);
      bullet.color = Color.argb(255, 150, 230, 40);
      bullet.damage = 35.0F;
      bullet.target = target;
      bullet.maxDistance = 80.0F;
      bullet.width = 4.0F;
      bullet.height = 2.0F;
      GameEngine engine = GameEngine.getInstance();
      engine.effects.addFlash(point.x, point.y, this.altitude, -1127220);
      engine.effects.addMuzzleBlast(point.x, point.y, this.altitude, this.turretAngles[weapon]);
      SoundPlayer.play(SoundPlayer.SOUND_GUN, 0.3F, this.posX, this.posY);
   }

   @Override
   public final strictfp void writeState(NetWriter writer) throws IOException {
      // Field order here must match readState exactly: bobPhase, unloadTimer, unloading, count,
      // each unit, then the base state.
      writer.write(this.bobPhase);
      writer.write(this.unloadTimer);
      writer.write(this.unloading);
      // The count goes out as an int before the units, because readState needs it to know how many
      // objects to read.
      writer.writeInt(this.loadedUnits.size());

      for (GameObject unit : (ArrayList<GameObject>) this.loadedUnits) {
         writer.write(unit);
      }

      super.writeState(writer);
   }

   @Override
   public final strictfp void readState(NetReader reader) throws IOException {
      this.bobPhase = reader.stream.readFloat();
      this.unloadTimer = reader.stream.readFloat();
      this.unloading = reader.stream.readBoolean();
      // Clearing first means the list ends up holding only the received cargo. Any unit that reads
      // back as null is skipped, so the list can end up shorter than count.
      this.loadedUnits.clear();
      int count = reader.stream.readInt();

      for (int index = 0; index < count; index++) {
         GameObject unit = reader.readObject(NetFlag.warn);
         if (unit != null) {
            this.loadedUnits.add(unit);
         }
      }

      super.readState(reader);
   }

   @Override
   public final strictfp float getMaxHealth() {
      return 16000.0F;
   }

   @Override
   public final ObjectKind getKind() {
      return UnitType.dropship;
   }

   @Override
   public final strictfp int getUsedTransportSlots() {
      // Used slots are the summed sizes from Hovercraft.sumUnitSize, measured against the capacity
      // of 4 returned below.
      return Hovercraft.sumUnitSize(this.loadedUnits);
   }

   @Override
   public final strictfp int getTransportCapacity() {
      return 4;
   }

   @Override
   public final strictfp String getTransportActionText() {
      return UNLOAD_ACTION.getName();
   }

   @Override
   public final strictfp boolean canLoadUnits() {
      return true;
   }

   @Override
   public final strictfp boolean isTransport() {
      return true;
   }

   @Override
   public final strictfp float getSightRange() {
      return 140.0F;
   }

   @Override
   public final strictfp float getAttackRange() {
      return 40.0F;
   }

   @Override
   public final strictfp float getReloadTime(int weapon) {
      return 99.0F;
   }

   @Override
   public final strictfp Sprite getBodyImage() {
      Sprite result;
      if (this.removed) {
         result = deadTexture;
      } else {
         result = frames[this.team.index];
      }

      return result;
   }

   @Override
   public final strictfp Sprite getTurretSprite(int weapon) {
      return null;
   }

   @Override
   public final strictfp boolean onDeath() {
      GameEngine.getInstance().effects.explodeAt(this.posX, this.posY, this.altitude);
      this.bodyImage = deadTexture;
      this.drawLayer = 0;
      this.visible = false;
      this.unloadAll();
      return true;
   }

   @Override
   public final strictfp float getMaxSpeed() {
      return 2.3F;
   }

   @Override
   public final strictfp float getTurnRate() {
      return 1.4F;
   }

   @Override
   public final strictfp float getBrakeRate() {
      return 0.03F;
   }

   @Override
   public final strictfp float getDrag() {
      return 0.05F;
   }

   @Override
   public final strictfp float getSpawnOffset(int weapon) {
      return 15.0F;
   }

   @Override
   public final strictfp boolean isAirborne() {
      // The landing target of 2 used in update sits below this threshold of 4, and the hover
      // height of about 35 sits above it, so a landed ship is never airborne.
      return this.altitude >= 4.0F;
   }

   @Override
   public final strictfp boolean canLoad(Unit unit) {
      boolean result;
      // Loading is refused while unloading, when the cargo would go over capacity 4, and for the
      // ship itself; otherwise UnitHelper.canEnterTransport decides.
      if (!this.unloading && Hovercraft.hasRoomFor(this.loadedUnits, 4, unit) && unit != this) {
         result = UnitHelper.canEnterTransport(unit);
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final strictfp ArrayList getActions() {
      return actionList;
   }

   @Override
   public final strictfp Sprite getShadowSprite() {
      return shadowTexture;
   }

   @Override
   public final strictfp boolean isRotating() {
      return false;
   }

   @Override
   public final strictfp boolean loadUnit(Unit unit) {
      boolean result;
      if (!this.canLoad(unit)) {
         result = false;
      } else {
         // The unit is linked to the ship, added to the cargo and then removed from the unit grid.
         // Only the grid removal is undone later: unloading sets transporter back to null and
         // places the unit, but does not re-add it to the grid here.
         unit.transporter = this;
         this.loadedUnits.add(unit);
         GameEngine.getInstance().unitGrid.remove(unit);
         result = true;
      }

      return result;
   }

   @Override
   public final strictfp PointF getTurretMuzzlePosition(int weapon) {
      // The muzzle is 15 units ahead of the centre along the facing. The point is written into the
      // shared tmpPoint.
      float facing = this.facing;
      float x = this.posX + MathUtil.cos(facing) * 15.0F;
      float y = MathUtil.sin(facing) * 15.0F + this.posY;
      tmpPoint.set(x, y);
      return tmpPoint;
   }

   @Override
   public final strictfp boolean isUnloading() {
      return this.unloading;
   }

   @Override
   public final strictfp int getLoadedCount() {
      return this.loadedUnits.size();
   }

   @Override
   public final strictfp void update(float delta) {
      // The base update runs first, so the flags it sets for this tick (moving, removed) are what
      // the unload and altitude logic below see.
      super.update(delta);
      if (!this.removed) {
         boolean overWater = this.isOverWater();
         // Unloading proceeds only over land, not moving and below the airborne
         // altitude of 4. When the countdown hits zero it restarts at 30 and one unit is handled.
         if (this.unloading && !overWater && !this.moving && this.altitude < 4.0F) {
            // reduceToZero clamps at 0, which makes the exact == 0 test reliable. Example: with
            // delta 1, a timer at 30 fires after 30 landed updates.
            this.unloadTimer = MathUtil.reduceToZero(this.unloadTimer, delta);
            if (this.unloadTimer == 0.0F) {
               this.unloadTimer = 30.0F;
               // If the timer fires with an empty hold, unloading just ends and nothing is placed.
               if (this.loadedUnits.size() == 0) {
                  this.unloading = false;
               } else {
                  boolean evenCount;
                  // The parity is taken before the removal below, so the side alternates. Example:
                  // with 4 aboard (even) the unit goes 7 units to the facing-90 side; with 3 left
                  // (odd) the next goes 7 units to the other side.
                  if (this.loadedUnits.size() % 2 == 0) {
                     evenCount = true;
                  } else {
                     evenCount = false;
                  }

                  // The base drop point is 9 units behind the centre, the same point that
                  // unloadAll uses.
                  float x = this.posX + MathUtil.cos(this.facing) * -9.0F;
                  float y = this.posY + MathUtil.sin(this.facing) * -9.0F;
                  if (evenCount) {
                     x += -7.0F * MathUtil.cos(this.facing + 90.0F);
                     y += -7.0F * MathUtil.sin(this.facing + 90.0F);
                  } else {
                     x += 7.0F * MathUtil.cos(this.facing + 90.0F);
                     y += 7.0F * MathUtil.sin(this.facing + 90.0F);
                  }

                  GameObject unit = (GameObject)this.loadedUnits.remove(this.loadedUnits.size() - 1);
                  // try nearby spots until one is free
                  if (!DrawUtils.isClearAt(unit, x, y)) {
                     x += 10.0F;
                  }

                  if (!DrawUtils.isClearAt(unit, x, y)) {
                     x -= 20.0F;
                  }

                  if (!DrawUtils.isClearAt(unit, x, y)) {
                     y += 10.0F;
                     x -= 10.0F;
                  }

                  if (!DrawUtils.isClearAt(unit, x, y)) {
                     y -= 20.0F;
                  }

                  // Only a clear spot releases the unit. It faces away from the ship, and if it is
                  // a Unit its old orders are dropped and it is sent to a point 66 units behind
                  // the ship.
                  if (DrawUtils.isClearAt(unit, x, y)) {
                     unit.transporter = null;
                     unit.posX = x;
                     unit.posY = y;
                     unit.prevX += 0.1F;
                     unit.facing = this.facing + 180.0F;
                     unit.parentObject = this;
                     unit.radius = 45.0F;
                     if (unit instanceof Unit) {
                        Unit movingUnit = (Unit)unit;
                        movingUnit.clearOrders();
                        movingUnit.moveTo(this.posX + MathUtil.cos(this.facing) * -66.0F, this.posY + MathUtil.sin(this.facing) * -66.0F);
                     }

                     // Unloading ends as soon as the last passenger has been placed, rather than
                     // one interval later.
                     if (this.loadedUnits.size() == 0) {
                        this.unloading = false;
                     }
                  } else {
                     // When all five spots are blocked, the unit goes back to the end of the list,
                     // so the same unit is tried again after the next 30-unit interval.
                     this.loadedUnits.add(unit);
                  }
               }
            }
         }

         // bobPhase grows by 2 per delta unit and wraps past 360, driving the ±1.5 sine bob of the
         // hover height.
         this.bobPhase += 2.0F * delta;
         if (this.bobPhase > 360.0F) {
            this.bobPhase -= 360.0F;
         }

         // The airborne state is read before the altitude changes so the check further down can
         // detect a crossing of the threshold.
         boolean wasAirborne = this.isAirborne();
         if (this.isComplete()) {
            // Over water the ship always heads back to the hover height, so it cannot settle below
            // 4 there; unloading also requires not being over water.
            if (!this.isDescending() || overWater) {
               float current = this.altitude;
               float targetAltitude = 35.0F + MathUtil.sin(this.bobPhase) * 1.5F;
               float step = 0.35F * delta;
               this.altitude = MathUtil.approach(current, targetAltitude, step);
            } else {
               // While descending over land the altitude eases toward 2 at 0.4 per delta unit,
               // which drops the ship below the airborne threshold and allows unloading.
               this.altitude = MathUtil.approach(this.altitude, 2.0F, 0.4F * delta);
            }
         }

         // drawLayer changes only when the ship crosses the altitude-4 threshold: 5 on rising, 2 on
         // landing.
         if (wasAirborne != this.isAirborne()) {
            this.layerChanged = true;
            if (this.isAirborne()) {
               this.drawLayer = 5;
            } else {
               this.drawLayer = 2;
            }
         }
      }

   }

   static {
      // UNLOAD_ACTION comes before STOP_UNLOAD_ACTION in the list that getActions returns.
      actionList = new ArrayList();
      actionList.add(UNLOAD_ACTION);
      actionList.add(STOP_UNLOAD_ACTION);
   }
}
