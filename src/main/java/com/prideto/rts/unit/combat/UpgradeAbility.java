package com.prideto.rts.unit.combat;

import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.game.units.logic.ProductionAbility;

/**
 * A production item that, once finished, turns its producer into the definition named by
 * target.
 */
public strictfp class UpgradeAbility extends ProductionAbility {
    public AbilityKind kind = AbilityKind.upgrade;

    @Override
    public ObjectKind getUpgradeType() {
        return UnitDefinition.find(target);
    }
}
