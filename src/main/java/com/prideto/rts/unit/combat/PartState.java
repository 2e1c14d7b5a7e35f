package com.prideto.rts.unit.combat;

/**
 * Where one part of a walker is now, relative to the unit's centre, and its step state.
 */
public strictfp class PartState {
    public int index;
    public boolean needsReset;
    public boolean dirty;
    public boolean dropped;
    public float x;
    public float y;
    public float rotation;
    public float height;
    public float targetX;
    public float targetY;
    public float restDistanceSq;
    public float targetAngle;
    public float targetDistanceSq;
    public float attachAngle;
    public float attachDistanceSq;
    public boolean lifted;
    public boolean landed;
    public boolean overWater;

    public PartState(CombatUnit owner) {
    }
}
