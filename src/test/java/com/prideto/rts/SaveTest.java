package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.game.Team;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;
import com.prideto.rts.unit.vehicle.Hovercraft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    GameObject byId(final int id) {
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
        hovercraft.loadUnit(heavy);
        hovercraft.loadUnit(hover);
        final Unit damaged = battle.unit(UnitType.gunShip, 1);
        damaged.health = 100.0f;
        final Unit dead = battle.unit(UnitType.helicopter, 1);
        dead.takeDamage(null, 1000.0f, null);
        battle.frames(10);
        final HashMap<Integer, float[]> saved = new HashMap<>();
        for (final GameObject object : GameObject.spawnedObjects) {
            saved.put(object.id, new float[] {object.posX, object.posY, object.health, object.team.index, object.removed ? 1 : 0});
        }
        final int hovercraftId = hovercraft.id;
        final int heavyId = heavy.id;
        final int hoverId = hover.id;

        battle.controller.recreate();

        assertEquals(saved.size(), GameObject.spawnedObjects.size());
        for (final GameObject object : GameObject.spawnedObjects) {
            final float[] values = saved.get(object.id);
            assertNotNull(values);
            assertEquals(values[0], object.posX, 0.0f);
            assertEquals(values[1], object.posY, 0.0f);
            assertEquals(values[2], object.health, 0.0f);
            assertSame(Team.getTeam((int) values[3]), object.team);
            assertEquals(values[4] == 1, object.removed);
        }
        final Hovercraft restored = (Hovercraft) this.byId(hovercraftId);
        assertEquals(2, restored.getLoadedCount());
        assertSame(restored, this.byId(heavyId).transporter);
        assertSame(restored, this.byId(hoverId).transporter);
    }

    byte[] stateOf(final GameObject object) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        object.writeState(new NetWriter(bytes));
        return bytes.toByteArray();
    }

    void expectRefused(final GameObject object, final byte[] state, final String message) {
        try {
            object.readState(new NetReader(new ByteArrayInputStream(state), 32));
            fail("The state was read");
        }
        catch (final IOException | RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void aBadSlotCountTeamStateCountOrTeamIsRefused() throws IOException {
        final Battle battle = new Battle();
        final Unit heavy = battle.unit(UnitType.heavyTank, 0);
        heavy.updateTeamSlot(heavy.team);
        final byte[] state = this.stateOf(heavy);

        final byte[] slots = state.clone();
        ByteBuffer.wrap(slots).putInt(107, 11);
        this.expectRefused(heavy, slots, "Invalid slot count: 11");

        final byte[] teamStates = state.clone();
        ByteBuffer.wrap(teamStates).putInt(state.length - 24 - 10 * 5 - 4, -1);
        this.expectRefused(heavy, teamStates, "Invalid team state count: -1");

        final byte[] team = state.clone();
        ByteBuffer.wrap(team).putInt(23, -1);
        this.expectRefused(heavy, team, "Could not set team to null");

        heavy.readState(new NetReader(new ByteArrayInputStream(state), 32));
        assertTrue(heavy.team != null);
    }
}
