/*
 * Armed air unit that holds a steady hover and fires one bullet per shot. Each update, after the
 * base update, advances bobPhase and eases the altitude toward 20 with a ±1.5 sine bob. isFlying
 * turns true only above 15, but isAirborne and isAirTarget return true at any height. fireWeapon
 * spawns the bullet at the muzzle point 15 units ahead of the ship, aims it at getAimPoint, and
 * adds a flash, a muzzle blast and the gun sound.
 */
package com.prideto.rts.vehicles.air;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.game.Bullet;
import com.prideto.rts.game.Team;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.audio.SoundPlayer;
import com.prideto.rts.gameFramework.graphics.Sprite;

public final class Gunship extends Viewport {
   static Sprite deadTexture = null;
   static Sprite texture = null;
   static Sprite shadowTexture = null;
   static Sprite altTexture = null;
   static Sprite[] frames = new Sprite[10];
   float bobPhase;
   Rect bounds;

   public Gunship(boolean prototype) {
      super(prototype);
      this.bobPhase = 0.0F;
      this.bounds = new Rect();
      this.setFrameWidth(25);
      this.setFrameHeight(35);
      this.barWidth = 15.0F;
      this.selectionRadius = this.barWidth;
      this.maxHealth = 260.0F;
      this.health = this.maxHealth;
      this.bodyImage = texture;
      this.currentShadow = shadowTexture;
      // The ship starts on the ground. Climbing at 0.1 per delta unit, it needs at least 150 delta
      // units to pass the isFlying threshold of 15.
      this.altitude = 0.0F;
      // Starts in draw layer 5, the value Dropship sets when it becomes airborne.
      this.drawLayer = 5;
   }

   public static strictfp void loadTextures() {
      GameEngine engine = GameEngine.getInstance();
      texture = engine.renderer.loadSprite(R.drawable.gunship);
      shadowTexture = engine.renderer.loadSprite(R.drawable.gunship_shadow);
      deadTexture = engine.renderer.loadSprite(R.drawable.gunship_dead);
      frames = Team.buildTeamSprites(texture);
   }

   @Override
   public final strictfp boolean isUnderwater() {
      return false;
   }

   @Override
   public final ObjectKind getKind() {
      return UnitType.gunShip;
   }

   @Override
   public final strictfp boolean canHover() {
      return false;
   }

   @Override
   public final strictfp boolean isFlying() {
      return this.altitude > 15.0F;
   }

   @Override
   public final strictfp void update(float delta) {
      super.update(delta);
      if (!this.removed) {
         // Same bob clock as Dropship: 2 per delta unit, wrapped past 360.
         this.bobPhase += 2.0F * delta;
         if (this.bobPhase > 360.0F) {
            this.bobPhase -= 360.0F;
         }

         float current = this.altitude;
         float targetAltitude = 20.0F + MathUtil.sin(this.bobPhase) * 1.5F;
         float step = 0.1F * delta;
         // approach moves altitude at most step toward the target. Example: with delta 1, altitude
         // 10 and target 20.5, the new altitude is 10.1.
         this.altitude = MathUtil.approach(current, targetAltitude, step);
      }

   }

   @Override
   public final strictfp void fireWeapon(Unit target, int weapon) {
      // The returned point is the shared tmpPoint, so it is read before getAimPoint runs.
      PointF point = this.getTurretMuzzlePosition(weapon);
      Bullet bullet = Bullet.create(this, point.x, point.y, this.altitude);
      // The bullet is sent to the aim point from getAimPoint; the Dropship version leaves targetX
      // and targetY unset.
      PointF aim = this.getAimPoint(weapon);
      bullet.targetX = aim.x;
      bullet.targetY = aim.y;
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
   public final strictfp float getSpawnOffset(int weapon) {
      return 15.0F;
   }

   @Override
   public final strictfp boolean isAirborne() {
      // This returns true whatever the altitude, including the climb from 0. Dropship instead
      // tests altitude >= 4.
      return true;
   }

   @Override
   public final strictfp float getSightRange() {
      return 140.0F;
   }

   @Override
   public final strictfp boolean isAirTarget() {
      return true;
   }

   @Override
   public final strictfp float getAttackRange() {
      return 40.0F;
   }

   @Override
   public final strictfp Sprite getShadowSprite() {
      return shadowTexture;
   }

   @Override
   public final strictfp PointF getTurretMuzzlePosition(int weapon) {
      float facing = this.facing;
      float x = this.posX + MathUtil.cos(facing) * 15.0F;
      float y = MathUtil.sin(facing) * 15.0F + this.posY;
      tmpPoint.set(x, y);
      return tmpPoint;
   }

   @Override
   public final strictfp float getTurnRate() {
      return 4.0F;
   }

   @Override
   public final strictfp float getReloadTime(int weapon) {
      return 99.0F;
   }

   @Override
   public final strictfp float getMaxSpeed() {
      return 1.4F;
   }

   @Override
   public final strictfp boolean isRotating() {
      // Unlike Dropship, this reports true here.
      return true;
   }

   @Override
   public final strictfp Sprite getBodyImage() {
      Sprite result;
      if (this.removed) {
         result = deadTexture;
      } else {
         // The team index selects the team-coloured sprite that loadTextures built. A removed ship
         // shows the wreck sprite instead.
         result = frames[this.team.index];
      }

      return result;
   }

   @Override
   public final strictfp Sprite getTurretSprite(int weapon) {
      // The ship has no separate turret image, so only the body sprite is drawn.
      return null;
   }

   @Override
   public final strictfp float getAcceleration() {
      return 0.4F;
   }

   @Override
   public final strictfp float getBrakeRate() {
      return 0.2F;
   }

   @Override
   public final strictfp boolean onDeath() {
      GameEngine.getInstance().effects.explodeAt(this.posX, this.posY, this.altitude);
      this.bodyImage = deadTexture;
      // On death drawLayer drops to 0 and the sprite is hidden after the explosion effect.
      this.drawLayer = 0;
      this.visible = false;
      return true;
   }

   @Override
   public final strictfp float getDrag() {
      return 0.1F;
   }
}
