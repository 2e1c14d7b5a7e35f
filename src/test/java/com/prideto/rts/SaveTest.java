/*
 * Checks that the game state survives Activity recreation, and that GameObject.readState refuses
 * corrupted bytes. The first test sets up loaded transports, damage, a death, a movement, a
 * boarding order, a rally point and a production queue, snapshots per-id values of every spawned
 * object, recreates through Battle.recreate, and compares by id, fetching each object again
 * through byId. State bytes come from writeState into a NetWriter over a byte array and go back
 * through a NetReader; the refusal test overwrites single ints at fixed positions of those bytes
 * and expects specific messages.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Order;
import com.prideto.rts.entity.OrderType;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.game.Team;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;
import com.prideto.rts.unit.combat.CombatUnit;
import com.prideto.rts.unit.combat.UnitDefinition;
import com.prideto.rts.unit.vehicle.Hovercraft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    GameObject byId(final int id) {
        // Searches spawnedObjects, so removed wrecks are found too; returns null when no id
        // matches.
        for (final GameObject object : GameObject.spawnedObjects) {
            if (object.id == id) {
                return object;
            }
        }
        return null;
    }

    @Test
    public void theWholeBattleComesBackWhenTheActivityIsRecreated() {
        final Battle battle = new Battle();
        final Hovercraft hovercraft = battle.unit(UnitType.hovercraft, 0);
        final Unit heavy = battle.unit(UnitType.heavyTank, 0);
        final Unit hover = battle.unit(UnitType.hoverTank, 0);
        // Both tanks go into the hovercraft; after recreation each must name the restored
        // hovercraft as its transporter.
        hovercraft.loadUnit(heavy);
        hovercraft.loadUnit(hover);
        final Unit damaged = battle.unit(UnitType.gunShip, 1);
        damaged.health = 100.0f;
        final Unit dead = battle.unit(UnitType.helicopter, 1);
        // Killed before saving, so a removed object must come back as removed.
        dead.takeDamage(null, 1000.0f, null);
        final Unit helicopter = battle.unit(UnitType.helicopter, 0);
        helicopter.moveTo(480.0f, helicopter.posY);
        final Unit walker = battle.unit(UnitDefinition.find("walker"), 0);
        final Unit transport = battle.unit(UnitDefinition.find("transport"), 0);
        walker.giveOrder(new Order(OrderType.loadInto, 0.0f, 0.0f, transport));
        final CombatUnit factory = battle.unit(UnitDefinition.find("factory"), 0);
        battle.tap(factory);
        battle.tap(300.0f, 120.0f);
        battle.frames(1);
        battle.button("Tank").performClick();
        battle.button("Tank").performClick();
        battle.frames(10);
        // Non-zero cooldown and charge in slot 0, so that restoring them is checked.
        helicopter.weaponCooldowns[0] = 20.0f;
        helicopter.weaponCharge[0] = 5.0f;
        final float buildFraction = factory.getBuildFraction();
        final HashMap<Integer, float[]> saved = new HashMap<>();
        for (final GameObject object : GameObject.spawnedObjects) {
            // Per id: posX, posY, health, team index, removed as 1 or 0, then cooldown and charge
            // of slot 0, all as floats.
            saved.put(object.id, new float[] {object.posX, object.posY, object.health, object.team.index, object.removed ? 1 : 0, object.weaponCooldowns[0], object.weaponCharge[0]});
        }
        final int hovercraftId = hovercraft.id;
        final int heavyId = heavy.id;
        final int hoverId = hover.id;
        final int[] ids = {helicopter.id, walker.id, transport.id, factory.id};

        battle.recreate();

        // The object count and every field saved above must match exactly.
        assertEquals(saved.size(), GameObject.spawnedObjects.size());
        for (final GameObject object : GameObject.spawnedObjects) {
            final float[] values = saved.get(object.id);
            assertNotNull(values);
            assertEquals(values[0], object.posX, 0.0f);
            assertEquals(values[1], object.posY, 0.0f);
            assertEquals(values[2], object.health, 0.0f);
            assertSame(Team.getTeam((int) values[3]), object.team);
            assertEquals(values[4] == 1, object.removed);
            assertEquals(values[5], object.weaponCooldowns[0], 0.0f);
            assertEquals(values[6], object.weaponCharge[0], 0.0f);
        }
        final Hovercraft restored = (Hovercraft) this.byId(hovercraftId);
        assertEquals(2, restored.getLoadedCount());
        assertSame(restored, this.byId(heavyId).transporter);
        assertSame(restored, this.byId(hoverId).transporter);

        final Unit movingHelicopter = (Unit) this.byId(ids[0]);
        final Unit boarding = (Unit) this.byId(ids[1]);
        final CombatUnit producing = (CombatUnit) this.byId(ids[3]);
        // The boarding order must point to the restored transport, and the build fraction must
        // match before any frame runs.
        assertSame(this.byId(ids[2]), boarding.getOrder(0).target);
        assertEquals(buildFraction, producing.getBuildFraction(), 0.0f);
        // After resume, the factory's label must still show two queued tanks.
        battle.resume();
        battle.tap(producing);
        battle.frames(1);
        assertEquals("Tank (2)", battle.button("Tank").getText().toString());
        final int units = GameObject.activeObjects.size();
        // Over 400 frames the helicopter arrives at x 480 with no orders, the walker ends up
        // inside the transport, and two tanks are built, the last one heading for the saved rally
        // y of 120.
        battle.frames(400);
        assertEquals(0, movingHelicopter.getOrderCount());
        assertEquals(480.0f, movingHelicopter.posX, 1.5f);
        assertSame(this.byId(ids[2]), boarding.transporter);
        assertEquals(units + 2, GameObject.activeObjects.size());
        final Unit built = (Unit) GameObject.activeObjects.get(GameObject.activeObjects.size() - 1);
        assertEquals(120.0f, built.getOrder(0).getTargetY(), 0.0f);
    }

    byte[] stateOf(final GameObject object) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        object.writeState(new NetWriter(bytes));
        return bytes.toByteArray();
    }

    void expectRefused(final GameObject object, final byte[] state, final String message) {
        try {
            // Reading must throw an IOException or RuntimeException with exactly the given
            // message; a read that succeeds fails the test.
            object.readState(new NetReader(new ByteArrayInputStream(state), 32));
            fail("The state was read");
        }
        catch (final IOException | RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void aBadSlotCountTeamStateCountTeamOrATruncatedStateIsRefused() throws IOException {
        final Battle battle = new Battle();
        final Unit heavy = battle.unit(UnitType.heavyTank, 0);
        heavy.updateTeamSlot(heavy.team);
        final byte[] state = this.stateOf(heavy);

        final byte[] slots = state.clone();
        // Writes 11 at byte 111, the position the test expects to hold the slot count.
        ByteBuffer.wrap(slots).putInt(111, 11);
        this.expectRefused(heavy, slots, "Invalid slot count: 11");

        final byte[] teamStates = state.clone();
        // The position counts back from the end by 24, then by ten 5-byte entries, then by the
        // 4-byte int itself; for a 200-byte state that is byte 122.
        ByteBuffer.wrap(teamStates).putInt(state.length - 24 - 10 * 5 - 4, -1);
        this.expectRefused(heavy, teamStates, "Invalid team state count: -1");

        final byte[] team = state.clone();
        // -1 at byte 27 must be refused with the message about a null team.
        ByteBuffer.wrap(team).putInt(27, -1);
        this.expectRefused(heavy, team, "Could not set team to null");

        // A state short by its last byte must fail with a null message.
        this.expectRefused(heavy, Arrays.copyOf(state, state.length - 1), null);

        // The untouched bytes must still read back and leave a team set.
        heavy.readState(new NetReader(new ByteArrayInputStream(state), 32));
        assertTrue(heavy.team != null);
    }
}
