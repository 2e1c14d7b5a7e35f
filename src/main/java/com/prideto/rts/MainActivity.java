/*
 * Sets up the engine at creation (map, two teams, registries, unit definitions), then either
 * places a new battle or rebuilds one from bytes kept in the instance bundle. While the activity
 * is resumed, a main-thread handler reposts a frame every FRAME_MILLIS. Each frame advances the
 * engine one tick, syncs the action bar with the first selected unit and invalidates the GameView,
 * whose onDraw renders the engine. saveGame writes a header and an object table before any
 * object's state, and restoreGame reads them back in that same order, so the two must change
 * together. Engine, teams and input controller are reached through statics and
 * GameEngine.getInstance() by the activity, its view and the button listeners alike.
 */
package com.prideto.rts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.MapView;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.language.Localizer;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;
import com.prideto.rts.gameFramework.utility.DrawUtils;
import com.prideto.rts.unit.combat.UnitDefinition;
import com.zenbevio.util.ContextHelper;

import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The game's screen: it sets up the battle, runs the frame loop and shows the battlefield with
 * the selected unit's action buttons under it.
 */
public class MainActivity extends Activity {
    /** The version of the saved-game stream; data-driven units read their block from 32. */
    static final int SAVE_VERSION = 32;
    /**
     * Bundle key that onSaveInstanceState writes the save bytes under and onCreate reads them
     * from.
     */
    static final String SAVED_GAME = "game";
    /** Milliseconds between frames. */
    static final long FRAME_MILLIS = 16;

    public GameView gameView;
    public LinearLayout actionBar;
    /**
     * The unit the current buttons were built for; showActions rebuilds the bar when the first
     * selected unit is a different one.
     */
    Unit actionUnit;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared in onPause so a frame that is already running does not post itself again; set in
     * onResume before the first post.
     */
    boolean running;

