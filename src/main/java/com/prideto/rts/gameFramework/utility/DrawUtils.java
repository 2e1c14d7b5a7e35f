package com.prideto.rts.gameFramework.utility;

import android.graphics.Color;
import android.graphics.Paint;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.map.MapView;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.GameEntity;
import com.prideto.rts.gameFramework.effects.Particle;
import com.prideto.rts.gameFramework.effects.ParticleLayer;
import com.prideto.rts.gameFramework.effects.ParticleType;
import com.prideto.rts.gameFramework.effects.ParticleUtils;

import java.util.HashMap;

/**
 * Paints and map tests shared by the drawing and placement code.
 */
public final strictfp class DrawUtils {
    static final HashMap<Long, Paint> paints = new HashMap<>();

    private DrawUtils() {
    }

    /**
     * A paint of the given alpha, green and blue.
     */
    public static Paint getPaint(final int alpha, final int green, final int blue, final Paint.Style style) {
        return getPaint(Color.argb(alpha, 0, green, blue), style);
    }

    public static Paint getPaint(final int argb, final Paint.Style style) {
        final long key = ((long) argb << 1) | style.ordinal();
        Paint paint = DrawUtils.paints.get(key);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(argb);
            paint.setStyle(style);
            paint.setStrokeWidth(1.0f);
            DrawUtils.paints.put(key, paint);
        }
        return paint;
    }

    public static boolean isInMap(final float x, final float y) {
        return GameEngine.getInstance().map.tileAt(x, y) != 0;
    }

    public static boolean isWater(final float x, final float y) {
        return GameEngine.getInstance().map.tileAt(x, y) == MapView.WATER;
    }

    /**
     * Whether a unit can be put down at the point: inside the map, on ground it can stand on, and
     * clear of every other unit on the map but the transport it leaves.
     */
    public static boolean isClearAt(final GameObject object, final float x, final float y) {
        final Unit unit = (Unit) object;
        if (!GameEngine.getInstance().map.isPassable(unit, x, y)) {
            return false;
        }
        for (final Unit other : GameEngine.getInstance().unitGrid.units) {
            if (other != unit && other != unit.transporter && !other.removed && other.overlaps(unit, x, y)) {
                return false;
            }
        }
        return true;
    }

    public static Particle spawnSmoke(final GameEntity object) {
        final Particle particle = GameEngine.getInstance().effects.addParticle(object.posX, object.posY, object.altitude, ParticleType.custom, false, ParticleLayer.verylow);
        if (particle != null) {
            ParticleUtils.styleSmoke(particle);
        }
        return particle;
    }
}
