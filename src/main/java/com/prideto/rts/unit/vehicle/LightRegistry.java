package com.prideto.rts.unit.vehicle;

import com.prideto.rts.entity.Behavior;
import com.prideto.rts.entity.Unit;

/**
 * Base of the ground units: hover units cross water as well as land, the rest stay on land.
 * loadAssets loads the family's shared hover icons, once however often it is called.
 */
public abstract strictfp class LightRegistry extends Unit {
   static boolean assetsLoaded;

   public LightRegistry(boolean prototype) {
      super(prototype);
   }

   public static void loadAssets() {
      if (assetsLoaded) {
         return;
      }
      HoverBase.loadIcons();
      assetsLoaded = true;
   }

   @Override
   public boolean canCrossWater() {
      return getBehavior() == Behavior.HOVER;
   }
}
