package com.prideto.rts.unit.combat;

/**
 * A run of frames in a definition's image, each shown for frameDuration ticks, optionally played
 * forward and back, with the unit's scale going from startScale to endScale over the run.
 */
public strictfp class AnimationSequence {
    public int startFrame;
    public int endFrame = -1;
    public boolean pingPong;
    public float frameDuration = 5.0f;
    public float startScale = 1.0f;
    public float endScale = 1.0f;

    public boolean isDefined() {
        return endFrame >= startFrame;
    }
}
