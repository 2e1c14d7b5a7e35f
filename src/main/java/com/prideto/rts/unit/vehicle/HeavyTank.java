/*
 * Defines a heavy ground tank unit whose fixed stats come from constant getters. Team-coloured
 * body frames, a wreck sprite, a turret sprite and a shadow are shared statics filled by
 * loadImages, which must run before tanks are built or drawn. fireWeapon chooses between two
 * bullet setups by whether the target is moving. The death path swaps in the wreck sprite and sets
 * off an explosion.
 */
package com.prideto.rts.unit.vehicle;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.game.Bullet;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.ExplosionSize;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.audio.SoundPlayer;
import com.prideto.rts.gameFramework.graphics.Sprite;
import com.prideto.rts.gameFramework.utility.DrawUtils;

public final strictfp class HeavyTank extends LightRegistry {

   static Sprite deadSprite = null;
   static Sprite turretSprite = null;
   /**
    * Team-coloured body frames, indexed by team index; all ten entries stay null until loadImages
    * replaces the array with the result of Team.buildTeamSprites.
    */
   static Sprite[] frames = new Sprite[10];
   static Sprite shadowSprite = null;
   Rect bounds = new Rect();


   public HeavyTank(boolean prototype) {
      super(prototype);
      // Uses frame 7 as the first sprite, so a tank built before loadImages gets a null sprite and
      // body image.
      this.setSprite(frames[7]);

      barWidth = 15;
      // The selection radius follows the health bar width: 15 + 1 = 16.
      selectionRadius = barWidth + 1;

      maxHealth = 650f;
      health = maxHealth;

      this.bodyImage = frames[7];
   }

   public void update(float delta) {
      super.update(delta);
   } // End update

   public boolean isReady() {
      // Ready only when engine settings are enabled, the unit is not removed, building is finished
      // (buildProgress of 1 or more) and flagE is clear.
      return GameEngine.getInstance().settings.enabled && !removed && buildProgress >= 1 && !this.flagE;
   }

   public float getSizeX() {
      return 2;
   }

   public float getSizeY() {
      return 2;
   }

   public boolean isMobile() {
      return true;
   }

   public boolean isGroundUnit() {
      return true;
   }

   public ObjectKind getKind() {
      return UnitType.heavyTank;
   }

   public float getAttackRange() {
      return 160;
   }
   
   public float getMoveSpeed() {
      return 0.80f;
   }

   public float getMaxSpeed() {
      // Tweak this value to adjust units speed
      return 1.90f;
   }

   public float getAcceleration() {
      // Tweak this value to adjust units speed
      return 0.20f;
   }

   public float getBrakeRate() {
      return 0.05f;
   }

   public float getFireDistance(int i) {
      return 70;
   }

   public float getFireDelay(int i) {
      return 3;
   }

   public float getReloadTime(int i) {
      return 21f;
   }

   public float getSpeedMultiplier() {
      return 1f;
   }

   public float getSightRange() {
      return 7000;
   }

   public Sprite getBodyImage() {
      if (this.removed) {
         return deadSprite;
      } else {
         // team.index picks this team's frame, so it must lie within the frames array.
         return frames[team.index];
      }
   }


   // Fires turret i: a shell at a target that is not moving, a direct shot otherwise
   public void fireWeapon(Unit aimTarget, int i) {
      GameEngine g = GameEngine.getInstance();
      PointF muzzle;

      if (!aimTarget.isMoving()) {
         muzzle = this.getTurretMuzzlePosition(i);
         
         // The shell starts at the turret muzzle and is aimed at the point from getAimPoint(i); it
         // hits for 3 with area damage 2 and has a range of 60.
         Bullet b = Bullet.create(this, muzzle.x, muzzle.y);
         
         PointF targetOffset = this.getAimPoint(i);
         b.targetX = targetOffset.x;
         b.targetY = targetOffset.y;
         b.color = Color.argb(255, 150, 230, 40);
         b.trailLength = 50f;

         b.target = aimTarget;

         b.maxDistance = 60;
         
         b.damage = 3;
         b.areaDamage = 2;
         b.flat = true;

         g.effects.addFlash(muzzle.x, muzzle.y, this.altitude, -1127220);
         g.effects.addMuzzleBlast(muzzle.x, muzzle.y, this.altitude, this.turretAngles[i]);
         SoundPlayer.play(SoundPlayer.fireCannon, 0.3f, this.posX, this.posY);
      } else {
         muzzle = this.getTurretMuzzlePosition(i);
         // Overwrites the muzzle point with the unit's own position, so both the bullet and the
         // flash start from the tank's centre.
         muzzle.set(this.posX, this.posY);
         // No targetX or targetY is set here, so the bullet gets only its target unit; it reaches
         // farther (190) but hits for only 0.5.
         Bullet b = Bullet.create(this, this.posX, this.posY);

         
         b.color = Color.argb(255, 230, 230, 50);
         b.trailLength = 50f;

         b.target = aimTarget;
         b.maxDistance = 190;
         
         b.damage = 0.5f;
         b.width = 5;
         b.hasSmoke = true;
         b.smokeStart = 10;
         b.smokeEnd = 15;

         b.sparks = true;
         b.flat = true;
         b.ricochet = true;
         SoundPlayer.play(SoundPlayer.impactCannon, 0.2f, this.posX, this.posY);

         g.effects.addTrail(b, -1118720);

         g.effects.addFlash(muzzle.x, muzzle.y, this.altitude, -1127220);
      }
   }

   public static void loadImages() {
      GameEngine g = GameEngine.getInstance();

      Sprite s = g.renderer.loadSprite(R.drawable.heavy_tank);
      frames = Team.buildTeamSprites(s);

      deadSprite = g.renderer.loadSprite(R.drawable.heavy_tank_dead);
      turretSprite = g.renderer.loadSprite(R.drawable.heavy_tank_turret);

      // The shadow is built from the loaded body sprite s at that sprite's own width and height.
      shadowSprite = createShadowSprite(s, s.width, s.height);
   }

   @Override
   public Sprite getShadowSprite() {
      return shadowSprite;
   }

   public Sprite getTurretSprite(int i) {
      return turretSprite;
   }

   public float getTurretTurnSpeed(int i) {
      return 0.12f;
   }

   public float getDrag() {
      // Tweak this value to adjust units deaccelration
      return 0.10f;
   }

   @Override
   public boolean isAliveAt(float nearHeight) {
      if (!super.isAliveAt(nearHeight)) {
         return false;
      }
      
      // Every call that finds the tank alive also spawns smoke, so this check has a visual side
      // effect each time it runs.
      DrawUtils.spawnSmoke(this);
      
      return true;
   }

   public boolean onDeath() {
      // Shows the wreck sprite on draw layer 0 and clears visible before the normal-size
      // explosion.
      this.bodyImage = deadSprite;
      this.drawLayer = 0;
      this.visible = false;

      this.explode(ExplosionSize.normal);
      
      return true;
   }

}
