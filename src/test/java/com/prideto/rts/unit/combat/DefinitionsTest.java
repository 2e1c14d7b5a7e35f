/*
 * Checks that CombatUnit behaviour follows its UnitDefinition. Units are spawned through Battle
 * from definitions looked up with find, then driven by running frames or by calling update
 * directly with a time step. Each test covers one rule: how definitions load, selection size and
 * shadow, turret turning, energy use and regeneration, periodic income, the ping-pong step
 * animation, the sprite row chosen by facing, the starting state after an upgrade, parts fixed to
 * the body, and leg lifting.
 */
package com.prideto.rts.unit.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.prideto.rts.Battle;
import com.prideto.rts.gameFramework.MathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DefinitionsTest {
    @Test
    public void theDefinitionsLoadAtStartAndEachGivesALiveUnit() {
        final Battle battle = new Battle();
        // Seven definitions are expected, and fallback must be the very object that find("tank")
        // returns.
        assertEquals(7, UnitDefinition.all.size());
        assertSame(UnitDefinition.find("tank"), UnitDefinition.fallback);
        // The battle runs 60 frames first, so every unit is spawned into a game that is already
        // running.
        battle.frames(60);
        for (final UnitDefinition definition : UnitDefinition.all) {
            final CombatUnit unit = battle.unit(definition, 1);
            assertSame(definition, unit.type);
            assertFalse(unit.removed);
            assertEquals(definition.maxHealth, unit.maxHealth, 0.0f);
        }
    }

    @Test
    public void aSelectedUnitIsSizedAndShadowedByItsDefinitionAndItsTurretTurnsByItsAimSpeed() {
        final Battle battle = new Battle();
        final CombatUnit tank = battle.unit(UnitDefinition.find("tank"), 0);
        final CombatUnit enemy = battle.unit(UnitDefinition.find("tank"), 1);
        battle.tap(tank);
        assertTrue(tank.selected);
        // The tank's bar width and selection radius are both 11, and its shadow sprite is 22 by
        // 26, the same cell size the facing-row test uses.
        assertEquals(11.0f, tank.barWidth, 0.0f);
        assertEquals(11.0f, tank.selectionRadius, 0.0f);
        assertEquals(22, tank.getShadowSprite().width);
        assertEquals(26, tank.getShadowSprite().height);
        // The enemy sits 60 units away along +y, but after three frames the turret has turned only
        // from 0 to 15, so its turn rate is limited rather than snapping to the target.
        enemy.posX = tank.posX;
        enemy.posY = tank.posY + 60.0f;
        tank.turretAngles[0] = 0.0f;
        battle.frames(3);
        assertEquals(15.0f, tank.turretAngles[0], 0.001f);
    }

    @Test
    public void firingDrainsEnergyToOutOfAmmoAndRegenerationRefillsIt() {
        final Battle battle = new Battle();
        final CombatUnit guardian = battle.unit(UnitDefinition.find("guardian"), 0);
        final CombatUnit target = battle.unit(UnitDefinition.find("tank"), 1);
        // Starting from 50 energy, the first shot leaves some energy and the second is expected to
        // empty it exactly to 0, which makes the unit out of ammo and unable to fire.
        guardian.energy = 50.0f;
        guardian.fireWeapon(target, 0);
        assertFalse(guardian.isOutOfAmmo());
        guardian.fireWeapon(target, 0);
        assertEquals(0.0f, guardian.energy, 0.0f);
        assertTrue(guardian.isOutOfAmmo());
        assertFalse(guardian.canFire(0));
        // After 520 frames energy is expected to be back at 100, and out-of-ammo is cleared.
        battle.frames(520);
        assertEquals(100.0f, guardian.energy, 0.0f);
        assertFalse(guardian.isOutOfAmmo());
    }

    @Test
    public void incomeIsPaidEachIntervalAndTheRemainderCarriesOver() {
        final Battle battle = new Battle();
        final CombatUnit factory = battle.unit(UnitDefinition.find("factory"), 0);
        final int credits = factory.team.credits;
        // The two steps add up to 80.0 and pay 5 each; the smaller second step still pays only
        // because the time left over after the first payment is kept.
        factory.update(40.3f);
        assertEquals(credits + 5, factory.team.credits);
        factory.update(39.7f);
        assertEquals(credits + 10, factory.team.credits);
    }

    @Test
    public void aPingPongMoveAnimationRunsForwardThenBack() {
        final Battle battle = new Battle();
        final CombatUnit tank = battle.unit(UnitDefinition.find("tank"), 0);
        tank.moveTo(tank.posX, tank.posY + 400.0f);
        final ArrayList<Integer> frames = new ArrayList<>();
        for (int i = 0; i < 100; ++i) {
            battle.frames(1);
            // stepIndex is recorded only when it changes, so the list holds the sequence of
            // animation frames: 0 to 3 and back down to 0, then up again.
            if (frames.isEmpty() || frames.get(frames.size() - 1) != tank.stepIndex) {
                frames.add(tank.stepIndex);
            }
        }
        assertEquals("[0, 1, 2, 3, 2, 1, 0, 1]", frames.subList(0, 8).toString());
    }

    @Test
    public void aNegativeFacingPicksTheWrappedRotationRow() {
        final Battle battle = new Battle();
        final CombatUnit tank = battle.unit(UnitDefinition.find("tank"), 0);
        // A facing of -10 is expected to wrap to row 7, so frame.top is 7 * 26 = 182, and the
        // column is stepIndex * 22.
        tank.facing = -10.0f;
        final Rect frame = tank.getSpriteBounds(false);
        assertEquals(7 * 26, frame.top);
        assertEquals(tank.stepIndex * 22, frame.left);
    }

    @Test
    public void anUpgradeToAShieldAndEnergyStartsThemAsANewUnitDoes() {
        final Battle battle = new Battle();
        final CombatUnit tank = battle.unit(UnitDefinition.find("tank"), 0);
        // Upgrading a tank in place to a guardian must give the shield 60 and the energy 50.
        tank.setUnitType(UnitDefinition.find("guardian"), false);
        assertEquals(60.0f, tank.shieldHealth, 0.0f);
        assertEquals(50.0f, tank.energy, 0.0f);
    }

    @Test
    public void aPartFixedToTheBodyTurnsWithIt() {
        final Battle battle = new Battle();
        final CombatUnit walker = battle.unit(UnitDefinition.find("walker"), 0);
        // parts belongs to the shared walker definition, so this sets fixedToBody for every unit
        // that uses that definition.
        for (final PartDef part : walker.type.parts) {
            part.fixedToBody = true;
        }
        walker.facing = 0.0f;
        walker.update(0.01f);
        walker.facing = 30.0f;
        walker.update(0.01f);
        walker.facing = 60.0f;
        walker.update(0.01f);
        final PartDef part = walker.type.parts[0];
        // The expected position is the rest offset rotated by the 60 degree facing: x =
        // cos·forward − sin·side and y = sin·forward + cos·side, after updates at 0, 30 and 60.
        assertEquals(MathUtil.cos(60.0f) * part.restForward - MathUtil.sin(60.0f) * part.restSide, walker.partStates[0].x, 0.01f);
        assertEquals(MathUtil.sin(60.0f) * part.restForward + MathUtil.cos(60.0f) * part.restSide, walker.partStates[0].y, 0.01f);
    }

    @Test
    public void aLegLiftsOnceItIsFurtherThanItsStepDistance() {
        final Battle battle = new Battle();
        final CombatUnit walker = battle.unit(UnitDefinition.find("walker"), 0);
        // After 20 frames to settle, a 3 unit shift lifts no leg, while a further 8 lifts exactly
        // one, so the step distance lies between 3 and 11.
        battle.frames(20);
        walker.posX += 3.0f;
        walker.update(0.01f);
        for (final PartState part : walker.partStates) {
            assertFalse(part.lifted);
        }
        walker.posX += 8.0f;
        walker.update(0.01f);
        int lifted = 0;
        for (final PartState part : walker.partStates) {
            lifted += part.lifted ? 1 : 0;
        }
        assertEquals(1, lifted);
    }
}
