/*
 * Records, for each map tile, the building that blocks it. MapView.isPassable asks isBlocked, and
 * refresh writes or clears one building's tiles according to its current state.
 */
package com.prideto.rts.game.map;

import android.graphics.Rect;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.GameEngine;

/**
 * Which tiles a building closes to movement. refresh re-marks the tiles of one building: a live
 * building holds the tiles of its hit box, others free them.
 */
public strictfp class PathMap {
    final Unit[][] blockedBy;

    public PathMap(final MapView map) {
        this.blockedBy = new Unit[map.width][map.height];
    }

    public void refresh(final Unit building) {
        final MapView map = GameEngine.getInstance().map;
        final boolean blocks = !building.removed && building.isBuilding();
        final Rect box = building.getHitBox();
        // toTile writes the map's shared tileX and tileY, so they are copied at once. The hit box
        // is offset from the building's own tile, and both bounds are inclusive.
        map.toTile(building.posX, building.posY);
        final int baseX = map.tileX;
        final int baseY = map.tileY;
        for (int x = baseX + box.left; x <= baseX + box.right; ++x) {
            for (int y = baseY + box.top; y <= baseY + box.bottom; ++y) {
                if (!map.isValidTile(x, y)) {
                    continue;
                }
                if (blocks) {
                    this.blockedBy[x][y] = building;
                }
                else if (this.blockedBy[x][y] == building) {
                    this.blockedBy[x][y] = null;
                }
            }
        }
    }

    public boolean isBlocked(final int x, final int y, final Unit unit) {
        final Unit building = this.blockedBy[x][y];
        // A building is never blocked by its own tiles.
        return building != null && building != unit;
    }
}
