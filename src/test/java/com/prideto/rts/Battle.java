package com.prideto.rts;

import android.view.MotionEvent;
import android.widget.Button;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.Team;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A started game under Robolectric, with helpers to find units, tap the battlefield and run
 * frames.
 */
public final class Battle {
    final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public Battle() {
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
    }

    /**
     * The live unit of the kind on the team.
     */
    @SuppressWarnings("unchecked")
    public <T extends Unit> T unit(final ObjectKind kind, final int team) {
        for (final GameObject object : GameObject.activeObjects) {
            if (object.getKind() == kind && object.team == Team.getTeam(team)) {
                return (T) object;
            }
        }
        throw new AssertionError("No " + kind.name() + " on team " + team);
    }

    /**
     * The action button whose label starts with the name.
     */
    public Button button(final String name) {
        for (int i = 0; i < this.activity.actionBar.getChildCount(); ++i) {
            final Button button = (Button) this.activity.actionBar.getChildAt(i);
            if (button.getText().toString().startsWith(name)) {
                return button;
            }
        }
        throw new AssertionError("No " + name + " button");
    }

    public void tap(final float x, final float y) {
        this.activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        this.activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    public void tap(final Unit unit) {
        this.tap(unit.posX, unit.posY - unit.altitude);
    }

    public void frames(final int count) {
        for (int i = 0; i < count; ++i) {
            this.activity.frame();
        }
    }
}
