package com.prideto.rts.gameFramework.audio;

/**
 * Stand-in for the sound device: it plays nothing. The game asks it for positional sounds by
 * number, with a volume and optionally a pitch.
 */
public strictfp class SoundPlayer {
    public static final int hoverHum = 1;
    public static final int fireCannon = 2;
    public static final int impactCannon = 3;
    public static final int SOUND_GUN = 4;
    public static final int SOUND_ROCKET = 5;
    public static final int largeExplosion = 6;

    public static void play(final int sound, final float volume, final float x, final float y) {
    }

    public static void play(final int sound, final float volume, final float pitch, final float x, final float y) {
    }
}
