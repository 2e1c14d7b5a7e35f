/*
 * Wraps an OutputStream in a DataOutputStream. Each method writes one fixed-size, big-endian
 * value, and a reader must read the same types in the same order. Objects are written as their id
 * and teams as their index.
 */
package com.prideto.rts.gameFramework.network;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.game.Team;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes game state in DataOutputStream's format. Objects and teams are written as their ids, with
 * -1 for null, and are resolved again by NetReader.
 */
public strictfp class NetWriter {
    public final DataOutputStream stream;

    public NetWriter(final OutputStream out) {
        this.stream = new DataOutputStream(out);
    }

    public void write(final boolean value) throws IOException {
        this.stream.writeBoolean(value);
    }

    public void write(final byte value) throws IOException {
        this.stream.writeByte(value);
    }

    public void write(final float value) throws IOException {
        this.stream.writeFloat(value);
    }

    public void write(final long value) throws IOException {
        this.stream.writeLong(value);
    }

    /**
     * This needs its own name: an int passed to write would widen to write(long) and take eight
     * bytes, not four.
     */
    public void writeInt(final int value) throws IOException {
        this.stream.writeInt(value);
    }

    public void write(final GameObject object) throws IOException {
        // NetReader.readObject reads -1 back as null, so no real object may have id -1.
        this.stream.writeInt(object == null ? -1 : object.id);
    }

    public void write(final Team team) throws IOException {
        this.stream.writeInt(team == null ? -1 : team.index);
    }
}
