package com.prideto.rts.entity;

/**
 * A kind of game object: a hand-written UnitType or a data-driven UnitDefinition. name() tells
 * kinds apart in saved games.
 */
public interface ObjectKind {
    String name();
}
