package com.prideto.rts.vehicles.air;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.game.units.action.AbilityBase;
import com.prideto.rts.gameFramework.language.Localizer;

final class UnloadAction extends AbilityBase {
   UnloadAction() {
      super(109);
   }

   @Override
   public final int getCount(GameObject object, boolean pressed) {
      return ((Dropship)object).loadedUnits.size();
   }

   @Override
   public final boolean isAvailable(GameObject object, boolean pressed) {
      // Offered only when not already unloading, over land, and with at least one unit
      // aboard. getCount shows how many.
      return ((Dropship)object).unloading ? false : !object.isOverWater() && ((Dropship)object).loadedUnits.size() > 0;
   }

   @Override
   public final String getName() {
      return Localizer.get("gui.actions.unload");
   }

   @Override
   public final String getDescription() {
      return "-Will unload all units when stopped";
   }
}
