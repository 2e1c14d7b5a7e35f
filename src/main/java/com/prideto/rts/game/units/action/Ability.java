package com.prideto.rts.game.units.action;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;

/**
 * Something a unit can be told to do from its action buttons: a name and description to show,
 * whether it can be used now and a count to show with it.
 */
public abstract strictfp class Ability {
    public String id;

    public String getId() {
        return this.id;
    }

    public abstract String getName();

    public abstract String getDescription();

    public abstract boolean isAvailable(GameObject object, boolean pressed);

    /**
     * Whether the action can be used when it is not being pressed.
     */
    public boolean isAvailable(final GameObject object) {
        return this.isAvailable(object, false);
    }

    /**
     * The number shown on the button, or -1 for none.
     */
    public int getCount(final GameObject object, final boolean pressed) {
        return -1;
    }

    public boolean canCancel(final GameObject object) {
        return false;
    }

    /**
     * The kind an upgrade turns its unit into, or null when the action is no upgrade.
     */
    public ObjectKind getUpgradeType() {
        return null;
    }
}
