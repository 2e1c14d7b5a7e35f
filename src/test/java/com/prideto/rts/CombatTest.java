/*
 * Drives combat through a Robolectric-hosted Battle. Units are placed by writing their positions,
 * frames are run, and the outcome is read from unit fields and from the static lists
 * GameObject.activeObjects, GameObject.spawnedObjects and ProjectileRegistry.active. Each test
 * builds a new Battle first, because the helpers and assertions read those static lists and the
 * GameEngine singleton. The cases are a duel to the death, the wrecks of every team-1 object
 * falling and then being cleared, the arithmetic of takeDamage, the heavy tank's two projectile
 * kinds, and the range limit on targeting.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.game.Bullet;
import com.prideto.rts.game.units.projectiles.ProjectileRegistry;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.unit.vehicle.HeavyTank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CombatTest {
    @Test
    public void twoEnemiesInRangeFightUntilOneIsAWreck() {
        final Battle battle = new Battle();
        final Unit heavy = battle.unit(UnitType.heavyTank, 0);
        final Unit hover = battle.unit(UnitType.hoverTank, 1);
        // The two tanks share a column 60 apart, and the test relies on that gap being within both
        // ranges, since it later asserts that both were attacking in the same frame.
        heavy.posX = 300.0f;
        heavy.posY = 500.0f;
        hover.posX = 300.0f;
        hover.posY = 440.0f;
        boolean attacked = false;
        // Stops as soon as either unit is removed; the 3000-frame cap makes a stalemate fail the
        // assertions below instead of looping forever.
        for (int i = 0; i < 3000 && !heavy.removed && !hover.removed; ++i) {
            battle.frames(1);
            // OR-accumulated, so a single frame in which both are attacking at once is enough.
            attacked |= heavy.isAttacking() && hover.isAttacking();
        }
        assertTrue(attacked);
        // Exactly one must be removed: the flags differ only then.
        assertTrue(heavy.removed != hover.removed);
        final Unit wreck = heavy.removed ? heavy : hover;
        // A dead unit stays in spawnedObjects as a wreck but leaves activeObjects, is hidden,
        // drops to draw layer 0 and keeps a body image.
        assertTrue(GameObject.spawnedObjects.contains(wreck));
        assertFalse(GameObject.activeObjects.contains(wreck));
        assertFalse(wreck.visible);
        assertEquals(0, wreck.drawLayer);
        assertNotNull(wreck.getBodyImage());
    }

    @Test
    public void everyKindDiesLeavesAWreckThatFallsAndIsClearedLater() {
        final Battle battle = new Battle();
        final ArrayList<GameObject> team1 = new ArrayList<>();
        for (final GameObject object : GameObject.activeObjects) {
            if (object.team.index == 1) {
                team1.add(object);
            }
        }
        for (final GameObject object : team1) {
            // 1.0e6 damage is far above any starting health, so each object must be removed at
            // once.
            object.takeDamage(null, 1.0e6f, null);
            assertTrue(object.removed);
        }
        // 300 frames for the wrecks to fall; each altitude must then be at or below 0, and the
        // failure message names the kind.
        battle.frames(300);
        for (final GameObject object : team1) {
            assertTrue(object.getKind().name(), object.altitude <= 0.0f);
        }
        // After WRECK_TICKS further frames, no wreck may remain in spawnedObjects.
        battle.frames(GameEngine.WRECK_TICKS);
        for (final GameObject object : team1) {
            assertFalse(GameObject.spawnedObjects.contains(object));
        }
    }

    @Test
    public void takeDamageHitsTheShieldFirstAndUnfinishedUnitsHarder() {
        final Battle battle = new Battle();
        final Unit unit = battle.unit(UnitType.heavyTank, 0);
        // Worked case: 10 damage against a 5 shield on a half-built unit is expected to return
        // 17.5, empty the shield, set shieldFlash to 5 and cut health from 100 to 87.5.
        unit.health = 100.0f;
        unit.buildProgress = 0.5f;
        unit.shieldHealth = 5.0f;
        assertEquals(17.5f, unit.takeDamage(null, 10.0f, null), 0.0001f);
        assertEquals(0.0f, unit.shieldHealth, 0.0f);
        assertEquals(5.0f, unit.shieldFlash, 0.0f);
        assertEquals(87.5f, unit.health, 0.0001f);

        // Fully built with 1 armour and a 5 shield, the expected result is exactly 10 off health,
        // 87.5 to 77.5, with the shield left at 5.
        unit.buildProgress = 1.0f;
        unit.shieldHealth = 5.0f;
        unit.armorPoints = 1.0f;
        assertEquals(10.0f, unit.takeDamage(null, 10.0f, null), 0.0001f);
        assertEquals(5.0f, unit.shieldHealth, 0.0f);
        assertEquals(77.5f, unit.health, 0.0001f);

        // Overkill returns only the 77.5 health that was left, and the unit is removed.
        assertEquals(77.5f, unit.takeDamage(null, 500.0f, null), 0.0001f);
        assertTrue(unit.removed);
    }

    @Test
    public void heavyTankShellsStillTargetsAndRicochetsOffMovingOnes() {
        final Battle battle = new Battle();
        final HeavyTank heavy = battle.unit(UnitType.heavyTank, 0);
        final Unit target = battle.unit(UnitType.hovercraft, 1);
        // The newest projectile is the last entry of ProjectileRegistry.active; against a
        // stationary target it must be a flat, non-ricochet shell with 2 area damage.
        heavy.fireWeapon(target, 0);
        final Bullet shell = ProjectileRegistry.active.get(ProjectileRegistry.active.size() - 1);
        assertTrue(shell.flat);
        assertFalse(shell.ricochet);
        assertEquals(2.0f, shell.areaDamage, 0.0f);
        // With the target marked moving, the next shot must be a ricochet round of 0.5 damage
        // starting at the tank's x.
        target.moving = true;
        heavy.fireWeapon(target, 0);
        final Bullet round = ProjectileRegistry.active.get(ProjectileRegistry.active.size() - 1);
        assertTrue(round.ricochet);
        assertEquals(0.5f, round.damage, 0.0f);
        assertEquals(heavy.posX, round.posX, 0.0f);
    }

    @Test
    public void anEnemyOutOfRangeIsNotFiredOn() {
        final Battle battle = new Battle();
        final Unit heavy = battle.unit(UnitType.heavyTank, 0);
        final Unit craft = battle.unit(UnitType.hovercraft, 1);
        heavy.posX = 200.0f;
        heavy.posY = 400.0f;
        craft.posX = 200.0f;
        // The hovercraft sits straight below, 15 beyond attack range; with a range of 100 that is
        // y 515, a distance of 115.
        craft.posY = 400.0f + heavy.getAttackRange() + 15.0f;
        // Over 200 frames the heavy tank must not target it, no bullet may come from the heavy
        // tank, and the hovercraft must keep full health.
        battle.frames(200);
        assertFalse(heavy.isAttacking());
        assertNull(heavy.getAttackTarget());
        for (final Bullet bullet : ProjectileRegistry.active) {
            assertFalse(bullet.source == heavy);
        }
        assertEquals(craft.maxHealth, craft.health, 0.0f);
        // Moved 15 inside range, the hovercraft must become the target within two frames.
        craft.posY = 400.0f + heavy.getAttackRange() - 15.0f;
        battle.frames(2);
        assertSame(craft, heavy.getAttackTarget());
    }
}
