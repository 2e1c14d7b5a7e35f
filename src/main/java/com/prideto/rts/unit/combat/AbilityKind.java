package com.prideto.rts.unit.combat;

/**
 * What finishing a production item does: make a unit, or upgrade the producer.
 */
public enum AbilityKind {
    unit,
    upgrade
}
