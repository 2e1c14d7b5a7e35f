/*
 * Holds each side's identity, credits and unitsChanged flag, and tints sprites for each team.
 * Every Team that is constructed adds itself to all, which getTeam searches. onObjectRemoved sets
 * the flag on the removed object's team.
 */
package com.prideto.rts.game;

import android.graphics.Color;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.gameFramework.graphics.Sprite;

import java.util.ArrayList;

/**
 * A side in the battle. index (0 to 9) picks its colour and its per-team slots; visibility counts,
 * per tile, the ticks since the team last saw it.
 */
public strictfp class Team {
    public static final ArrayList<Team> all = new ArrayList<>();
    /**
     * Ten colours, one per slot; buildTeamSprites makes one tinted copy of a sprite for each.
     */
    static final int[] colors = {Color.rgb(40, 110, 255), Color.rgb(230, 40, 40), Color.rgb(40, 200, 60), Color.rgb(240, 210, 40), Color.rgb(160, 60, 220), Color.rgb(40, 210, 210), Color.rgb(250, 140, 30), Color.rgb(240, 110, 190), Color.rgb(140, 140, 140), Color.rgb(250, 250, 250)};

    public final int index;
    public byte[][] visibility;
    public int credits;
    public boolean unitsChanged;

    public Team(final int index) {
        this.index = index;
        Team.all.add(this);
    }

    /**
     * A linear search that returns the first team added with that index, or null when none has it.
     */
    public static Team getTeam(final int index) {
        for (final Team team : Team.all) {
            if (team.index == index) {
                return team;
            }
        }
        return null;
    }

    public static void onObjectRemoved(final GameObject object) {
        if (object.team != null) {
            object.team.setUnitsChanged(true);
        }
    }

    public void setUnitsChanged(final boolean changed) {
        this.unitsChanged = changed;
    }

    public boolean isEnemy(final Team other) {
        // Every other non-null team counts as an enemy; a null team never does.
        return other != null && other != this;
    }

    public void addCredits(final int amount) {
        this.credits += amount;
    }

    /**
     * One copy of the sprite per team slot, its colours blended halfway toward the team colour.
     */
    public static Sprite[] buildTeamSprites(final Sprite sprite) {
        final Sprite[] sprites = new Sprite[Team.colors.length];
        for (int slot = 0; slot < sprites.length; ++slot) {
            final Sprite tinted = sprite.newBitmap(sprite.width, sprite.height);
            final int tint = Team.colors[slot];
            tinted.beginEdit();
            for (int x = 0; x < sprite.width; ++x) {
                for (int y = 0; y < sprite.height; ++y) {
                    final int pixel = sprite.getPixel(x, y);
                    // Alpha is kept, and each colour channel is averaged with the tint and rounded
                    // down by integer division. Example: red 200 with a tint red of 40 gives 120,
                    // and red 0 gives 20.
                    tinted.setPixel(x, y, Color.argb(Color.alpha(pixel), (Color.red(pixel) + Color.red(tint)) / 2, (Color.green(pixel) + Color.green(tint)) / 2, (Color.blue(pixel) + Color.blue(tint)) / 2));
                }
            }
            tinted.endEdit();
            sprites[slot] = tinted;
        }
        return sprites;
    }
}
