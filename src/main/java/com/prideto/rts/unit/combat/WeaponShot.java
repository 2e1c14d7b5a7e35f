/*
 * Plain data for one kind of shot: damage, flight, looks and what it may hit. UnitDefinition fills
 * it by reflection, one public field per JSON key. Any key left out keeps the initial value
 * written here, such as 10 direct damage and speed 5. A weapon refers to a shot by its position in
 * the definition's projectiles array.
 */
package com.prideto.rts.unit.combat;

import com.prideto.rts.gameFramework.graphics.GameImage;

/**
 * A definition's kind of shot; a weapon names it by index. A -1 time or gravity keeps the
 * projectile's own default.
 */
public strictfp class WeaponShot {
    public float directDamage = 10.0f;
    public float areaRadius;
    public float areaDamage;
    public float buildingDamageMultiplier = 1.0f;
    public float shieldDamageMultiplier = 1.0f;
    public float inaccuracy;
    public float arcHeight;
    public float speed = 5.0f;
    public float speedVariance;
    public boolean homing = true;
    public int imageIndex;
    public GameImage customImage;
    public float drawScale = 1.0f;
    public boolean targetsGround;
    public float targetSpread;
    public int color = 0xFFFFFF80;
    public int trailEffect = -1;
    public int explodeEffect = -1;
    public boolean hitsAir = true;
    public boolean hitsGround = true;
    public boolean passThrough;
    public int attachedEffect = -1;
    public boolean alwaysVisible;
    public float maxTime = -1.0f;
    public float fadeTime = -1.0f;
    public float gravity = -1.0f;
}
