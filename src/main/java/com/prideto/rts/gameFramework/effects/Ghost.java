package com.prideto.rts.gameFramework.effects;

import android.graphics.Paint;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.game.Team;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.graphics.GameImage;

import java.util.ArrayList;

/**
 * What a team remembers of a foreign object that went into its fog: the object's icon (its body
 * when it has none), faded, where it was last seen. It is finished once the object is seen again or destroyed.
 */
public strictfp class Ghost {
    public static final ArrayList<Ghost> all = new ArrayList<>();
    static final Paint fadedPaint = new Paint();

    public boolean finished;
    public ObjectKind kind;
    public float posX;
    public float posY;
    public boolean shown;
    public Team team;
    public int size;
    public Team viewer;
    public GameObject source;

    public Ghost() {
        Ghost.all.add(this);
    }

    /**
     * Marks the ghost finished when its source can be seen by the viewer again or is gone.
     */
    public void update() {
        if (this.source.destroyed || this.source.canBeSeenByLocal()) {
            this.finished = true;
        }
        this.shown = !this.finished;
    }

    public static void updateAll() {
        for (int i = Ghost.all.size() - 1; i >= 0; --i) {
            final Ghost ghost = Ghost.all.get(i);
            ghost.update();
            if (ghost.finished) {
                Ghost.all.remove(i);
            }
        }
    }

    public static void drawAll() {
        final GameEngine engine = GameEngine.getInstance();
        for (final Ghost ghost : Ghost.all) {
            final GameImage icon = ghost.source.getSprite() != null ? ghost.source.getSprite() : ghost.source instanceof Unit ? ((Unit) ghost.source).getBodyImage() : null;
            if (ghost.shown && ghost.viewer == engine.localTeam && icon != null) {
                engine.renderer.drawImage(icon, ghost.posX - engine.viewX, ghost.posY - engine.viewY, Ghost.fadedPaint);
            }
        }
    }

    static {
        Ghost.fadedPaint.setAlpha(110);
    }
}
