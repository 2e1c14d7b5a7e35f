package com.prideto.rts.entity;

import com.prideto.rts.gameFramework.UnitGroup;

/**
 * One entry in a unit's order queue: where to go, or which object to go to, and the group of
 * units that were given it together.
 */
public strictfp class Order {
    public OrderType type;
    public float targetX;
    public float targetY;
    public GameObject target;
    public UnitGroup group;

    public Order(final OrderType type, final float targetX, final float targetY, final GameObject target) {
        this.type = type;
        this.targetX = targetX;
        this.targetY = targetY;
        this.target = target;
    }

    public float getTargetX() {
        return this.target != null ? this.target.posX : this.targetX;
    }

    public float getTargetY() {
        return this.target != null ? this.target.posY : this.targetY;
    }

    public boolean isSameAs(final Order other) {
        return this.type == other.type && this.target == other.target && this.targetX == other.targetX && this.targetY == other.targetY;
    }
}
