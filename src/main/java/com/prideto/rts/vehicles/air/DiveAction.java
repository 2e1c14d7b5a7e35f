package com.prideto.rts.vehicles.air;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.game.units.action.AbilityBase;

final class DiveAction extends AbilityBase {
   DiveAction() {
      super(152);
   }

   @Override
   public final boolean isAvailable(GameObject object, boolean pressed) {
      // The object must be a Submarine that is not yet submerged and inside the map bounds;
      // anything else fails the cast.
      return !((Submarine)object).submerged && object.isInMapBounds();
   }

   @Override
   public final String getName() {
      return "Dive";
   }

   @Override
   public final String getDescription() {
      return "-Dive unit underwater.";
   }
}
