package com.prideto.rts.game.units.logic;

import android.graphics.PointF;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;
import com.prideto.rts.unit.combat.UnitDefinition;

import java.io.IOException;
import java.util.ArrayList;

/**
 * What a unit is producing, first item first. progress is how far the first item is, from 0
 * to 1; finished items go to the host.
 */
public strictfp class ProductionQueue {
    final QueueHost host;
    final ArrayList<QueueItem> items = new ArrayList<>();
    public float progress;
    public PointF rallyPoint;

    public ProductionQueue(final QueueHost host) {
        this.host = host;
    }

    public void add(final Ability action) {
        final ProductionAbility production = (ProductionAbility) action;
        this.items.add(new QueueItem(production.getId(), production.target, production.buildTime));
    }

    /**
     * A used action is queued when it is a production action.
     */
    public void onAction(final Ability action, final boolean enabled) {
        if (action instanceof ProductionAbility) {
            this.add(action);
        }
    }

    /**
     * Takes the last queued item of the action off the queue; cancelling the first one loses its
     * progress.
     */
    public void cancel(final Ability action, final boolean flag) {
        for (int i = this.items.size() - 1; i >= 0; --i) {
            if (this.items.get(i).actionId.equals(action.getId())) {
                this.items.remove(i);
                if (i == 0) {
                    this.progress = 0.0f;
                }
                return;
            }
        }
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public void update(final float delta) {
        if (this.items.isEmpty()) {
            return;
        }
        final QueueItem item = this.items.get(0);
        this.progress += delta / item.buildTime;
        if (this.progress >= 1.0f) {
            this.items.remove(0);
            this.progress = 0.0f;
            this.host.onQueueItemCompleted(item);
        }
    }

    public int countQueued(final String actionId, final boolean pressed, final boolean flag2) {
        int count = 0;
        for (final QueueItem item : this.items) {
            if (item.actionId.equals(actionId)) {
                ++count;
            }
        }
        return count;
    }

    public int countOf(final ObjectKind kind) {
        int count = 0;
        for (final QueueItem item : this.items) {
            if (kind.name().equals(item.target)) {
                ++count;
            }
        }
        return count;
    }

    public String getLabel(final ObjectKind kind) {
        final int count = this.countOf(kind);
        return count == 0 ? null : kind.name() + " x" + count;
    }

    /**
     * Makes the item's unit on the producer's team at the producer; with a rally point set, the
     * unit goes there, offset to one side so that units do not stack.
     */
    public Unit spawnUnit(final QueueItem item, final int offset, final boolean side) {
        final Unit producer = (Unit) this.host;
        final UnitDefinition definition = UnitDefinition.find(item.target);
        final GameObject object = definition != null ? definition.createUnit() : UnitType.valueOf(item.target).create(false);
        final Unit unit = (Unit) object;
        unit.setTeam(producer.team);
        unit.posX = producer.posX;
        unit.posY = producer.posY;
        unit.facing = producer.facing;
        unit.onCreated();
        if (this.rallyPoint != null) {
            unit.moveTo(this.rallyPoint.x + (side ? offset : -offset), this.rallyPoint.y);
        }
        return unit;
    }

    /**
     * The queued items, first item first, the first item's progress and the rally point.
     */
    public void writeState(final NetWriter writer) throws IOException {
        writer.writeInt(this.items.size());
        for (final QueueItem item : this.items) {
            writer.stream.writeUTF(item.actionId);
            writer.stream.writeUTF(item.target);
            writer.write(item.buildTime);
        }
        writer.write(this.progress);
        writer.write(this.rallyPoint != null);
        if (this.rallyPoint != null) {
            writer.write(this.rallyPoint.x);
            writer.write(this.rallyPoint.y);
        }
    }

    public void readState(final NetReader reader) throws IOException {
        this.items.clear();
        final int count = reader.stream.readInt();
        for (int i = 0; i < count; ++i) {
            this.items.add(new QueueItem(reader.stream.readUTF(), reader.stream.readUTF(), reader.stream.readFloat()));
        }
        this.progress = reader.stream.readFloat();
        this.rallyPoint = reader.stream.readBoolean() ? new PointF(reader.stream.readFloat(), reader.stream.readFloat()) : null;
    }
}
