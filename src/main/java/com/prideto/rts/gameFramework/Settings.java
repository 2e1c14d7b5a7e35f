package com.prideto.rts.gameFramework;

/**
 * The player's display and game settings.
 */
public strictfp class Settings {
    public boolean showUnitPaths = true;
    public boolean showHealthBars = true;
    public boolean shadows = true;
    /** Whether units report themselves ready, as the load bars show it. */
    public boolean enabled = true;
}
