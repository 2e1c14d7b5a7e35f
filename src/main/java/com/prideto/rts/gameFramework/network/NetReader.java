package com.prideto.rts.gameFramework.network;

import android.util.Log;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.game.Team;
import com.prideto.rts.gameFramework.UnitGroup;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads what NetWriter wrote. version is the version of the stream being read; objects are
 * looked up by id among those registered before their states are read.
 */
public strictfp class NetReader {
    public final DataInputStream stream;
    public int version;
    final HashMap<Integer, GameObject> objects = new HashMap<>();
    final HashMap<Integer, UnitGroup> groups = new HashMap<>();

    public NetReader(final InputStream in, final int version) {
        this.stream = new DataInputStream(in);
        this.version = version;
    }

    public void register(final GameObject object) {
        this.objects.put(object.id, object);
    }

    @SuppressWarnings("unchecked")
    public <T extends GameObject> T readObject(final NetFlag flag) throws IOException {
        final int id = this.stream.readInt();
        if (id == -1) {
            return null;
        }
        final GameObject object = this.objects.get(id);
        if (object == null && flag == NetFlag.warn) {
            Log.w("NetReader", "No object with id " + id);
        }
        return (T) object;
    }

    /**
     * The group saved under the id, one group for each id; null for -1.
     */
    public UnitGroup readGroup() throws IOException {
        final int id = this.stream.readInt();
        if (id == -1) {
            return null;
        }
        if (!this.groups.containsKey(id)) {
            this.groups.put(id, new UnitGroup());
        }
        return this.groups.get(id);
    }

    public Team readTeam() throws IOException {
        return Team.getTeam(this.stream.readInt());
    }
}
