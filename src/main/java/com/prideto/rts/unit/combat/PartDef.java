package com.prideto.rts.unit.combat;

import com.prideto.rts.gameFramework.graphics.GameImage;

/**
 * A leg or foot of a walker: where it rests and attaches, how far it may lag before stepping,
 * how fast it lifts and moves, and its images.
 */
public strictfp class PartDef {
    public boolean fixedToBody;
    public float restForward;
    public float restSide;
    public float attachForward;
    public float attachSide;
    public int[] neighbors = new int[0];
    public float stepDistance = 10.0f;
    public float stepDistanceNeighborLifted = 20.0f;
    public float moveSpeed = 2.0f;
    public float turnSpeed = 10.0f;
    public float liftSpeed = 0.5f;
    public boolean stepEffect;
    public GameImage footImage;
    public boolean footOnTop;
    public GameImage legImage;
}
