/*
 * Drives a Robolectric-run Battle to check that tapping a submarine shows one enabled Dive button
 * in the action bar, and that clicking it takes the submarine below zero altitude and then
 * disables the button.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.prideto.rts.entity.UnitType;
import com.prideto.rts.vehicles.air.Submarine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubmarineTest {
    @Test
    public void theDiveButtonTakesTheSubmarineBelowTheSurface() {
        final Battle battle = new Battle();
        final Submarine submarine = battle.unit(UnitType.submarine, 0);
        battle.tap(submarine);
        // One frame is run after the tap before the action bar is read, and it is expected to hold
        // exactly one child by then.
        battle.frames(1);
        assertEquals(1, battle.activity.actionBar.getChildCount());
        final Button dive = (Button) battle.activity.actionBar.getChildAt(0);
        assertEquals("Dive", dive.getText().toString());
        assertTrue(dive.isEnabled());
        assertFalse(submarine.isUnderwater());
        dive.performClick();
        // A hundred frames give the dive time to finish, after which the test expects
        // isUnderwater, a negative altitude and a disabled Dive button.
        battle.frames(100);
        assertTrue(submarine.isUnderwater());
        assertTrue(submarine.altitude < 0.0f);
        assertFalse(dive.isEnabled());
    }
}
