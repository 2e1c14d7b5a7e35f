package com.prideto.rts.game.units.logic;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;

import java.util.ArrayList;

/**
 * An area-effect turret: every enemy within range of the point takes the cost as damage, and the
 * unit pays the cost from its energy for each.
 */
public final strictfp class AreaEffect {
    private AreaEffect() {
    }

    public static void apply(final Unit unit, final float x, final float y, final float z, final float range, final float cost) {
        for (final Unit other : new ArrayList<>(GameEngine.getInstance().unitGrid.units)) {
            if (!other.removed && unit.team.isEnemy(other.team) && MathUtil.distance(x, y, other.posX, other.posY) <= range) {
                other.takeDamage(unit, cost, null);
                unit.energy -= cost;
            }
        }
    }
}
