package com.prideto.rts.vehicles.air;

import android.graphics.Paint;
import android.graphics.PointF;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.MathUtil;

/**
 * Base of the air units (and the submarine): they fly over land and water alike, fire from a
 * point ahead of them, and cast a faint shadow from above.
 */
public abstract class Viewport extends Unit {
   protected static final PointF tmpPoint = new PointF();
   static Paint shadowPaint;
   float fallSpeed;

   public Viewport(boolean prototype) {
      super(prototype);
      this.drawLayer = 5;
   }

   /**
    * A wreck falls to the ground, faster and faster.
    */
   @Override
   public strictfp void update(float delta) {
      super.update(delta);
      if (this.removed && this.altitude > 0.0F) {
         this.fallSpeed += 0.05F * delta;
         this.altitude = Math.max(0.0F, this.altitude - this.fallSpeed * delta);
      }
   }

   public static strictfp void loadAssets() {
      shadowPaint = new Paint();
      shadowPaint.setAlpha(120);
   }

   @Override
   public final strictfp Paint getShadowPaint() {
      return shadowPaint;
   }

   @Override
   public final strictfp boolean canCrossWater() {
      return true;
   }

   /**
    * An idle air unit comes down.
    */
   public final strictfp boolean isDescending() {
      return !this.moving;
   }

   public abstract float getSpawnOffset(int weapon);

   /**
    * A shot leaves getSpawnOffset ahead of the unit's centre, along its facing.
    */
   @Override
   public strictfp PointF getTurretMuzzlePosition(int weapon) {
      tmpPoint.set(this.posX + MathUtil.cos(this.facing) * this.getSpawnOffset(weapon), this.posY + MathUtil.sin(this.facing) * this.getSpawnOffset(weapon));
      return tmpPoint;
   }

   public strictfp float getMaxHealth() {
      return this.maxHealth;
   }
}
