/*
 * Holds one shared paint for the rally line, built once in the static initializer as a translucent
 * white dashed stroke.
 */
package com.prideto.rts.game.units.logic;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Paints for lines drawn over the battlefield.
 */
public final strictfp class LinePaints {
    public static final Paint rallyLine = new Paint();

    private LinePaints() {
    }

    static {
        LinePaints.rallyLine.setColor(Color.argb(180, 255, 255, 255));
        LinePaints.rallyLine.setStyle(Paint.Style.STROKE);
        LinePaints.rallyLine.setStrokeWidth(1.5f);
        // Draws 6 units, skips 4, starting at phase 0.
        LinePaints.rallyLine.setPathEffect(new DashPathEffect(new float[] {6.0f, 4.0f}, 0.0f));
    }
}
