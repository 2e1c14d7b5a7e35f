/*
 * Keeps every live particle in one shared list. addParticle puts a particle in the list, and each
 * named effect reaches it through spawn with its own colour, scale and life. update walks the list
 * and drops each particle whose own update returns false. draw turns each remaining particle into
 * a circle whose radius and alpha follow its progress. loadAssets must run before draw, which uses
 * the static paint, and update must run each tick for particles to expire.
 */
package com.prideto.rts.game.units.effects;

import android.graphics.Color;
import android.graphics.Paint;

import com.prideto.rts.game.Bullet;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.effects.Particle;
import com.prideto.rts.gameFramework.effects.ParticleLayer;
import com.prideto.rts.gameFramework.effects.ParticleType;
import com.prideto.rts.gameFramework.effects.ParticleUtils;

import java.util.ArrayList;

/**
 * Stand-in for the game's effects renderer (smoke, flashes, explosions, ripples, splashes). It
 * creates the particles that callers fill in, keeps each for its life and draws it as a plain
 * fading circle in its colour. It has no sprites or animations of its own.
 */
public strictfp class Effects {
    /** Above this many particles, the lowest layer is refused. */
    static final int LIMIT = 600;
    /**
     * A single paint shared by every particle draw, reset to each particle's colour and alpha
     * before its circle. It stays null until loadAssets runs.
     */
    static Paint paint;

    public final ArrayList<Particle> particles = new ArrayList<>();

    public static void loadAssets() {
        Effects.paint = new Paint();
        Effects.paint.setAntiAlias(true);
        Effects.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns null when the effects are full and the particle is of the lowest layer.
     */
    public Particle addParticle(final float x, final float y, final float z, final ParticleType type, final boolean onTop, final ParticleLayer layer) {
        // At the limit, only verylow requests are refused; other layers are still added past 600.
        // spawn asks for low, so it never gets null.
        if (this.particles.size() >= LIMIT && layer == ParticleLayer.verylow) {
            return null;
        }
        final Particle particle = new Particle();
        particle.posX = x;
        particle.posY = y;
        particle.posZ = z;
        // The ParticleLayer argument only decides refusal. The stored layer is 5 when onTop and 1
        // otherwise.
        particle.layer = onTop ? 5 : 1;
        this.particles.add(particle);
        return particle;
    }

    Particle spawn(final float x, final float y, final float z, final int color, final float scale, final float life) {
        final Particle particle = this.addParticle(x, y, z, ParticleType.custom, false, ParticleLayer.low);
        particle.color = color;
        particle.scaleStart = scale;
        // The particle grows by half over its life: a start scale of 3 ends at 4.5.
        particle.scaleEnd = scale * 1.5f;
        particle.life = life;
        particle.maxLife = life;
        particle.fadeOut = true;
        return particle;
    }

    public void explodeAt(final float x, final float y, final float z) {
        // An orange core of scale 3 lasting 25. Then three puffs within 6 units each way are
        // spawned with colour 0, scale 1 and life 1, and styleSmoke restyles them.
        this.spawn(x, y, z, Color.rgb(255, 140, 30), 3.0f, 25.0f);
        for (int i = 0; i < 3; ++i) {
            ParticleUtils.styleSmoke(this.spawn(x + MathUtil.randomRange(-6.0f, 6.0f), y + MathUtil.randomRange(-6.0f, 6.0f), z, 0, 1.0f, 1.0f));
        }
    }

    public Particle addFlash(final float x, final float y, final float z, final int color) {
        return this.spawn(x, y, z, color, 1.2f, 6.0f);
    }

    public Particle addMuzzleBlast(final float x, final float y, final float z, final float angle) {
        final Particle particle = this.spawn(x, y, z, Color.rgb(255, 230, 150), 0.8f, 5.0f);
        // Drift runs along the angle with magnitude 0.5.
        particle.velocityX = MathUtil.cos(angle) * 0.5f;
        particle.velocityY = MathUtil.sin(angle) * 0.5f;
        return particle;
    }

    public Particle largeFlash(final float x, final float y, final float z, final float angle) {
        final Particle particle = this.addMuzzleBlast(x, y, z, angle);
        // Keeps the muzzle blast's colour, life and drift, and only enlarges it from 0.8–1.2 to
        // 1.6–2.4.
        particle.scaleStart = 1.6f;
        particle.scaleEnd = 2.4f;
        return particle;
    }

    /**
     * A smoke trail in the given colour that follows the bullet while it flies.
     */
    public Particle addTrail(final Bullet bullet, final int color) {
        // The trail lives for the bullet's maxTime and is attached to the bullet.
        final Particle particle = this.spawn(bullet.posX, bullet.posY, bullet.altitude, color, 0.6f, bullet.maxTime);
        particle.attachedTo = bullet;
        return particle;
    }

    public Particle attachEffect(final Projectile projectile, final int id) {
        return this.addTrail(projectile, Effects.colorOf(id));
    }

    public Particle createById(final float x, final float y, final float z, final int id) {
        return this.spawn(x, y, z, Effects.colorOf(id), 1.0f, 20.0f);
    }

    /**
     * Data refers to effects by number; the stand-in only gives each number a colour.
     */
    public static int colorOf(final int id) {
        // Hue is id × 47 wrapped to 360. For example, id 10 gives 470 % 360 = 110, at fixed
        // saturation 0.7 and full value.
        return Color.HSVToColor(new float[] {(id * 47) % 360, 0.7f, 1.0f});
    }

    public Particle ripple(final float x, final float y, final float z, final float angle) {
        return this.spawn(x, y, z, Color.rgb(200, 230, 255), 1.0f, 30.0f);
    }

    public Particle puff(final float x, final float y, final float z, final float angle) {
        final Particle particle = this.spawn(x, y, z, Color.rgb(150, 150, 140), 0.7f, 25.0f);
        particle.velocityX = MathUtil.cos(angle) * 0.2f;
        particle.velocityY = MathUtil.sin(angle) * 0.2f;
        return particle;
    }

    public void splash(final float x, final float y, final float z) {
        this.spawn(x, y, z, Color.rgb(220, 240, 255), 1.0f, 20.0f);
    }

    public void waterImpact(final float x, final float y, final float angle) {
        // The splash and ripple are placed at surface height 0, whatever the caller's altitude.
        this.splash(x, y, 0.0f);
        this.ripple(x, y, 0.0f, angle);
    }

    public void update(final float delta) {
        // Walks from the end, so removing index i does not shift the entries still to be visited.
        for (int i = this.particles.size() - 1; i >= 0; --i) {
            if (!this.particles.get(i).update(delta)) {
                this.particles.remove(i);
            }
        }
    }

    public void draw() {
        final GameEngine engine = GameEngine.getInstance();
        for (final Particle particle : this.particles) {
            final float progress = particle.progress();
            final float scale = MathUtil.lerp(particle.scaleStart, particle.scaleEnd, progress);
            float alpha = particle.alpha;
            if (particle.fadeOut) {
                // With fadeOut, alpha falls linearly: at progress 0.25, an alpha of 1 becomes
                // 0.75.
                alpha *= 1.0f - progress;
            }
            Effects.paint.setColor(particle.color);
            // Clamped to 0–1 before scaling, so 0.75 gives (int) 191.25 = 191, and out-of-range
            // alpha cannot wrap.
            Effects.paint.setAlpha((int) (255 * Math.max(0.0f, Math.min(1.0f, alpha))));
            // Radius is 3 × scale, capped at 20, so scale 4.5 draws 13.5 and any scale above about
            // 6.67 hits the cap. y is raised by posZ.
            engine.renderer.drawCircle(particle.posX - engine.viewX, particle.posY - engine.viewY - particle.posZ, Math.min(20.0f, 3.0f * scale), Effects.paint);
        }
    }
}
