package com.prideto.rts.vehicles.air;

import android.graphics.Paint;

import com.prideto.rts.R;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.Sprite;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A small unarmed submarine. It keeps to the water; its Dive action takes it below the surface,
 * where it sits under the waterline and shows faintly.
 */
public final strictfp class Submarine extends Viewport {
    public static final Ability DIVE_ACTION = new DiveAction();
    static final ArrayList actions = new ArrayList();
    static final Paint submergedPaint = new Paint();
    static Sprite texture = null;
    static Sprite[] frames = new Sprite[10];

    boolean submerged;

    public Submarine(final boolean prototype) {
        super(prototype);
        this.setFrameWidth(14);
        this.setFrameHeight(30);
        this.barWidth = 10.0f;
        this.drawOffset = this.barWidth;
        this.maxHealth = 200.0f;
        this.health = this.maxHealth;
        this.drawLayer = 1;
        this.bodyImage = texture;
    }

    public static void loadTextures() {
        texture = GameEngine.getInstance().renderer.loadSprite(R.drawable.submarine);
        frames = Team.buildTeamSprites(texture);
    }

    @Override
    public ObjectKind getKind() {
        return UnitType.submarine;
    }

    @Override
    public Sprite getBodyImage() {
        return frames[this.team.index];
    }

    @Override
    public Paint getTeamPaint() {
        return this.submerged ? Submarine.submergedPaint : super.getTeamPaint();
    }

    @Override
    public ArrayList getActions() {
        return Submarine.actions;
    }

    @Override
    public void onAbilityChanged(final Ability ability, final boolean enabled) {
        if (ability == Submarine.DIVE_ACTION) {
            this.submerged = true;
        }
    }

    @Override
    public boolean canCrossLand() {
        return false;
    }

    @Override
    public boolean isUnderwater() {
        return this.submerged;
    }

    @Override
    public void update(final float delta) {
        super.update(delta);
        if (!this.removed) {
            this.altitude = MathUtil.approach(this.altitude, this.submerged ? -5.0f : 0.0f, 0.1f * delta);
        }
    }

    /**
     * The submarine has no weapon.
     */
    @Override
    public void fireWeapon(final Unit target, final int weapon) {
    }

    @Override
    public float getAttackRange() {
        return 0.0f;
    }

    @Override
    public float getSpawnOffset(final int weapon) {
        return 0.0f;
    }

    @Override
    public float getMaxSpeed() {
        return 1.0f;
    }

    @Override
    public void writeState(final NetWriter writer) throws IOException {
        writer.write(this.submerged);
        super.writeState(writer);
    }

    @Override
    public void readState(final NetReader reader) throws IOException {
        this.submerged = reader.stream.readBoolean();
        super.readState(reader);
    }

    static {
        Submarine.actions.add(Submarine.DIVE_ACTION);
        Submarine.submergedPaint.setAlpha(110);
    }
}
