/*
 * Tests fog of war by stripping team 0 down to one helicopter, whose position alone decides what
 * team 0 sees, then moving it or the enemy and running frames. Visibility is read through
 * isVisibleInGame and canBeSeenByLocal, and a unit's ghost is found by scanning the static
 * Ghost.all list for one whose source is that unit. The last test checks that
 * GameObject.computeStateHash changes when a prototype value changes, and that an unknown kind
 * gets the prototype of UnitDefinition.fallback.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.effects.Ghost;
import com.prideto.rts.unit.combat.UnitDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FogTest {
    /**
     * Leaves team 0 with nothing but its helicopter, which sees 130 around it.
     */
    Unit onlyTheHelicopter(final Battle battle) {
        final Unit helicopter = battle.unit(UnitType.helicopter, 0);
        // A copy is iterated, so the loop does not depend on whether destroyImmediately changes
        // activeObjects.
        for (final GameObject object : new ArrayList<>(GameObject.activeObjects)) {
            if (object.team.index == 0 && object != helicopter) {
                object.destroyImmediately();
            }
        }
        // Fixed at (300, 300) so that the tests can place enemies relative to it.
        helicopter.posX = 300.0f;
        helicopter.posY = 300.0f;
        return helicopter;
    }

    Ghost ghostOf(final Unit unit) {
        // Returns the first ghost whose source is the unit, or null when there is none.
        for (final Ghost ghost : Ghost.all) {
            if (ghost.source == unit) {
                return ghost;
            }
        }
        return null;
    }

    @Test
    public void anEnemyOutOfSightIsNotDrawnAndLeavesAGhostUntilItIsSeenAgain() {
        final Battle battle = new Battle();
        final GameEngine engine = GameEngine.getInstance();
        final Unit helicopter = this.onlyTheHelicopter(battle);
        final Unit enemy = battle.unit(UnitType.hovercraft, 1);
        // 50 to the helicopter's right, inside its sight.
        enemy.posX = 350.0f;
        enemy.posY = 300.0f;
        battle.frames(10);
        assertTrue(enemy.isVisibleInGame(engine));
        assertNull(this.ghostOf(enemy));

        enemy.moveTo(800.0f, 300.0f);
        // Steps one frame at a time until a ghost appears; the inner assertion requires that to
        // happen before the enemy reaches x 800.
        while (this.ghostOf(enemy) == null) {
            battle.frames(1);
            assertTrue(enemy.posX < 800.0f);
        }
        final Ghost ghost = this.ghostOf(enemy);
        // The ghost must lie within 2 of the enemy and near the sight edge; with a sight range of
        // 130 and the helicopter at 300, its x must exceed 410.
        assertEquals(enemy.posX, ghost.posX, 2.0f);
        assertTrue(ghost.posX > helicopter.posX + helicopter.getSightRange() - 20.0f);
        // After 300 more frames the enemy is still hidden and the very same ghost object remains.
        battle.frames(300);
        assertFalse(enemy.isVisibleInGame(engine));
        assertSame(ghost, this.ghostOf(enemy));

        // Bringing the helicopter to 50 from the enemy must finish the ghost and show the enemy
        // again within two frames.
        helicopter.posX = enemy.posX - 50.0f;
        battle.frames(2);
        assertTrue(ghost.finished);
        assertNull(this.ghostOf(enemy));
        assertTrue(enemy.isVisibleInGame(engine));
    }

    @Test
    public void anObjectIsClearForItsOwnTeamWithFogOffAndOffTheMap() {
        final Battle battle = new Battle();
        this.onlyTheHelicopter(battle);
        final Unit own = battle.unit(UnitType.helicopter, 0);
        final Unit enemy = battle.unit(UnitDefinition.find("tank"), 1);
        // Both start at x 900 so team 0 sees the tank; the helicopter then moves 800 away so it no
        // longer does.
        own.posX = 900.0f;
        enemy.posX = 900.0f;
        enemy.posY = 500.0f;
        battle.frames(10);
        own.posX = 100.0f;
        battle.frames(10);
        assertFalse(enemy.canBeSeenByLocal());
        // With fog off the enemy counts as seen; fog is switched back on before the next check.
        GameEngine.getInstance().map.fogEnabled = false;
        assertTrue(enemy.canBeSeenByLocal());
        GameEngine.getInstance().map.fogEnabled = true;
        // x -100 is left of the map's origin, and the test expects such a position to count as
        // seen.
        enemy.posX = -100.0f;
        assertTrue(enemy.canBeSeenByLocal());
        assertTrue(own.canBeSeenByLocal());
    }

    @Test
    public void theStateHashFollowsThePrototypesAndUnknownKindsGetTheFallbackDefault() {
        new Battle();
        // The hash must differ once the heavy tank prototype's maxHealth is raised by 1.
        final int hash = GameObject.computeStateHash();
        GameObject.getPrototype(UnitType.heavyTank).maxHealth += 1.0f;
        assertNotEquals(hash, GameObject.computeStateHash());
        // A lambda kind whose name matches no definition must get the very object returned for the
        // fallback definition, whose kind is that definition.
        final ObjectKind unknown = () -> "unknown";
        final GameObject fallback = GameObject.getDefaultPrototype(unknown);
        assertNotNull(fallback);
        assertSame(GameObject.getDefaultPrototype(UnitDefinition.fallback), fallback);
        assertSame(UnitDefinition.fallback, fallback.kind);
    }
}
