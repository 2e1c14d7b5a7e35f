package com.prideto.rts.gameFramework.input;

import android.graphics.PointF;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Order;
import com.prideto.rts.entity.OrderType;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.units.ArmedUnit;
import com.prideto.rts.game.units.TransportHost;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.UnitGroup;
import com.prideto.rts.gameFramework.utility.UnitHelper;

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

    /**
     * The unit drawn under a world point, if any.
     */
    public Unit unitAt(final float x, final float y) {
        Unit best = null;
        float bestDistance = Float.MAX_VALUE;
        for (final Unit unit : GameEngine.getInstance().unitGrid.units) {
            final float reach = Math.max(10.0f, Math.max(unit.halfWidth, unit.halfHeight));
            final float distance = MathUtil.distance(x, y, unit.posX, unit.posY - unit.altitude);
            if (!unit.removed && unit.visible && distance <= reach && distance < bestDistance) {
                best = unit;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * A long press on one of the player's units adds it to the selection or takes it out. A tap
     * on a friendly transport sends the selected units that may board into it; a tap on one of
     * the player's other units selects it alone; a tap or long press anywhere else sends the
     * selected units there as one group, and sets the rally point of selected buildings.
     */
    public void onTap(final float x, final float y, final boolean longPress) {
        final Unit unit = this.unitAt(x, y);
        if (longPress && unit != null && InputController.canControl(unit)) {
            unit.selected = !unit.selected;
            this.selectedCount += unit.selected ? 1 : -1;
            this.actionsChanged = true;
            return;
        }
        final ArrayList<Unit> boarding = new ArrayList<>();
        if (unit instanceof TransportHost && unit.canLoadUnits() && InputController.canControl(unit)) {
            for (final Unit selected : this.getSelection()) {
                if (selected != unit && UnitHelper.canEnterTransport(selected)) {
                    boarding.add(selected);
                }
            }
        }
        if (!boarding.isEmpty()) {
            for (final Unit selected : boarding) {
                selected.giveOrder(new Order(OrderType.loadInto, 0.0f, 0.0f, unit));
            }
            return;
        }
        if (unit != null && InputController.canControl(unit)) {
            this.select(unit);
            return;
        }
        final UnitGroup group = new UnitGroup();
        for (final Unit selected : this.getSelection()) {
            if (!selected.isMobile() && selected instanceof ArmedUnit) {
                ((ArmedUnit) selected).setRallyPoint(new PointF(x, y));
            }
            else {
                selected.moveTo(x, y);
                selected.getOrder(0).group = group;
                group.units.add(selected);
            }
        }
    }

    public void removeObject(final GameObject object) {
        if (object.selected) {
            object.selected = false;
            --this.selectedCount;
            this.actionsChanged = true;
        }
    }
}
