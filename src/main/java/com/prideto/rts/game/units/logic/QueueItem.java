package com.prideto.rts.game.units.logic;

/**
 * One queued production: the action that queued it, the kind it makes and how long it takes.
 */
public strictfp class QueueItem {
    public final String actionId;
    public final String target;
    public final float buildTime;

    public QueueItem(final String actionId, final String target, final float buildTime) {
        this.actionId = actionId;
        this.target = target;
        this.buildTime = buildTime;
    }
}
