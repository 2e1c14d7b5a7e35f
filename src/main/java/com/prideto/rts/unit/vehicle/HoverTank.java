/*
 * Defines a hover tank that can cross both land and water. It fires a six-pellet spread, bobs
 * around a hover height while alive and turns its hull to match turret 0. Sprites are shared
 * statics set by loadImages, which must run before construction because the constructor copies
 * sprite and shadowSprite into instance fields. Movement speed depends on isOverWater, and the
 * wreck's sinking comes from HoverBase.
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
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.audio.SoundPlayer;
import com.prideto.rts.gameFramework.graphics.Sprite;

public final strictfp class HoverTank extends HoverBase {

   Rect bounds = new Rect();

   float angle = 0f;
   
   static Sprite deadSprite = null;
	static Sprite sprite = null;   
   static Sprite shadowSprite = null;
	static Sprite[] frames = new Sprite[10];

   public HoverTank(boolean prototype) {
      super(prototype);

      // bodyImage and currentShadow take the static values as they are now, so a tank made before
      // loadImages keeps null in them even after the images load.
      this.setSprite(sprite);

      barWidth = 7;
      selectionRadius = barWidth + 2;

      maxHealth = 150f;
      health = maxHealth;

      this.bodyImage = sprite;
      this.currentShadow = shadowSprite;
   }

   // Loads the sprites
   public static void loadImages() {
      GameEngine g = GameEngine.getInstance();
      sprite = g.renderer.loadSprite(R.drawable.hover_tank);
      deadSprite = g.renderer.loadSprite(R.drawable.hover_tank_dead);
      shadowSprite = g.renderer.loadSprite(R.drawable.hover_tank_shadow);
      frames = Team.buildTeamSprites(sprite);
   }

   public boolean isFlying() {
      return false;
   }

   public float getMoveSpeed() {
      // The unit is faster over water, 1.6 against 1.2 over land.
      if (this.isOverWater())
      	return 1.6f;
      else
         return 1.2f;
   }

   public float getMaxSpeed() {
      // Tweak this value to adjust units speed
      return 180f;
   }

   public float getAcceleration() {
      // Tweak this value to adjust units speed
      return 0.5f;
   }

   public float getBrakeRate() {
      // Tweak this value to adjust units speed
      return 0.04f;
   }

   public float getAttackRange() {
      return 140;
   }

   public float getDrawAngle(boolean fireing) {
      // The hull is drawn along turretAngles[0], turned by 90 degrees.
      return turretAngles[0] + 90;
   }

   public float getFireDistance(int i) {
      return 80;
   }

   public float getFireDelay(int i) {
      return 4;
   }

   public float getReloadTime(int i) {
      return 2f;
   }

   public Sprite getShadowSprite() {
      return shadowSprite;
   }

   public Sprite getBodyImage() {
      if (this.removed) {
         return deadSprite;
      } else {
         // Picks this team's frame by team index, which must lie within the frames array.
         return frames[team.index];
      }
   }

   public Sprite getTurretSprite(int i) {
      // No turret sprite is drawn; the hull itself turns to turretAngles[0] through getDrawAngle.
      return null;
   }

   public ObjectKind getKind() {
      return UnitType.hoverTank;
   }

   // Fires a spread of pellets from turret i at the target
   public void fireWeapon(Unit aimTarget, int i) {
      // Shoot a bullet, set the spawn location (here will be off the gun)
      PointF muzzle = this.getTurretMuzzlePosition(i);

      // The bullet starts at the muzzle and at this unit's altitude.
      Bullet b = Bullet.create(this, muzzle.x, muzzle.y, this.altitude);
      
      PointF targetOffset = this.getAimPoint(i);
      b.targetX = targetOffset.x;
      b.targetY = targetOffset.y;

      b.color = Color.argb(255, 50, 230, 50);
      b.trailLength = 23f;

      b.target = aimTarget;
      
      b.maxDistance = 85;
      b.damage = 2.00f;
      b.width = 6;
      // The shot carries six pellets with a spread of 0.20; damage 2, area damage 1 and range 85
      // are all set on this one bullet.
      b.spread = 0.20f;
      b.pellets = 6;

      b.areaDamage = 1f;

      GameEngine g = GameEngine.getInstance();
      g.effects.addFlash(muzzle.x, muzzle.y, this.altitude, -14483678);

      // The pitch is 1.3 plus a random value in -0.07..0.07, so it falls between 1.23 and 1.37.
      float pitch = 1.3f + MathUtil.randomRange(-0.07f, 0.07f);
      g.soundPlayer.play(SoundPlayer.hoverHum, 0.3f, pitch, muzzle.x, muzzle.y);
   } // End shoot

   public void updateFacing(float turnRate) {
      // Turret facing settings
      this.facing += turnRate;

      // Clip
      if (this.facing > 180) {
         this.facing -= 360;
      }
      if (this.facing < -180) {
         this.facing += 360;
      }
   }

   // Set units actions
   public float getTurretTurnSpeed(int i) {
      // Tweak this value to adjust units speed
      return 0.20f;
   }

   public void update(float delta) {
      super.update(delta);

      if (!removed && this.isComplete() == true) {
         // angle advances by 3 per unit of delta and wraps once it passes 360; it drives the bob.
         angle += 3 * delta;
         if (angle > 360) {
            angle = angle - 360;
         }

         // Bob up and down around the hover height
         float hoverHeight = 4;
         float bobHeight = 1.5f;
         float bob = MathUtil.sin(angle) * bobHeight;

         // The target altitude is 4 plus 1.5 times MathUtil.sin(angle), and MathUtil.approach is
         // given a step of 0.1 * delta.
         this.altitude = MathUtil.approach(this.altitude, hoverHeight + bob, 0.1f * delta);
      }
   }

   public boolean isGroundUnit() {
      return true;
   }
   
   public boolean isMobile() {
      return true;
   }

   public boolean canCrossWater() {
      return true;
   }

   public float getDrag() {
      // Tweak this value to adjust units deaccelration
      return 0.09f;
   }

   public boolean onDeath() {
      this.bodyImage = deadSprite;
      this.drawLayer = 0;
      this.visible = false;

      this.explode(ExplosionSize.small);
      
      return true;
   }

   public boolean canCrossLand() {
      return true;
   }
   
   @Override
   public boolean isAliveAt(float nearHeight) {
      // Adds nothing to the inherited check; it returns exactly what super.isAliveAt returns.
      if (!super.isAliveAt(nearHeight)) {
         return false;
      }
      
      return true;
   }

}
