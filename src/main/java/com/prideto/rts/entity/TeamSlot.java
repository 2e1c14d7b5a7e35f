package com.prideto.rts.entity;

import com.prideto.rts.gameFramework.effects.Ghost;

/**
 * What one team knows of an object: whether it has seen it, its size then, and the ghost left
 * where it went out of sight.
 */
strictfp class TeamSlot {
    boolean seen;
    int size;
    Ghost ghost;
}
