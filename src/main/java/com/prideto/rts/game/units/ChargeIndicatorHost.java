package com.prideto.rts.game.units;

/**
 * A unit whose weapons charge before they fire, with the charge shown over it.
 */
public interface ChargeIndicatorHost {
    boolean showsChargeIndicator();

    int getTurretCount();

    float getChargeTime(int turret);
}
