/*
 * Armed air unit whose rotor must spin up before it climbs. update eases rotorSpeed toward 0.5 and
 * turns the blade angle in step with it. Once rotorSpeed passes 0.4, the altitude eases toward a
 * hover height of 20 with a sine bob. draw paints the body through the base class and then the
 * blade sprite on top at the current blade angle. writeState and readState carry bobPhase and
 * rotorSpeed ahead of the base state. fireWeapon launches a non-homing smoking rocket toward the
 * aim point.
 */
package com.prideto.rts.vehicles.air;

import android.graphics.Color;
import android.graphics.Paint;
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
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;

import java.io.IOException;

public final class Helicopter extends Viewport {
   static Sprite deadTexture = null;
   static Sprite texture = null;
   static Sprite bladesTexture = null;
   static Sprite shadowTexture = null;
   static Sprite shadowBladesTexture = null;
   static Sprite[] frames = new Sprite[10];
   boolean bladesOn;
   float bladeAngle;
   float rotorSpeed;
   float bobPhase;
   Rect bounds;
   Rect bladeBounds;

   public Helicopter(boolean prototype) {
      super(prototype);
      this.bladesOn = false;
      this.bobPhase = 0.0F;
      this.bounds = new Rect();
      this.bladeBounds = new Rect();
      this.setFrameWidth(26);
      this.setFrameHeight(46);
      this.barWidth = 13.0F;
      // The selection radius is 2 units wider than the health bar width.
      this.selectionRadius = this.barWidth + 2.0F;
      this.maxHealth = 150.0F;
      this.health = this.maxHealth;
      this.bodyImage = texture;
      this.currentShadow = shadowTexture;
      this.altitude = 0.0F;
      // The rotor starts slow. At 0.003 per delta unit it takes about 87 delta units to pass 0.4,
      // since (0.4 - 0.14) / 0.003 ≈ 86.7, before the helicopter starts to climb.
      this.rotorSpeed = 0.14F;
      this.bladeAngle = 0.0F;
      this.drawLayer = 5;
   }

   public static strictfp void loadTextures() {
      GameEngine engine = GameEngine.getInstance();
      texture = engine.renderer.loadSprite(R.drawable.helicopter);
      bladesTexture = engine.renderer.loadSprite(R.drawable.helicopter_blades);
      shadowTexture = engine.renderer.loadSprite(R.drawable.helicopter_shadow);
      shadowBladesTexture = engine.renderer.loadSprite(R.drawable.helicopter_shadow_blades);
      deadTexture = engine.renderer.loadSprite(R.drawable.helicopter_dead);
      frames = Team.buildTeamSprites(texture);
   }

   @Override
   public final ObjectKind getKind() {
      return UnitType.helicopter;
   }

   @Override
   public final strictfp boolean isFlying() {
      return this.altitude > 15.0F;
   }

   @Override
   public final strictfp void update(float delta) {
      super.update(delta);
      if (!this.removed) {
         this.rotorSpeed = MathUtil.approach(this.rotorSpeed, 0.5F, 0.003F * delta);
         // At full rotor speed of 0.5 the blades turn 35 degrees per delta unit.
         this.bladeAngle += 70.0F * this.rotorSpeed * delta;
         if (this.bladeAngle >= 360.0F) {
            this.bladeAngle -= 360.0F;
            // Each full turn adds an offset from MathUtil.seededRandom, seeded with this object,
            // on top of the wrapped angle.
            this.bladeAngle += (float)MathUtil.seededRandom(this, 0, 4, 0);
         }

         // only lift off once the rotor is fast enough
         if (this.rotorSpeed > 0.4F) {
            this.bobPhase += 2.0F * delta;
            if (this.bobPhase > 360.0F) {
               this.bobPhase -= 360.0F;
            }

            float current = this.altitude;
            float targetAltitude = 20.0F + MathUtil.sin(this.bobPhase) * 1.5F;
            float step = 0.1F * delta;
            // Altitude is left unchanged while the rotor is at or below 0.4, so a helicopter on
            // the ground stays there until spin-up finishes.
            this.altitude = MathUtil.approach(current, targetAltitude, step);
         }
      }

   }

