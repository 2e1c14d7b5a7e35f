/*
 * Holds the shared state of every world object (position, previous x, altitude, frame size and a
 * destroyed flag) and gives each non-prototype instance an id from a class-wide counter. setId
 * lets restored objects keep their saved ids while pushing the counter past them. writeState and
 * readState carry the same six fields in the same order. readState sets sizes through the setters
 * so the half sizes are rebuilt rather than stored. The update and draw methods are empty hooks
 * for subclasses.
 */
package com.prideto.rts.gameFramework;

import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;

import java.io.IOException;

/**
 * Root of everything the engine keeps in the world: a position, an altitude above the ground and
 * a frame size. Saved objects are told apart by id.
 */
public abstract strictfp class GameEntity {
    /**
     * Shared by all instances; it starts at 1, so id 0 is left for prototypes, which keep the
     * default id.
     */
    static int nextId = 1;

    public int id;
    public float posX;
    public float posY;
    public float prevX;
    public float altitude;
    public int frameWidth;
    public int frameHeight;
    public float halfWidth;
    public float halfHeight;
    public boolean destroyed;

    /**
     * A prototype leaves id at 0 and does not advance the counter.
     */
    protected GameEntity(final boolean prototype) {
        if (!prototype) {
            this.id = GameEntity.nextId++;
        }
    }

    /**
     * A restored object keeps the id it was saved with; new ids continue after the highest one.
     */
    public void setId(final int id) {
        this.id = id;
        // Example: with nextId at 5, setId(9) moves it to 10, while setId(3) leaves it at 5.
        if (id >= GameEntity.nextId) {
            GameEntity.nextId = id + 1;
        }
    }

    public void setFrameWidth(final int width) {
        this.frameWidth = width;
        // Float division keeps odd sizes exact: a width of 7 gives a halfWidth of 3.5.
        this.halfWidth = width / 2.0f;
    }

    public void setFrameHeight(final int height) {
        this.frameHeight = height;
        this.halfHeight = height / 2.0f;
    }

    public void destroy() {
        this.destroyed = true;
    }

    public void update(final float delta) {
    }

    public void postUpdate(final float delta) {
    }

    public void drawSelf(final float delta) {
    }

    public void drawSelectionOverlay(final float delta, final boolean skipBars) {
    }

    public boolean drawSprite() {
        return false;
    }

    public boolean isVisibleInGame(final GameEngine gameEngine) {
        return true;
    }

    /**
     * The base version ignores nearHeight and depends only on the destroyed flag.
     */
    public boolean isAliveAt(final float nearHeight) {
        return !this.destroyed;
    }

    /**
     * The order here, four floats then two ints, must match readState exactly; the half sizes are
     * not written.
     */
    public void writeState(final NetWriter netWriter) throws IOException {
        netWriter.write(this.posX);
        netWriter.write(this.posY);
        netWriter.write(this.prevX);
        netWriter.write(this.altitude);
        netWriter.writeInt(this.frameWidth);
        netWriter.writeInt(this.frameHeight);
    }

    public void readState(final NetReader netReader) throws IOException {
        this.posX = netReader.stream.readFloat();
        this.posY = netReader.stream.readFloat();
        this.prevX = netReader.stream.readFloat();
        this.altitude = netReader.stream.readFloat();
        // Going through the setters recomputes halfWidth and halfHeight from the sizes just read.
        this.setFrameWidth(netReader.stream.readInt());
        this.setFrameHeight(netReader.stream.readInt());
    }
}
