package com.prideto.rts.game.units;

/**
 * How a unit attacks; bombers only pick targets on an attack-move.
 */
public enum AttackStyle {
    normal,
    bomber
}
