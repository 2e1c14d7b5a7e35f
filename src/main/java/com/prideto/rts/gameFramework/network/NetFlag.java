package com.prideto.rts.gameFramework.network;

/**
 * What a reader does with an object reference it cannot resolve.
 */
public enum NetFlag {
    /** Log the missing id and read the reference as null. */
    warn
}
