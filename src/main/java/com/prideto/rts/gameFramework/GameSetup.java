package com.prideto.rts.gameFramework;

/**
 * How the battle was set up, with the rules that multiplayer games agree on.
 */
public strictfp class GameSetup {
    public final Rules rules = new Rules();

    public static strictfp class Rules {
        public boolean disableDeathExplosions;
    }
}
