package com.prideto.rts.game.units;

/**
 * The ground a data-driven unit moves over. OVER_CLIFF units also climb cliffs, slowed.
 */
public enum MovementType {
    NONE,
    LAND,
    WATER,
    AIR,
    OVER_CLIFF,
    OVER_CLIFF_WATER
}
