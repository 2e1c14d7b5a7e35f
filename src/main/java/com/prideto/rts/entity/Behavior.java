package com.prideto.rts.entity;

/**
 * How a unit moves over the map: on the ground, or hovering over land and water alike.
 */
public enum Behavior {
    GROUND,
    HOVER
}
