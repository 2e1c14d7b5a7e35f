package com.prideto.rts.unit.vehicle;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Selectable;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.unit.action.AbilityBase;
import com.prideto.rts.gameFramework.language.Localization;

/**
 * Ability 109. It is offered only when not already unloading, outside the play area and with at
 * least one unit aboard. go must be a Unit that implements Selectable.
 */
final strictfp class UnloadAction extends AbilityBase {
	UnloadAction() {
		super(109);
	}
	
	public String getName() {
		return Localization.get("gui.actions.unload");
	}
	
	public String getDescription() {
		return "-Will unload all units when stopped";
	}
	
	
	public boolean isAvailable(GameObject go, boolean pressed) {
		
		if (((Selectable)go).isUnloading()) {
			return false;
		}
		
		return !((Unit) go).isInPlayArea() && ((Selectable)go).getLoadedCount() > 0;
	}
	
	public int getCount(GameObject go, boolean pressed) {
		// The count shown is the number of units carried.
		return ((Selectable)go).getLoadedCount();
	}
}
