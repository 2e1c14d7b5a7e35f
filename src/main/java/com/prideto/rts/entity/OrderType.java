/*
 * Order kinds a unit queues; saves store each kind's ordinal, so their order matters.
 */
package com.prideto.rts.entity;

public enum OrderType {
    move,
    attack,
    attackMove,
    build,
    repair,
    loadInto,
    loadUp,
    reclaim
}
