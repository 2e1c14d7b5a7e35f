/*
 * A water-only unarmed unit built on Viewport. The constructor fixes frame size, health and draw
 * layer. loadTextures must run before getBodyImage, since that method indexes the team frames.
 * Choosing the Dive ability sets the submerged flag. update, isUnderwater and getTeamPaint read
 * that flag to lower the unit, mark it underwater and draw it faintly. writeState and readState
 * send the flag ahead of the parent state, in the same order.
 */
package com.prideto.rts.vehicles.air;

import android.graphics.Paint;

import com.prideto.rts.R;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.Sprite;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A small unarmed submarine. It keeps to the water; its Dive action takes it below the surface,
 * where it sits under the waterline and shows faintly.
 */
public final class Submarine extends Viewport {
   public static final Ability DIVE_ACTION = new DiveAction();
   static final ArrayList actions = new ArrayList();
   static final Paint submergedPaint = new Paint();
   /**
    * Null until loadTextures runs; the constructor copies it into bodyImage, so a submarine made
    * earlier keeps a null bodyImage.
    */
   static Sprite texture = null;
   static Sprite[] frames = new Sprite[10];

   boolean submerged;

   public Submarine(boolean prototype) {
      super(prototype);
      this.setFrameWidth(14);
      this.setFrameHeight(30);
      this.barWidth = 10.0F;
      this.selectionRadius = this.barWidth;
      this.maxHealth = 200.0F;
      this.health = this.maxHealth;
      this.drawLayer = 1;
      this.bodyImage = texture;
   }

   public static strictfp void loadTextures() {
      texture = GameEngine.getInstance().renderer.loadSprite(R.drawable.submarine);
      frames = Team.buildTeamSprites(texture);
   }

   @Override
   public final ObjectKind getKind() {
      return UnitType.submarine;
   }

   @Override
   public final strictfp Sprite getBodyImage() {
      // Indexed by team, from the per-team sprites loadTextures built.
      return frames[this.team.index];
   }

   @Override
   public final strictfp Paint getTeamPaint() {
      // The submerged paint's alpha of 110 out of 255 draws the hull faint.
      return this.submerged ? submergedPaint : super.getTeamPaint();
   }

   @Override
   public final strictfp ArrayList getActions() {
      return actions;
   }

   @Override
   public final strictfp void onAbilityChanged(Ability ability, boolean enabled) {
      // Only the Dive action is handled, and it only ever sets submerged; nothing in this class
      // sets it back.
      if (ability == DIVE_ACTION) {
         this.submerged = true;
      }
   }

   @Override
   public final strictfp boolean canCrossLand() {
      return false;
   }

   @Override
   public final strictfp boolean isUnderwater() {
      return this.submerged;
   }

   @Override
   public final strictfp void update(float delta) {
      super.update(delta);
      if (!this.removed) {
         // Eases toward -5 when submerged, or 0 at the surface, moving by at most 0.1 * delta per
         // update, so 0.1 when delta is 1.
         this.altitude = MathUtil.approach(this.altitude, this.submerged ? -5.0F : 0.0F, 0.1F * delta);
      }
   }

   /**
    * The submarine has no weapon.
    */
   @Override
   public final strictfp void fireWeapon(Unit target, int weapon) {
   }

   @Override
   public final strictfp float getAttackRange() {
      return 0.0F;
   }

   @Override
   public final strictfp float getSpawnOffset(int weapon) {
      return 0.0F;
   }

   @Override
   public final strictfp float getMaxSpeed() {
      return 1.0F;
   }

   @Override
   public final strictfp void writeState(NetWriter writer) throws IOException {
      // The flag goes before the parent's state; readState must read it first in the same way, or
      // every later value is misread.
      writer.write(this.submerged);
      super.writeState(writer);
   }

   @Override
   public final strictfp void readState(NetReader reader) throws IOException {
      this.submerged = reader.stream.readBoolean();
      super.readState(reader);
   }

   static {
      // Runs once at class load, so every submarine returns this same one-entry list from
      // getActions.
      actions.add(DIVE_ACTION);
      submergedPaint.setAlpha(110);
   }
}
