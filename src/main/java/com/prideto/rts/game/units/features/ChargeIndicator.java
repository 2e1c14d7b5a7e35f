package com.prideto.rts.game.units.features;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.units.ChargeIndicatorHost;
import com.prideto.rts.gameFramework.graphics.GameImage;

import java.util.ArrayList;

/**
 * Charging weapons: while a registered unit has a target, each of its weapons charges toward its
 * charge time; the marks shown over it are a yellow dot while charging and a green one when
 * ready. Units register again every tick they show a charge.
 */
public final strictfp class ChargeIndicator {
    public static final ArrayList<ChargeIndicatorHost> hosts = new ArrayList<>();
    public static final GameImage readyImage = ChargeIndicator.dot(Color.rgb(80, 255, 80));
    public static final GameImage chargingImage = ChargeIndicator.dot(Color.rgb(255, 220, 60));

    private ChargeIndicator() {
    }

    static GameImage dot(final int color) {
        final int[] pixels = new int[64];
        for (int i = 0; i < pixels.length; ++i) {
            final int x = i % 8;
            final int y = i / 8;
            pixels[i] = (x - 3.5f) * (x - 3.5f) + (y - 3.5f) * (y - 3.5f) <= 12.0f ? color : 0;
        }
        return new GameImage(Bitmap.createBitmap(pixels, 8, 8, Bitmap.Config.ARGB_8888));
    }

    public static void register(final ChargeIndicatorHost host) {
        if (!ChargeIndicator.hosts.contains(host)) {
            ChargeIndicator.hosts.add(host);
        }
    }

    public static void update(final float delta, final ChargeIndicatorHost host) {
        if (!ChargeIndicator.hosts.contains(host)) {
            return;
        }
        final Unit unit = (Unit) host;
        for (int i = 0; i < host.getTurretCount(); ++i) {
            unit.weaponCharge[i] = unit.getAttackTarget() != null ? Math.min(host.getChargeTime(i), unit.weaponCharge[i] + delta) : 0.0f;
        }
    }
}
