package com.prideto.rts.gameFramework.utility;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;

import java.util.ArrayList;

/**
 * The units standing on the map, for overlap and target searches. It is rebuilt every tick from
 * the live objects that no transport carries; a unit taken aboard is removed at once.
 */
public strictfp class UnitGrid {
    public final ArrayList<Unit> units = new ArrayList<>();

    public void rebuild() {
        this.units.clear();
        for (final GameObject object : GameObject.activeObjects) {
            if (object instanceof Unit && object.transporter == null) {
                this.units.add((Unit) object);
            }
        }
    }

    public void remove(final GameObject object) {
        this.units.remove(object);
    }
}
