/*
 * Ability 110 cancels an unload: it is offered only while the TransportHost go reports
 * isUnloading, and the pressed flag is ignored.
 */
package com.prideto.rts.unit.vehicle;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.game.units.TransportHost;
import com.prideto.rts.game.units.action.AbilityBase;
import com.prideto.rts.gameFramework.language.Localizer;

final strictfp class StopUnloadAction extends AbilityBase {
	StopUnloadAction() {
		super(110);
	}
	
	public String getName() {
		return Localizer.get("gui.actions.cancel");
	}

	
	public String getDescription() {
		return "-Stop unloading";
	}
	
	public boolean isAvailable(GameObject go) {
		return isAvailable(go, false);
	}
	
	public boolean isAvailable(GameObject go, boolean pressed) {
		// go must implement TransportHost, or the cast fails.
		return ((TransportHost)go).isUnloading();
	}
}
