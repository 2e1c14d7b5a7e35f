package com.prideto.rts.game.units;

import com.prideto.rts.entity.Unit;

/**
 * A unit that carries others: it says whether it takes a unit, takes it, and reports its cargo
 * and whether it is unloading.
 */
public interface TransportHost {
    boolean canLoad(Unit unit);

    boolean loadUnit(Unit unit);

    boolean isUnloading();

    int getLoadedCount();
}
