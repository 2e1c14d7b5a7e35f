package com.prideto.rts.gameFramework.utility;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.map.MapView;
import com.prideto.rts.game.units.ArmedUnit;
import com.prideto.rts.game.units.effects.Effects;
import com.prideto.rts.gameFramework.GameEngine;

/**
 * Helpers for units: the tests for cliffs, craters and passengers, and the status, charge and range
 * marks drawn over a unit.
 */
public final strictfp class UnitHelper {
    static final Paint markPaint = createPaint();

    private UnitHelper() {
    }

    public static Paint createPaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    public static boolean isCliff(final float x, final float y) {
        return GameEngine.getInstance().map.tileAt(x, y) == MapView.CLIFF;
    }

    /**
     * No crater is left on water or outside the map.
     */
    public static boolean preventsCrater(final float x, final float y) {
        return !DrawUtils.isInMap(x, y) || DrawUtils.isWater(x, y);
    }

    /**
     * A passenger must be a live, finished, mobile ground unit that no transport carries and that
     * is no transport itself.
     */
    public static boolean canEnterTransport(final Unit unit) {
        return !unit.removed && unit.transporter == null && unit.isComplete() && unit.isMobile() && unit.isGroundUnit() && !unit.isTransport();
    }

    /**
     * A red mark over a unit whose weapons are out of energy.
     */
    public static void drawStatus(final ArmedUnit unit) {
        if (unit.isOutOfAmmo()) {
            final GameEngine engine = GameEngine.getInstance();
            UnitHelper.markPaint.setColor(Color.RED);
            UnitHelper.markPaint.setStyle(Paint.Style.FILL);
            engine.renderer.drawCircle(unit.posX - engine.viewX, unit.posY - engine.viewY - unit.altitude - unit.halfHeight - 4.0f, 3.0f, UnitHelper.markPaint);
        }
    }

    /**
     * A glow at the muzzle of a charging turret, in the colour of its charge effect, growing with
     * the charge.
     */
    public static void drawTurretCharge(final ArmedUnit unit, final Integer chargeEffect, final float fraction, final int turret) {
        final GameEngine engine = GameEngine.getInstance();
        final PointF muzzle = unit.getTurretMuzzlePosition(turret);
        UnitHelper.markPaint.setColor(Effects.colorOf(chargeEffect));
        UnitHelper.markPaint.setAlpha(160);
        UnitHelper.markPaint.setStyle(Paint.Style.FILL);
        engine.renderer.drawCircle(muzzle.x - engine.viewX, muzzle.y - engine.viewY - unit.altitude, 2.0f + 4.0f * fraction, UnitHelper.markPaint);
    }

    public static void drawRangeCircle(final Unit unit, final float range) {
        final GameEngine engine = GameEngine.getInstance();
        UnitHelper.markPaint.setColor(Color.argb(90, 255, 255, 255));
        UnitHelper.markPaint.setStyle(Paint.Style.STROKE);
        engine.renderer.drawCircle(unit.posX - engine.viewX, unit.posY - engine.viewY, range, UnitHelper.markPaint);
    }
}