   @Override
   public final strictfp void fireWeapon(Unit target, int weapon) {
      PointF point = this.getTurretMuzzlePosition(weapon);
      Bullet bullet = Bullet.create(this, point.x, point.y, this.altitude);
      PointF aim = this.getAimPoint(weapon);
      bullet.targetX = aim.x;
      bullet.targetY = aim.y;
      bullet.damage = 17.0F;
      bullet.target = target;
      bullet.maxDistance = 30.0F;
      bullet.width = 8.0F;
      // The rocket flies in a straight line (homing is false) toward the aim point, leaves smoke,
      // and has hitsGround off.
      bullet.hitsGround = false;
      bullet.color = Color.argb(255, 180, 180, 0);
      bullet.hasSmoke = true;
      bullet.homing = false;
      GameEngine engine = GameEngine.getInstance();
      // The pitch varies randomly between 0.92 and 1.08, so repeated shots sound slightly
      // different.
      float pitch = 1.0F + MathUtil.randomRange(-0.08F, 0.08F);
      SoundPlayer.play(SoundPlayer.SOUND_ROCKET, 0.2F, pitch, point.x, point.y);
      engine.effects.addMuzzleBlast(point.x, point.y, this.altitude, this.turretAngles[weapon]);
      engine.effects.addFlash(point.x, point.y, this.altitude, -1118720);
   }

   @Override
   public final strictfp float getSpawnOffset(int weapon) {
      return 7.0F;
   }

   @Override
   public final strictfp float getRotationAcceleration() {
      return 0.1F;
   }

   @Override
   public final strictfp void writeState(NetWriter writer) throws IOException {
      // bobPhase is written before rotorSpeed; readState reads them in that order.
      writer.write(this.bobPhase);
      writer.write(this.rotorSpeed);
      super.writeState(writer);
   }

   @Override
   public final strictfp boolean isAirborne() {
      return true;
   }

   @Override
   public final strictfp float getSightRange() {
      return 130.0F;
   }

   @Override
   public final strictfp Rect getSpriteBounds(boolean flipped) {
      return super.getSpriteBounds(flipped);
   }

   @Override
   public final strictfp Sprite getShadowSprite() {
      return shadowTexture;
   }

   @Override
   public final strictfp boolean isAirTarget() {
      return true;
   }

   @Override
   public final strictfp void readState(NetReader reader) throws IOException {
      // Only streams of version 9 or later contain the two floats. Older streams leave bobPhase as
      // it is and set rotorSpeed to full, so the helicopter does not have to spin up again.
      if (reader.version >= 9) {
         this.bobPhase = reader.stream.readFloat();
         this.rotorSpeed = reader.stream.readFloat();
         if (reader.version == 8) {
            this.bladesOn = reader.stream.readBoolean();
         }
      } else {
         this.rotorSpeed = 0.5F;
      }

      super.readState(reader);
   }

   @Override
   public final strictfp float getAttackRange() {
      return 60.0F;
   }

   @Override
   public final strictfp boolean ignoresTerrain() {
      return true;
   }

   // Draws the rotor blades over the body.
   @Override
   public final strictfp boolean draw(float delta) {
      boolean drawn = false;
      // Blades are drawn only when the base draw succeeded and the helicopter is not removed. The
      // return value follows super.draw alone.
      if (super.draw(delta)) {
         if (!this.removed) {
            Paint paint = this.getTeamPaint();
            GameEngine engine = GameEngine.getInstance();
            this.bladeBounds.set(0, 0, bladesTexture.width, bladesTexture.height);
            // The blade sprite is placed at the body position in view space, raised on screen by
            // the altitude, and rotated by bladeAngle with the team paint.
            engine.renderer.drawSprite(bladesTexture, this.bladeBounds, this.posX - GameEngine.getInstance().viewX, this.posY - GameEngine.getInstance().viewY - this.altitude, this.bladeAngle, paint);
         }

         drawn = true;
      }

      return drawn;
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
   public final strictfp boolean isRotating() {
      return true;
   }

   @Override
   public final strictfp Sprite getTurretSprite(int weapon) {
      return null;
   }

   @Override
   public final strictfp float getAcceleration() {
      return 0.4F;
   }

   @Override
   public final strictfp float getReloadTime(int weapon) {
      // The reload time of 16 is well below the 99 used by Dropship and Gunship.
      return 16.0F;
   }

   @Override
   public final strictfp float getTurnRate() {
      return 6.0F;
   }

   @Override
   public final strictfp boolean onDeath() {
      GameEngine.getInstance().effects.explodeAt(this.posX, this.posY, this.altitude);
      this.bodyImage = deadTexture;
      this.drawLayer = 0;
      this.visible = false;
      return true;
   }

   @Override
   public final strictfp float getMaxSpeed() {
      return 2.2F;
   }

   @Override
   public final strictfp void onCreated() {
      super.onCreated();
      // A helicopter that is created in play starts at hover height with a full-speed rotor, so it
      // skips the spin-up and climb that the constructor's values would need.
      this.altitude = 20.0F;
      this.rotorSpeed = 0.5F;
   }

   @Override
   public final strictfp float getBrakeRate() {
      return 0.07F;
   }

   @Override
   public final strictfp float getDrag() {
      return 0.1F;
   }
}
