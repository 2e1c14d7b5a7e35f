/*
 * Drives factory production through the action bar. Tapping a factory selects it, a frame lets the
 * buttons reflect that, and clicks on buttons found by label prefix queue or cancel items whose
 * count shows in the label as "Tank (N)". New tanks are counted by scanning activeObjects for
 * team-0 units of the "tank" definition, and the newest is taken as the last in that list. The
 * cases are spawn position and an upgrade that keeps the health fraction, a rally point and
 * cancelling by long click, production pausing while the building is unfinished, and group orders
 * being stopped together.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.unit.combat.CombatUnit;
import com.prideto.rts.unit.combat.UnitDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProductionTest {
    /**
     * Collects team 0's tanks in activeObjects order.
     */
    ArrayList<CombatUnit> tanks() {
        final ArrayList<CombatUnit> tanks = new ArrayList<>();
        for (final GameObject object : GameObject.activeObjects) {
            if (object.getKind() == UnitDefinition.find("tank") && object.team.index == 0) {
                tanks.add((CombatUnit) object);
            }
        }
        return tanks;
    }

    @Test
    public void aFactoryBuildsATankAtItsSpawnOffsetThenUpgradesKeepingItsHealthFraction() {
        final Battle battle = new Battle();
        final CombatUnit factory = battle.unit(UnitDefinition.find("factory"), 0);
        // Half health, so the upgrade can be checked to keep the fraction at 0.5.
        factory.health = factory.maxHealth / 2.0f;
        final int before = this.tanks().size();
        battle.tap(factory);
        battle.frames(1);
        // Queues one tank, then the upgrade; a frame later the label reads "Tank (1)" and the
        // build fraction is above 0.
        battle.button("Tank").performClick();
        battle.button("Upgrade").performClick();
        battle.frames(1);
        assertEquals("Tank (1)", battle.button("Tank").getText().toString());
        assertTrue(factory.getBuildFraction() > 0.0f);
        battle.frames(130);
        assertEquals(before + 1, this.tanks().size());
        final CombatUnit built = this.tanks().get(this.tanks().size() - 1);
        // The new tank must appear exactly at the factory position plus the type's spawn offset.
        assertEquals(factory.posX + factory.type.spawnOffsetX, built.posX, 0.0f);
        assertEquals(factory.posY + factory.type.spawnOffsetY, built.posY, 0.0f);
        // 210 more frames finish the upgrade: the type becomes factory_advanced, health/maxHealth
        // stays 0.5 and one button is left.
        battle.frames(210);
        assertSame(UnitDefinition.find("factory_advanced"), factory.type);
        assertEquals(0.5f, factory.health / factory.maxHealth, 0.0001f);
        assertEquals(1, battle.activity.actionBar.getChildCount());
    }

    @Test
    public void aRallyPointSendsNewUnitsThereAndALongPressCancelsAQueuedItem() {
        final Battle battle = new Battle();
        final CombatUnit factory = battle.unit(UnitDefinition.find("factory"), 0);
        battle.tap(factory);
        // With the factory selected, a ground tap sets its rally point at (300, 120).
        battle.tap(300.0f, 120.0f);
        battle.frames(1);
        battle.button("Tank").performClick();
        battle.button("Tank").performClick();
        battle.frames(1);
        assertEquals("Tank (2)", battle.button("Tank").getText().toString());
        // A long click removes one queued tank, taking the count from 2 to 1.
        battle.button("Tank").performLongClick();
        battle.frames(1);
        assertEquals("Tank (1)", battle.button("Tank").getText().toString());
        battle.frames(130);
        final CombatUnit built = this.tanks().get(this.tanks().size() - 1);
        assertNotNull(built.getOrder(0));
        // The new tank's first order must target x exactly 20 to one side of 300 and y exactly
        // 120, and nothing may remain queued afterwards.
        assertEquals(20.0f, Math.abs(built.getOrder(0).getTargetX() - 300.0f), 0.0f);
        assertEquals(120.0f, built.getOrder(0).getTargetY(), 0.0f);
        assertTrue(built.isMoving());
        assertEquals(0, factory.getQueuedCount("build_tank", false));
    }

    @Test
    public void theQueueOnlyRunsWhileTheBuildingIsComplete() {
        final Battle battle = new Battle();
        final CombatUnit factory = battle.unit(UnitDefinition.find("factory"), 0);
        // Half built: over 300 frames no tank appears and one stays queued; once buildProgress is
        // 1 it completes within 130 frames.
        factory.buildProgress = 0.5f;
        final int before = this.tanks().size();
        // Uses the factory's first action directly instead of a button; the build_tank count
        // afterwards must be 1.
        factory.onAbilityUsed((Ability) factory.getActions().get(0), true, null, null);
        battle.frames(300);
        assertEquals(before, this.tanks().size());
        assertEquals(1, factory.getQueuedCount("build_tank", false));
        factory.buildProgress = 1.0f;
        battle.frames(130);
        assertEquals(before + 1, this.tanks().size());
    }

    @Test
    public void stoppingAUnitThatCancelsItsGroupStopsTheGroup() {
        final Battle battle = new Battle();
        final Unit guardian = battle.unit(UnitDefinition.find("guardian"), 0);
        final Unit tank = battle.unit(UnitDefinition.find("tank"), 0);
        // Long presses add each unit to the selection; a second long press on the guardian takes
        // it out again.
        battle.longPress(guardian);
        battle.longPress(tank);
        assertTrue(guardian.selected && tank.selected);
        assertEquals(2, GameEngine.getInstance().input.selectedCount);
        // One ground tap gives both units the same order group.
        battle.tap(300.0f, 600.0f);
        assertSame(guardian.getOrder(0).group, tank.getOrder(0).group);
        battle.longPress(guardian);
        assertFalse(guardian.selected);
        assertEquals(1, GameEngine.getInstance().input.selectedCount);
        battle.frames(5);
        // Stopping the tank clears its own order but leaves the guardian's.
        tank.stopMoving();
        assertEquals(0, tank.getOrderCount());
        assertEquals(1, guardian.getOrderCount());
        tank.moveTo(300.0f, 600.0f);
        // With the tank's new order sharing the guardian's group object, stopping the guardian
        // must clear both units' orders.
        tank.getOrder(0).group = guardian.getOrder(0).group;
        guardian.stopMoving();
        assertEquals(0, guardian.getOrderCount());
        assertEquals(0, tank.getOrderCount());
    }
}
