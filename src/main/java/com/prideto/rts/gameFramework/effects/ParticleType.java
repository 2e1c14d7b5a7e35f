package com.prideto.rts.gameFramework.effects;

/**
 * How a particle is styled: custom ones are filled in by their caller.
 */
public enum ParticleType {
    custom
}
