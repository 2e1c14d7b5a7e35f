package com.prideto.rts.game.units.action;

/**
 * An ability known by a number.
 */
public abstract strictfp class AbilityBase extends Ability {
    protected AbilityBase(final int id) {
        this.id = String.valueOf(id);
    }
}
