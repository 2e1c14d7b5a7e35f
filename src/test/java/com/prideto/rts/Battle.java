package com.prideto.rts;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.Team;
import com.prideto.rts.gameFramework.GameEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A started game under Robolectric, with helpers to find units, tap the battlefield and run
 * frames.
 */
public final class Battle {
    ActivityController<MainActivity> controller;
    public MainActivity activity;

    public Battle() {
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
    }

    /**
     * Makes the Activity again from its saved state, as a rotation does, and leaves it created
     * until resume() starts its frames.
     */
    public void recreate() {
        final Bundle state = new Bundle();
        this.controller.pause().stop().saveInstanceState(state).destroy();
        this.controller = Robolectric.buildActivity(MainActivity.class).create(state);
        this.activity = this.controller.get();
    }

    public void resume() {
        this.controller.start().resume().visible();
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
        this.press(x, y, 0);
    }

    /**
     * Touches the view where it shows the world point, for this many milliseconds.
     */
    void press(final float x, final float y, final long millis) {
        final GameEngine engine = GameEngine.getInstance();
        final float screenX = (x - engine.viewX) * engine.zoom;
        final float screenY = (y - engine.viewY) * engine.zoom;
        this.activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        this.activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, screenX, screenY, 0));
    }

    public void longPress(final Unit unit) {
        this.press(unit.posX, unit.posY - unit.altitude, ViewConfiguration.getLongPressTimeout());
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
