package com.prideto.rts.gameFramework;

import com.prideto.rts.entity.Unit;

import java.util.ArrayList;

/**
 * Units that were given one order together.
 */
public strictfp class UnitGroup {
    public final ArrayList<Unit> units = new ArrayList<>();
}
