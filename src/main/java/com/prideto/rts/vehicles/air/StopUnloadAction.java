/*
 * Cancel action for a Dropship, tied to its unloading flag. The object is cast to Dropship, so it
 * only applies to that class. Once the flag is cleared, Dropship.update stops letting units off;
 * cargo still aboard stays loaded.
 */
package com.prideto.rts.vehicles.air;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.game.units.action.AbilityBase;
import com.prideto.rts.gameFramework.language.Localizer;

final class StopUnloadAction extends AbilityBase {
   StopUnloadAction() {
      super(110);
   }

   @Override
   public final boolean isAvailable(GameObject object, boolean pressed) {
      // Use and cancel are both available exactly while unloading. Dropship.onAbilityChanged clears
      // the flag.
      return ((Dropship)object).unloading;
   }

   @Override
   public final boolean canCancel(GameObject object) {
      return ((Dropship)object).unloading;
   }

   @Override
   public final String getName() {
      return Localizer.get("gui.actions.cancel");
   }

   @Override
   public final String getDescription() {
      return "-Stop unloading";
   }
}
