package com.prideto.rts.game.units;

/**
 * Which enemies a unit may pick: those in range, or also those out of range but in sight.
 */
public enum TargetMode {
    inRange,
    outOfRange
}
