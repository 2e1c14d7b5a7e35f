package com.prideto.rts.game.map;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import com.prideto.rts.entity.Unit;
import com.prideto.rts.gameFramework.GameEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The battlefield: a grid of land, water and cliff tiles read from a text map shipped with the
 * game ('.' land, '~' water, '^' cliff). toTile leaves the tile of a world point in tileX and
 * tileY.
 */
public strictfp class MapView {
    public static final char WATER = '~';
    public static final char CLIFF = '^';
    static final Paint tilePaint = new Paint();

    public final char[][] tiles;
    public final int width;
    public final int height;
    public final int tileWidth = 20;
    public final int tileHeight = 20;
    public final int halfTileWidth = this.tileWidth / 2;
    public final int halfTileHeight = this.tileHeight / 2;
    public final float coordScaleX = 1.0f / this.tileWidth;
    public final float coordScaleY = 1.0f / this.tileHeight;
    public boolean fogEnabled;
    public int tileX;
    public int tileY;

    public MapView(final char[][] tiles) {
        this.tiles = tiles;
        this.width = tiles.length;
        this.height = tiles[0].length;
    }

    public static MapView load(final Resources resources, final int resId) throws IOException {
        final ArrayList<String> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resources.openRawResource(resId)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.trim());
                }
            }
        }
        final char[][] tiles = new char[rows.get(0).length()][rows.size()];
        for (int y = 0; y < rows.size(); ++y) {
            for (int x = 0; x < tiles.length; ++x) {
                tiles[x][y] = rows.get(y).charAt(x);
            }
        }
        return new MapView(tiles);
    }

    public void toTile(final float x, final float y) {
        this.tileX = (int) Math.floor(x / this.tileWidth);
        this.tileY = (int) Math.floor(y / this.tileHeight);
    }

    public boolean isValidTile(final int x, final int y) {
        return x >= 0 && y >= 0 && x < this.width && y < this.height;
    }

    /**
     * The tile under a world point, or 0 outside the map.
     */
    public char tileAt(final float x, final float y) {
        this.toTile(x, y);
        return this.isValidTile(this.tileX, this.tileY) ? this.tiles[this.tileX][this.tileY] : 0;
    }

    /**
     * Whether a unit may stand on the point: water needs canCrossWater, land and cliff need
     * canCrossLand, and a tile a building blocks is closed to everyone else.
     */
    public boolean isPassable(final Unit unit, final float x, final float y) {
        final char tile = this.tileAt(x, y);
        if (tile == 0 || GameEngine.getInstance().pathMap.isBlocked(this.tileX, this.tileY, unit)) {
            return false;
        }
        return tile == MapView.WATER ? unit.canCrossWater() : unit.canCrossLand();
    }

    public void draw() {
        final GameEngine engine = GameEngine.getInstance();
        for (int x = 0; x < this.width; ++x) {
            for (int y = 0; y < this.height; ++y) {
                final char tile = this.tiles[x][y];
                MapView.tilePaint.setColor(tile == MapView.WATER ? Color.rgb(40, 90, 160) : tile == MapView.CLIFF ? Color.rgb(110, 95, 80) : Color.rgb(95, 140, 70));
                final float left = x * this.tileWidth - engine.viewX;
                final float top = y * this.tileHeight - engine.viewY;
                engine.renderer.canvas.drawRect(left, top, left + this.tileWidth, top + this.tileHeight, MapView.tilePaint);
            }
        }
    }
}
