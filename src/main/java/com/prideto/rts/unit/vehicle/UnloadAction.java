package com.prideto.rts.unit.vehicle;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.game.units.TransportHost;
import com.prideto.rts.game.units.action.AbilityBase;
import com.prideto.rts.gameFramework.language.Localizer;

/**
 * Ability 109. It is offered only when not already unloading, over land and with at
 * least one unit aboard. go must be a Unit that implements TransportHost.
 */
final strictfp class UnloadAction extends AbilityBase {
	UnloadAction() {
		super(109);
	}
	
	public String getName() {
		return Localizer.get("gui.actions.unload");
	}
	
	public String getDescription() {
		return "-Will unload all units when stopped";
	}
	
	
	public boolean isAvailable(GameObject go, boolean pressed) {
		
		if (((TransportHost)go).isUnloading()) {
			return false;
		}
		
		return !go.isOverWater() && ((TransportHost)go).getLoadedCount() > 0;
	}
	
	public int getCount(GameObject go, boolean pressed) {
		// The count shown is the number of units carried.
		return ((TransportHost)go).getLoadedCount();
	}
}
