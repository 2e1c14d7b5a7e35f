package com.prideto.rts.gameFramework.effects;

/**
 * How much a particle matters; the effects stand-in drops the lowest layer first when full.
 */
public enum ParticleLayer {
    verylow,
    low
}
