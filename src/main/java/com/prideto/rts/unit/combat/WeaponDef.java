package com.prideto.rts.unit.combat;

import com.prideto.rts.gameFramework.graphics.GameImage;

/**
 * One turret of a definition: where it sits, how it turns, what it fires and when it may.
 * Boxed values are optional and fall back to the definition's.
 */
public strictfp class WeaponDef {
    public int attachedTo = -1;
    public float forwardOffset;
    public float sideOffset;
    public float angleOffset;
    public float height;
    public boolean hidden;
    public int imageIndex;
    public GameImage image;
    public Float aimSpeed;
    public Float turnSpeed;
    public float range = 99999.0f;
    public float reloadTime = -1.0f;
    public float chargeTime;
    public int burstCount = 1;
    public boolean canShoot = true;
    public float energyUse;
    public Float areaEffectCost;
    public int projectileIndex;
    public Integer linkedTurret;
    public Integer fireEffect;
    public Integer chargeEffect;
    public String muzzleFlash;
    public Integer fireSound;
    public float fireSoundVolume = 0.5f;
    public Condition fireCondition;
    public Condition targetCondition;
    public Condition airTargetCondition;
    public Condition underwaterTargetCondition;
    public Condition groundTargetCondition;
}
