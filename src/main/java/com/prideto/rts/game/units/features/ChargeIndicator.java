package com.prideto.rts.game.units.features;

import com.prideto.rts.R;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.units.ChargeIndicatorHost;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.graphics.Renderer;

import java.util.ArrayList;

/**
 * Charging weapons: while a registered unit has a target, each of its weapons charges toward its
 * charge time; the marks shown over it are a yellow dot while charging and a green one when
 * ready. Units register again every tick they show a charge.
 */
public final strictfp class ChargeIndicator {
    public static final ArrayList<ChargeIndicatorHost> hosts = new ArrayList<>();
    public static GameImage readyImage;
    public static GameImage chargingImage;

    private ChargeIndicator() {
    }

    public static void loadAssets() {
        final Renderer renderer = GameEngine.getInstance().renderer;
        ChargeIndicator.readyImage = renderer.loadSprite(R.drawable.charge_ready);
        ChargeIndicator.chargingImage = renderer.loadSprite(R.drawable.charge_charging);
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
