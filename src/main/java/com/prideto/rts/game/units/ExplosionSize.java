/*
 * Four explosion sizes, in order verysmall, small, normal, large.
 */
package com.prideto.rts.game.units;

public enum ExplosionSize {
    verysmall,
    small,
    normal,
    large
}
