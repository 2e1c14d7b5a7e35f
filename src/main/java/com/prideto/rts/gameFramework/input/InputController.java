package com.prideto.rts.gameFramework.input;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.GameEngine;

import java.util.ArrayList;

/**
 * The player's hand on the game: which units are selected, and what a tap on the battlefield
 * does with them.
 */
public strictfp class InputController {
    public int selectedCount;
    /** Set when the action buttons of the selection must be built again. */
    public boolean actionsChanged;

    /**
     * Whether the local player may give orders to the object: it is on the local team or an ally.
     */
    public static boolean canControl(final GameObject object) {
        final GameEngine engine = GameEngine.getInstance();
        return object.team != null && engine.localTeam != null && !engine.localTeam.isEnemy(object.team);
    }

    public ArrayList<Unit> getSelection() {
        final ArrayList<Unit> selection = new ArrayList<>();
        for (final GameObject object : GameObject.activeObjects) {
            if (object.selected && object instanceof Unit) {
                selection.add((Unit) object);
            }
        }
        return selection;
    }

    public void select(final Unit unit) {
        for (final Unit other : this.getSelection()) {
            other.selected = false;
        }
        unit.selected = true;
        this.selectedCount = 1;
        this.actionsChanged = true;
    }

    public void removeObject(final GameObject object) {
        if (object.selected) {
            object.selected = false;
            --this.selectedCount;
            this.actionsChanged = true;
        }
    }
}
