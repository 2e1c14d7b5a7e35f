/*
 * Stores ground marks as filled circles in a static list and draws them each frame. spawn and
 * spawnCrater each construct a Wreck, which adds itself to all.
 */
package com.prideto.rts.game;

import android.graphics.Color;
import android.graphics.Paint;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.GameEngine;

import java.util.ArrayList;

/**
 * Marks left on the ground: the burnt-out remains of a unit and the craters of explosions.
 */
public strictfp class Wreck {
    public static final ArrayList<Wreck> all = new ArrayList<>();
    /**
     * One Paint is shared and recoloured for each mark.
     */
    static final Paint paint = new Paint();

    final float posX;
    final float posY;
    final float radius;
    final int color;

    Wreck(final float x, final float y, final float radius, final int color) {
        this.posX = x;
        this.posY = y;
        this.radius = radius;
        this.color = color;
        Wreck.all.add(this);
    }

    public static void spawn(final Unit unit) {
        // The radius is the unit's radius, but never below 6.
        new Wreck(unit.posX, unit.posY, Math.max(6.0f, unit.radius), Color.argb(200, 40, 35, 30));
    }

    public static void spawnCrater(final float x, final float y) {
        new Wreck(x, y, 5.0f, Color.argb(160, 60, 50, 40));
    }

    public static void drawAll() {
        final GameEngine engine = GameEngine.getInstance();
        // Drawn in list order, so newer marks are painted over older ones; no code here removes
        // entries.
        for (final Wreck wreck : Wreck.all) {
            Wreck.paint.setColor(wreck.color);
            engine.renderer.drawCircle(wreck.posX - engine.viewX, wreck.posY - engine.viewY, wreck.radius, Wreck.paint);
        }
    }
}
