package com.prideto.rts.game.units.logic;

/**
 * A unit with a production queue, told when an item is finished.
 */
public interface QueueHost {
    void onQueueItemCompleted(QueueItem item);
}