    /**
     * Runs one frame, then posts itself again while running holds. The 16 ms delay comes after the
     * frame's own work, so the rate stays below 1000 / 16 = 62.5 frames a second.
     */
    final Runnable frame = new Runnable() {
        @Override
        public void run() {
            MainActivity.this.frame();
            if (MainActivity.this.running) {
                MainActivity.this.handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextHelper.init(this);
        // The engine is reset first, so everything set below goes into the engine as reset.
        GameEngine.reset();
        final GameEngine engine = GameEngine.getInstance();
        engine.renderer.resources = this.getResources();
        Localizer.resources = this.getResources();
        Localizer.packageName = this.getPackageName();
        try {
            engine.setMap(MapView.load(this.getResources(), R.raw.map));
            engine.map.fogEnabled = true;
            // Both teams are made here; restoreGame reuses a team that already exists at an index
            // and makes only the ones that are missing.
            new Team(0);
            new Team(1);
            engine.localTeam = Team.getTeam(0);
            // This order is kept: registries first, then the unit definitions, then the prototypes
            // rebuilt, all before startBattle or restoreGame creates any unit.
            GameObject.initializeRegistries();
            UnitDefinition.loadAll(this.getResources(), R.raw.units);
        }
        catch (final IOException | JSONException e) {
            // A map or unit file that cannot be read or parsed ends start-up here.
            throw new IllegalStateException("The game's data could not be read", e);
        }
        GameObject.rebuildPrototypes();
        // A null bundle and a bundle without the key both lead to a new battle.
        final byte[] saved = savedInstanceState == null ? null : savedInstanceState.getByteArray(SAVED_GAME);
        if (saved == null) {
            this.startBattle();
        }
        else {
            try {
                this.restoreGame(saved);
            }
            catch (final IOException e) {
                throw new IllegalStateException("The saved game could not be read", e);
            }
        }
        // The view is made after the game exists, so its first onSizeChanged and onDraw find a
        // loaded engine.
        this.gameView = new GameView(this);
        this.actionBar = new LinearLayout(this);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the battlefield all the height that the action bar, sized
        // to its buttons, leaves free.
        layout.addView(this.gameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        layout.addView(this.actionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setContentView(layout);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putByteArray(SAVED_GAME, this.saveGame());
        }
        catch (final IOException e) {
            throw new IllegalStateException("The game could not be saved", e);
        }
    }

    /**
     * The whole game: the stream version, the tick, the teams, then every object the engine
     * still holds (wrecks too) by kind, id and save key, then each object's state.
     */
    byte[] saveGame() throws IOException {
        final GameEngine engine = GameEngine.getInstance();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final NetWriter writer = new NetWriter(bytes);
        writer.writeInt(SAVE_VERSION);
        writer.writeInt(engine.tick);
        writer.writeInt(Team.all.size());
        for (final Team team : Team.all) {
            writer.writeInt(team.index);
            writer.writeInt(team.credits);
        }
        // A snapshot of spawnedObjects, so both loops below walk the same objects in the same
        // order, the order restoreGame creates and reads them in.
        final ArrayList<GameObject> objects = new ArrayList<>(GameObject.spawnedObjects);
        writer.writeInt(objects.size());
        for (final GameObject object : objects) {
            // True for a data-driven UnitDefinition and false for a UnitType; restoreGame uses it
            // to choose UnitDefinition.find or UnitType.valueOf for the name.
            writer.write(object.kind instanceof UnitDefinition);
            writer.stream.writeUTF(object.kind.name());
            writer.writeInt(object.id);
            writer.stream.writeUTF(object.getSaveKey());
        }
        // States come only after the whole table, so a state that refers to another object by id
        // can be resolved when it is read.
        for (final GameObject object : objects) {
            object.writeState(writer);
        }
        return bytes.toByteArray();
    }

    /**
     * Makes every saved object again from its kind and id, then lets each read its state, so
     * that references between them resolve by id.
     */
    void restoreGame(final byte[] saved) throws IOException {
        final GameEngine engine = GameEngine.getInstance();
        final NetReader reader = new NetReader(new ByteArrayInputStream(saved), 0);
        // The stored version goes on the reader so each object's readState can consult it.
        reader.version = reader.stream.readInt();
        engine.tick = reader.stream.readInt();
        final int teams = reader.stream.readInt();
        for (int i = 0; i < teams; ++i) {
            final int index = reader.stream.readInt();
            // An index not made yet gets a new Team; a team made in onCreate is reused and only
            // its credits are overwritten.
            final Team team = Team.getTeam(index) != null ? Team.getTeam(index) : new Team(index);
            team.credits = reader.stream.readInt();
        }
        final ArrayList<GameObject> objects = new ArrayList<>();
        final int count = reader.stream.readInt();
        for (int i = 0; i < count; ++i) {
            final boolean definition = reader.stream.readBoolean();
            final String kind = reader.stream.readUTF();
            // An unknown UnitType name makes valueOf throw IllegalArgumentException.
            final GameObject object = definition ? UnitDefinition.find(kind).createUnit() : UnitType.valueOf(kind).create(false);
            object.setId(reader.stream.readInt());
            object.setSaveKey(reader.stream.readUTF());
            // Registering every object before any readState lets later states look it up by id.
            reader.register(object);
            objects.add(object);
        }
        for (final GameObject object : objects) {
            object.readState(reader);
        }
        // The grid and path map are refreshed only after all states are read, once positions are
        // final; each building is passed to pathMap.refresh.
        engine.unitGrid.rebuild();
        for (final GameObject object : objects) {
            if (object instanceof Unit && ((Unit) object).isBuilding()) {
                engine.pathMap.refresh((Unit) object);
            }
        }
    }

    /**
     * Each team gets one unit of every kind, hand-written and data-driven, on its side of the
     * water.
     */
    void startBattle() {
        // For each team in turn, every UnitType value is placed first, then every definition.
        for (final Team team : Team.all) {
            for (final UnitType type : UnitType.values()) {
                this.place(type.create(false), team);
            }
            for (final UnitDefinition definition : UnitDefinition.all) {
                this.place(definition.createUnit(), team);
            }
        }
    }

    /**
     * Puts a new unit on the first clear spot of its team's side, team 0 from the left edge and
     * team 1 from the right, and starts it.
     */
    void place(final GameObject object, final Team team) {
        final GameEngine engine = GameEngine.getInstance();
        // The cast means only units can be placed; any other object throws ClassCastException.
        final Unit unit = (Unit) object;
        unit.setTeam(team);
        // World size in pixels: the tile count times the tile size.
        final int width = engine.map.width * engine.map.tileWidth;
        final int height = engine.map.height * engine.map.tileHeight;
        // Facing 0 points along +x, so team 0 on the left and team 1 at 180 on the right face each
        // other across the map.
        unit.facing = team.index == 0 ? 0.0f : 180.0f;
        // Candidate spots lie on a 50-pixel grid starting 30 in from the edge, column by column
        // from the team's edge inward and top to bottom in each column. On a 400-pixel-wide map,
        // team 0 tries x = 30, 80, ..., 380 and team 1 tries x = 370, 320, ..., 20.
        for (int column = 30; column < width; column += 50) {
            final float x = team.index == 0 ? column : width - column;
            for (int y = 30; y < height; y += 50) {
                if (DrawUtils.isClearAt(unit, x, y)) {
                    unit.posX = x;
                    unit.posY = y;
                    unit.prevX = x;
                    // The unit joins the grid before onCreated runs.
                    engine.unitGrid.units.add(unit);
                    unit.onCreated();
                    return;
                }
            }
        }
        // Reached only when no spot on the grid is clear for the unit.
        throw new IllegalStateException("No room for " + unit.getKind().name());
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.running = true;
        // post rather than postDelayed, so the first frame after resuming runs at once.
        this.handler.post(this.frame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.running = false;
        // Removing the queued callback as well as clearing running stops the loop even when a
        // frame is already waiting in the queue.
        this.handler.removeCallbacks(this.frame);
    }

    @Override
    public void onBackPressed() {
        ContextHelper.exit.run();
    }

    /**
     * One frame: the game advances a tick, the action buttons follow the selection and the
     * battlefield is drawn again.
     */
    public void frame() {
        // A fixed step of 1.0 per frame, so game speed follows the frame rate rather than
        // wall-clock time.
        GameEngine.getInstance().update(1.0f);
        this.showActions();
        this.gameView.invalidate();
    }

    /**
     * One button for each action of the selected unit, labelled with the action's name and its
     * count when it has one, and enabled while the action can be used. A press uses the action on
     * the unit; a long press cancels it where the action allows.
     */
    void showActions() {
        final GameEngine engine = GameEngine.getInstance();
        final ArrayList<Unit> selection = engine.input.getSelection();
        // Only the first selected unit gets buttons; an empty selection gives null and an empty
        // bar.
        final Unit unit = selection.isEmpty() ? null : selection.get(0);
        // The bar is rebuilt only when the input flags a change, as refreshActions does, or when
        // the first selected unit differs; otherwise the existing buttons stay and are only
        // refreshed below.
        if (engine.input.actionsChanged || unit != this.actionUnit) {
            engine.input.actionsChanged = false;
            this.actionUnit = unit;
            this.actionBar.removeAllViews();
            if (unit != null) {
                for (final Object action : unit.getActions()) {
                    // The cast throws if an action is not an Ability.
                    final Ability ability = (Ability) action;
                    final Button button = new Button(this);
                    button.setTag(ability);
                    // The listener holds this unit, so the button acts on it until the bar is
                    // rebuilt.
                    button.setOnClickListener(view -> unit.onAbilityUsed(ability, true, null, null));
                    button.setOnLongClickListener(view -> {
                        if (ability.canCancel(unit)) {
                            unit.cancelAction(ability, true);
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    });
                    this.actionBar.addView(button);
                }
            }
        }
        // Text, description and enabled state are refreshed every frame, rebuild or not, so counts
        // and availability stay current.
        for (int i = 0; i < this.actionBar.getChildCount(); ++i) {
            final Button button = (Button) this.actionBar.getChildAt(i);
            final Ability ability = (Ability) button.getTag();
            final int count = ability.getCount(unit, false);
            // A negative count shows no number: a count of 3 gives "Name (3)" and -1 gives "Name".
            button.setText(count >= 0 ? ability.getName() + " (" + count + ")" : ability.getName());
            button.setContentDescription(ability.getDescription());
            button.setEnabled(ability.isAvailable(unit));
        }
    }

    /**
     * The battlefield. A tap is passed to the input controller in world coordinates, as a long
     * press when the finger stayed down for the platform's long-press time.
     */
    public static class GameView extends View {
        public GameView(final Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
            // Keeps the engine's view size in step with the view whenever the layout changes its
            // size.
            GameEngine.getInstance().setViewSize(width, height);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            GameEngine.getInstance().draw(canvas, 1.0f);
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            // Only the finger's lift acts; down and move events are still consumed, since true is
            // returned, but do nothing.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                final GameEngine engine = GameEngine.getInstance();
                // The press is long when the time from down to up reaches the platform timeout;
                // with a 500 ms timeout, a 600 ms touch is long.
                final boolean longPress = event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();
                // Screen to world: divide by zoom, then add the view origin. With zoom 2 and viewX
                // 100, a tap at x 50 maps to world x 125.
                engine.input.onTap(event.getX() / engine.zoom + engine.viewX, event.getY() / engine.zoom + engine.viewY, longPress);
            }
            return true;
        }
    }
}
