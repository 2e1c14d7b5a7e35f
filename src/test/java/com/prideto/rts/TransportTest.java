/*
 * Exercises boarding and unloading for a Hovercraft, a Dropship and a unit built from the
 * "transport" definition. Boarding goes through board, which taps a unit and then its transport
 * and steps frames until the unit's transporter is set. Unloading is started either through the
 * Unload button after selecting the transport, or directly through onAbilityUsed with
 * unloadAction. The tests check capacity, refusal while unloading, no unloading over water or
 * while moving, Stop ending an unload, and that a tap on a non-transport only changes the
 * selection.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.unit.combat.UnitDefinition;
import com.prideto.rts.unit.vehicle.Hovercraft;
import com.prideto.rts.vehicles.air.Dropship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /**
     * Boards unit onto transport and asserts that the unit has left unitGrid and is no longer
     * visible in the game.
     */
    void board(final Battle battle, final Unit unit, final Unit transport) {
        battle.tap(unit);
        battle.tap(transport);
        // The cap of 600 frames makes a unit that never boards fail the assertSame below instead
        // of looping forever.
        for (int i = 0; i < 600 && unit.transporter == null; ++i) {
            battle.frames(1);
        }
        assertSame(transport, unit.transporter);
        assertFalse(GameEngine.getInstance().unitGrid.units.contains(unit));
        assertFalse(unit.isVisibleInGame(GameEngine.getInstance()));
    }

    @Test
    public void unitsBoardByTapsAndTheUnloadButtonSetsThemDownBesideTheirTransport() {
        final Battle battle = new Battle();
        final Hovercraft hovercraft = battle.unit(UnitType.hovercraft, 0);
        final Dropship dropship = battle.unit(UnitType.dropship, 0);
        // The first two cargo units go to the hovercraft and the last two to the dropship, the
        // same split the index check in the final loop relies on.
        final Unit[] cargo = {battle.unit(UnitType.heavyTank, 0), battle.unit(UnitType.hoverTank, 0), battle.unit(UnitDefinition.find("tank"), 0), battle.unit(UnitDefinition.find("walker"), 0)};
        this.board(battle, cargo[0], hovercraft);
        this.board(battle, cargo[1], hovercraft);
        this.board(battle, cargo[2], dropship);
        this.board(battle, cargo[3], dropship);
        assertEquals(2, hovercraft.getLoadedCount());
        assertEquals(2, dropship.getLoadedCount());

        battle.tap(hovercraft);
        battle.frames(1);
        // The button label carries the loaded count in parentheses, so two boarded units give
        // "Unload (2)".
        assertEquals("Unload (2)", battle.button("Unload").getText().toString());
        battle.button("Unload").performClick();
        battle.tap(dropship);
        battle.frames(1);
        battle.button("Unload").performClick();
        // Four hundred frames let both transports set down all four units before the checks run.
        battle.frames(400);

        assertEquals(0, hovercraft.getLoadedCount());
        assertEquals(0, dropship.getLoadedCount());
        for (int i = 0; i < cargo.length; ++i) {
            final Unit transport = i < 2 ? hovercraft : dropship;
            assertNull(cargo[i].transporter);
            assertTrue(GameEngine.getInstance().unitGrid.units.contains(cargo[i]));
            // Each unloaded unit is back in unitGrid with no transporter, and within 100 units of
            // the transport that carried it.
            assertTrue(MathUtil.distance(cargo[i].posX, cargo[i].posY, transport.posX, transport.posY) < 100.0f);
        }
    }

    @Test
    public void aFullTransportOrOneThatIsUnloadingRefusesMore() {
        final Battle battle = new Battle();
        final Hovercraft hovercraft = battle.unit(UnitType.hovercraft, 0);
        assertTrue(hovercraft.loadUnit(battle.unit(UnitType.heavyTank, 0)));
        assertTrue(hovercraft.loadUnit(battle.unit(UnitType.hoverTank, 0)));
        assertTrue(hovercraft.loadUnit(battle.unit(UnitDefinition.find("tank"), 0)));
        // Once unloading has started, the hovercraft refuses a fourth unit even though it has room
        // for one.
        hovercraft.onAbilityUsed(Hovercraft.unloadAction, true, null, null);
        assertFalse(hovercraft.loadUnit(battle.unit(UnitDefinition.find("walker"), 0)));
        hovercraft.onAbilityUsed(Hovercraft.cancelAction, true, null, null);
        // After cancelAction the walker loads as the fourth unit, and the guardian is then
        // refused, so the test expects a count of 4.
        assertTrue(hovercraft.loadUnit(battle.unit(UnitDefinition.find("walker"), 0)));
        assertFalse(hovercraft.loadUnit(battle.unit(UnitDefinition.find("guardian"), 0)));
        assertEquals(4, hovercraft.getLoadedCount());
    }

    @Test
    public void noUnloadingOnWaterOrWhileMovingAndStopEndsIt() {
        final Battle battle = new Battle();
        final Hovercraft hovercraft = battle.unit(UnitType.hovercraft, 0);
        final Unit tank = battle.unit(UnitType.heavyTank, 0);
        final Unit hover = battle.unit(UnitType.hoverTank, 0);
        hovercraft.loadUnit(tank);
        hovercraft.loadUnit(hover);
        // At x = 400 the test expects the Unload button to be disabled.
        hovercraft.posX = 400.0f;
        battle.tap(hovercraft);
        battle.frames(1);
        assertFalse(battle.button("Unload").isEnabled());
        // Invoking the ability directly still drops nothing: both units are still aboard 120
        // frames later.
        hovercraft.onAbilityUsed(Hovercraft.unloadAction, true, null, null);
        battle.frames(120);
        assertEquals(2, hovercraft.getLoadedCount());

        hovercraft.onAbilityUsed(Hovercraft.cancelAction, true, null, null);
        hovercraft.moveTo(300.0f, hovercraft.posY);
        battle.frames(2);
        // Unload is ordered while the hovercraft is still moving toward x = 300; the loop, capped
        // at 200 frames, checks that no unit leaves until it stops.
        hovercraft.onAbilityUsed(Hovercraft.unloadAction, true, null, null);
        for (int i = 0; i < 200 && hovercraft.isMoving(); ++i) {
            battle.frames(1);
            assertEquals(2, hovercraft.getLoadedCount());
        }
        assertFalse(hovercraft.isOverWater());
        // Thirty-one frames after stopping on land, exactly one unit has been set down, so units
        // leave one at a time.
        battle.frames(31);
        assertEquals(1, hovercraft.getLoadedCount());
        assertTrue(battle.button("Stop").isEnabled());
        // Stop ends the unload at once, and 120 more frames leave the second unit aboard.
        battle.button("Stop").performClick();
        assertFalse(hovercraft.isUnloading());
        battle.frames(120);
        assertEquals(1, hovercraft.getLoadedCount());
    }

    @Test
    public void aTapOnAUnitThatCarriesNoneSelectsItAndADataDrivenTransportBoardsAndUnloads() {
        final Battle battle = new Battle();
        final Unit transport = battle.unit(UnitDefinition.find("transport"), 0);
        final Unit tank = battle.unit(UnitType.heavyTank, 0);
        final Unit walker = battle.unit(UnitDefinition.find("walker"), 0);
        // The walker carries nothing, so tapping it after the tank selects the walker instead of
        // ordering the tank to board, and the tank gets no orders.
        battle.tap(tank);
        battle.tap(walker);
        assertTrue(walker.selected);
        assertFalse(tank.selected);
        assertEquals(0, tank.getOrderCount());
        this.board(battle, tank, transport);
        battle.tap(transport);
        battle.frames(1);
        battle.button("Unload").performClick();
        // Forty frames are enough for the definition-built transport to set its one tank back into
        // unitGrid.
        battle.frames(40);
        assertNull(tank.transporter);
        assertTrue(GameEngine.getInstance().unitGrid.units.contains(tank));
    }
}
