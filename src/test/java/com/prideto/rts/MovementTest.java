/*
 * Exercises movement orders given by a tap or by moveTo, runs enough frames for units to arrive,
 * and checks the final position within 1.5, the moving flags and that no orders are left. The
 * cases are ground travel to a tapped point, water halting a ground unit while a hover tank
 * crosses it, and a flyer taking off, arriving and landing.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.utility.DrawUtils;
import com.prideto.rts.unit.combat.UnitDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovementTest {
    @Test
    public void tapSelectsAUnitAndTapOnTheGroundSendsItThere() {
        final Battle battle = new Battle();
        final Unit tank = battle.unit(UnitType.heavyTank, 0);
        battle.tap(tank);
        assertTrue(tank.selected);
        assertEquals(1, GameEngine.getInstance().input.selectedCount);
        // A ground tap with a unit selected gives it a move order; two frames later both isMoving
        // and the moving field must be true.
        battle.tap(300.0f, 150.0f);
        battle.frames(2);
        assertTrue(tank.isMoving());
        assertTrue(tank.moving);
        battle.frames(600);
        assertEquals(300.0f, tank.posX, 1.5f);
        assertEquals(150.0f, tank.posY, 1.5f);
        assertFalse(tank.isMoving());
        assertFalse(tank.moving);
        assertEquals(0, tank.getOrderCount());
        // Once it has arrived, prevX must equal posX.
        assertEquals(tank.posX, tank.prevX, 0.0f);
    }

    @Test
    public void aGroundUnitStopsAtWaterAndTheHoverTankCrossesIt() {
        final Battle battle = new Battle();
        final Unit tank = battle.unit(UnitType.heavyTank, 0);
        final Unit hover = battle.unit(UnitType.hoverTank, 0);
        // Both head for x 480: the heavy tank must halt before x 360 on dry land with its order
        // dropped, while the hover tank reaches 480 over water.
        tank.moveTo(480.0f, tank.posY);
        hover.moveTo(480.0f, hover.posY);
        battle.frames(900);
        assertFalse(tank.isMoving());
        assertEquals(0, tank.getOrderCount());
        assertTrue(tank.posX < 360.0f);
        assertFalse(DrawUtils.isWater(tank.posX, tank.posY));
        assertEquals(480.0f, hover.posX, 1.5f);
        assertTrue(hover.isOverWater());
    }

    @Test
    public void aFlyerSentToAPointArrivesDropsItsOrderAndLands() {
        final Battle battle = new Battle();
        final Unit flyer = battle.unit(UnitDefinition.find("flyer"), 0);
        flyer.moveTo(200.0f, 300.0f);
        // After 60 frames the flyer must be airborne; after 600 more it must stand at the target
        // with altitude exactly 2.
        battle.frames(60);
        assertTrue(flyer.isAirborne());
        battle.frames(600);
        assertFalse(flyer.isMoving());
        assertEquals(0, flyer.getOrderCount());
        assertEquals(200.0f, flyer.posX, 1.5f);
        assertEquals(300.0f, flyer.posY, 1.5f);
        assertEquals(2.0f, flyer.altitude, 0.0f);
    }
}
