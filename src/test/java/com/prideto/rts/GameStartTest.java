/*
 * Checks the launched game end to end with native graphics. The Activity is built and run frame by
 * frame, the active objects are scanned for one of every UnitType and UnitDefinition, and the view
 * is drawn into a bitmap that is also written to target/NAME.png. A world point maps to the screen
 * as (world - view) * zoom, the mapping Battle.press also uses for taps, so pixels and taps line
 * up with unit positions. The phone test pins a small screen configuration to check that the whole
 * map fits and that a tap on its far side still selects.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.unit.combat.UnitDefinition;
import com.prideto.rts.unit.vehicle.HoverTank;
import com.prideto.rts.vehicles.air.Helicopter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {
    @Test
    public void startsTheBattleAndDrawsIt() throws Exception {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        float lowest = Float.MAX_VALUE;
        float highest = -Float.MAX_VALUE;
        HoverTank hoverTank = null;
        for (final GameObject object : GameObject.activeObjects) {
            // Keeps the last HoverTank in the list.
            if (object instanceof HoverTank) {
                hoverTank = (HoverTank) object;
            }
        }
        for (int i = 0; i < 300; ++i) {
            activity.frame();
            // The first 101 frames are skipped; over frames 101 to 299 the minimum altitude must
            // fall in [2.49, 3.0) and the maximum in (5.0, 5.51].
            if (i > 100) {
                lowest = Math.min(lowest, hoverTank.altitude);
                highest = Math.max(highest, hoverTank.altitude);
            }
        }
        final HashSet<ObjectKind> kinds = new HashSet<>();
        for (final GameObject object : GameObject.activeObjects) {
            kinds.add(object.getKind());
            if (object instanceof Helicopter) {
                // Each helicopter must be at altitude 20, give or take 1.6.
                assertEquals(20.0f, object.altitude, 1.6f);
            }
        }
        // Every UnitType and every UnitDefinition must appear among the active kinds; the message
        // names the missing one.
        for (final UnitType type : UnitType.values()) {
            assertTrue(type.name(), kinds.contains(type));
        }
        for (final UnitDefinition definition : UnitDefinition.all) {
            assertTrue(definition.name, kinds.contains(definition));
        }
        assertTrue(lowest >= 2.5f - 0.01f && lowest < 3.0f);
        assertTrue(highest <= 5.5f + 0.01f && highest > 5.0f);

        final GameEngine engine = GameEngine.getInstance();
        final Bitmap bitmap = this.screenshot(activity, "battlefield");
        // Altitude is taken off y, as in Battle.tap(Unit), to reach the point where the tank is
        // drawn; for example posX 300, viewX 100 and zoom 2 give x 400.
        final int x = (int) ((hoverTank.posX - engine.viewX) * engine.zoom);
        final int y = (int) ((hoverTank.posY - hoverTank.altitude - engine.viewY) * engine.zoom);
        // The pixel there must not be that one fixed colour.
        assertFalse(bitmap.getPixel(x, y) == Color.rgb(95, 140, 70));
    }

    /**
     * Draws the battlefield as its view shows it, into target/NAME.png.
     */
    Bitmap screenshot(final MainActivity activity, final String name) throws IOException {
        final View view = activity.gameView;
        // An ARGB_8888 bitmap the size of the laid-out view; view.draw paints what the view shows
        // into it.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mkdirs creates target when it is absent; the try block closes the stream after the PNG
        // is written.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPhoneShowsTheWholeMapAndATapOnItsFarSideSelects() throws Exception {
        final Battle battle = new Battle();
        final GameEngine engine = GameEngine.getInstance();
        final View view = battle.activity.gameView;
        // The map's extent, tile count times tile size times zoom, must fit inside the view in
        // both directions.
        assertTrue(engine.map.width * engine.map.tileWidth * engine.zoom <= view.getWidth());
        assertTrue(engine.map.height * engine.map.tileHeight * engine.zoom <= view.getHeight());
        final Unit tank = battle.unit(UnitType.heavyTank, 0);
        // x 900 puts the tank on the far side; one frame runs between the move and the tap.
        tank.posX = 900.0f;
        battle.frames(1);
        battle.tap(tank);
        assertTrue(tank.selected);
        this.screenshot(battle.activity, "battlefield-phone");
    }
}
