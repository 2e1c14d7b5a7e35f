package com.prideto.rts.gameFramework;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.Wreck;
import com.prideto.rts.game.map.MapView;
import com.prideto.rts.game.map.PathMap;
import com.prideto.rts.game.units.effects.Effects;
import com.prideto.rts.game.units.features.ChargeIndicator;
import com.prideto.rts.game.units.projectiles.ProjectileRegistry;
import com.prideto.rts.gameFramework.audio.SoundPlayer;
import com.prideto.rts.gameFramework.effects.Ghost;
import com.prideto.rts.gameFramework.graphics.Renderer;
import com.prideto.rts.gameFramework.input.InputController;
import com.prideto.rts.gameFramework.utility.UnitGrid;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The game: its map, teams' view, and the frame loop that updates every object, clears away
 * the dead and draws the battlefield.
 */
public strictfp class GameEngine {
    /** How long a wreck stays on the field before it is destroyed. */
    public static final int WRECK_TICKS = 900;
    static GameEngine instance;
    static final Comparator<GameObject> byLayer = (a, b) -> Integer.compare(a instanceof Unit ? ((Unit) a).drawLayer : 0, b instanceof Unit ? ((Unit) b).drawLayer : 0);

    public MapView map;
    public PathMap pathMap;
    public final UnitGrid unitGrid = new UnitGrid();
    public final InputController input = new InputController();
    public int tick;
    public final ArrayList<GameObject> removalQueue = new ArrayList<>();
    public final Effects effects = new Effects();
    public final Settings settings = new Settings();
    public final GameSetup gameSetup = new GameSetup();
    public Team localTeam;
    public final Renderer renderer = new Renderer();
    public final SoundPlayer soundPlayer = new SoundPlayer();
    public float viewX;
    public float viewY;
    public float zoom = 1.0f;
    public float selectionMargin = 3.0f;
    public final Rect viewBounds = new Rect();

    public static GameEngine getInstance() {
        if (GameEngine.instance == null) {
            GameEngine.instance = new GameEngine();
        }
        return GameEngine.instance;
    }

    /**
     * Forgets the last game: its engine, objects, teams, ghosts, shots and wrecks.
     */
    public static void reset() {
        GameEngine.instance = null;
        GameObject.spawnedObjects.clear();
        GameObject.activeObjects.clear();
        Team.all.clear();
        Ghost.all.clear();
        ProjectileRegistry.active.clear();
        Wreck.all.clear();
    }

    public void setMap(final MapView map) {
        this.map = map;
        this.pathMap = new PathMap(map);
    }

    public boolean isMultiplayer() {
        return false;
    }

    /**
     * The zoom that fits the whole map into a view of this many pixels, and the world area the
     * view shows at it.
     */
    public void setViewSize(final int width, final int height) {
        this.zoom = Math.min((float) width / (this.map.width * this.map.tileWidth), (float) height / (this.map.height * this.map.tileHeight));
        this.viewBounds.set((int) this.viewX, (int) this.viewY, (int) (this.viewX + width / this.zoom), (int) (this.viewY + height / this.zoom));
    }

    public void resetZoom() {
        this.renderer.scale(1.0f / this.zoom, 1.0f / this.zoom);
    }

    public void applyZoom() {
        this.renderer.scale(this.zoom, this.zoom);
    }

    /**
     * One tick: every spawned object, wrecks included, updates; charging units register again as
     * they finish their tick; shots and effects move; wrecks whose time is up leave their remains
     * and are destroyed.
     */
    public void update(final float delta) {
        ++this.tick;
        this.unitGrid.rebuild();
        if (this.map.fogEnabled) {
            this.updateFog();
        }
        final ArrayList<GameObject> objects = new ArrayList<>(GameObject.spawnedObjects);
        for (final GameObject object : objects) {
            if (object.isUpdatable()) {
                object.update(delta);
            }
        }
        ChargeIndicator.hosts.clear();
        for (final GameObject object : objects) {
            object.postUpdate(delta);
        }
        ProjectileRegistry.update(delta);
        this.effects.update(delta);
        Ghost.updateAll();
        for (int i = this.removalQueue.size() - 1; i >= 0; --i) {
            final GameObject object = this.removalQueue.get(i);
            if (object.destroyed) {
                this.removalQueue.remove(i);
            }
            else if (this.tick - object.removedTick > GameEngine.WRECK_TICKS) {
                if (object instanceof Unit) {
                    ((Unit) object).spawnRemains();
                }
                object.destroy();
                this.removalQueue.remove(i);
            }
        }
        if (this.localTeam != null && this.localTeam.unitsChanged) {
            this.localTeam.setUnitsChanged(false);
            this.input.actionsChanged = true;
        }
    }

    /**
     * Each team's visibility counts up on every tile and goes back to 0 within sight of its
     * units; then every object notes for every team whether that team sees it, and leaves a ghost
     * for the local team where it went out of sight.
     */
    void updateFog() {
        for (final Team team : Team.all) {
            if (team.visibility == null) {
                team.visibility = new byte[this.map.width][this.map.height];
            }
            for (final byte[] column : team.visibility) {
                for (int y = 0; y < column.length; ++y) {
                    if (column[y] < Byte.MAX_VALUE) {
                        ++column[y];
                    }
                }
            }
        }
        for (final Unit unit : this.unitGrid.units) {
            if (unit.team == null || unit.team.visibility == null) {
                continue;
            }
            final float sight = unit.getSightRange();
            this.map.toTile(unit.posX - sight, unit.posY - sight);
            final int left = Math.max(0, this.map.tileX);
            final int top = Math.max(0, this.map.tileY);
            this.map.toTile(unit.posX + sight, unit.posY + sight);
            final int right = Math.min(this.map.width - 1, this.map.tileX);
            final int bottom = Math.min(this.map.height - 1, this.map.tileY);
            for (int x = left; x <= right; ++x) {
                for (int y = top; y <= bottom; ++y) {
                    final float centreX = (x + 0.5f) * this.map.tileWidth;
                    final float centreY = (y + 0.5f) * this.map.tileHeight;
                    if (MathUtil.distanceSquared(unit.posX, unit.posY, centreX, centreY) <= sight * sight) {
                        unit.team.visibility[x][y] = 0;
                    }
                }
            }
        }
        for (final GameObject object : GameObject.spawnedObjects) {
            for (final Team team : Team.all) {
                object.updateTeamSlot(team);
            }
            object.updateGhost();
        }
    }

    /**
     * Draws the terrain, then the objects in view from the lowest layer up, the shots and
     * effects, then selection marks, bars and icons.
     */
    public void draw(final Canvas canvas, final float delta) {
        this.renderer.canvas = canvas;
        this.setViewSize(canvas.getWidth(), canvas.getHeight());
        this.renderer.save();
        this.applyZoom();
        this.map.draw();
        Wreck.drawAll();
        final ArrayList<GameObject> shown = new ArrayList<>();
        for (final GameObject object : GameObject.spawnedObjects) {
            final boolean visible = object.isVisibleInGame(this);
            if (object instanceof Unit) {
                ((Unit) object).onScreen = visible;
            }
            if (visible) {
                shown.add(object);
            }
        }
        shown.sort(GameEngine.byLayer);
        for (final GameObject object : shown) {
            if (object instanceof Unit) {
                ((Unit) object).draw(delta);
                ((Unit) object).drawOverlay(delta);
            }
        }
        ProjectileRegistry.draw();
        this.effects.draw();
        Ghost.drawAll();
        for (final GameObject object : shown) {
            object.drawSelf(delta);
            object.drawSelectionOverlay(delta, false);
        }
        for (final GameObject object : shown) {
            object.drawSprite();
        }
        this.renderer.restore();
    }
}
