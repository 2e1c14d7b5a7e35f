package com.prideto.rts.game.units.logic;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.game.units.ArmedUnit;
import com.prideto.rts.game.units.action.Ability;

/**
 * An action that queues production of the kind named by target, taking buildTime ticks. Its
 * button shows how many are queued.
 */
public strictfp class ProductionAbility extends Ability {
    public String name;
    public String description = "";
    public String target;
    public float buildTime = 100.0f;

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public boolean isAvailable(final GameObject object, final boolean pressed) {
        return !object.removed && object.isComplete();
    }

    /**
     * A queued item can be taken off the queue again.
     */
    @Override
    public boolean canCancel(final GameObject object) {
        return this.getCount(object, false) > 0;
    }

    @Override
    public int getCount(final GameObject object, final boolean pressed) {
        return ((ArmedUnit) object).getQueuedCount(this.id, pressed);
    }
}
