/*
 * Supplies the shared behaviour of hovering units: the HOVER behaviour, a team-coloured icon used
 * as the sprite, and per-update logic. After removal the wreck sinks with growing speed until it
 * reaches its rest height. While the unit is alive and complete over water, a moving unit that is
 * attacking emits a wake particle each time the trail timer passes 10.
 */
package com.prideto.rts.unit.vehicle;

import com.prideto.rts.R;
import com.prideto.rts.game.Team;
import com.prideto.rts.entity.Behavior;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.effects.Particle;
import com.prideto.rts.gameFramework.effects.ParticleLayer;
import com.prideto.rts.gameFramework.effects.ParticleType;
import com.prideto.rts.gameFramework.graphics.Sprite;

public abstract strictfp class HoverBase extends LightRegistry {

	public HoverBase(boolean prototype) {
		super(prototype);
	}

	float trailTimer;
	
   public static Sprite iconSprite = null;
	public static Sprite[] icons = new Sprite[10];

   public Behavior getBehavior()
   {
      return Behavior.HOVER;
   }

	public static void loadIcons() {
		GameEngine g = GameEngine.getInstance();
		
		iconSprite = g.renderer.loadSprite(R.drawable.unit_icon_hover);
		// icons must be filled here before getSprite is called, because getSprite indexes icons by
		// team index.
		icons = Team.buildTeamSprites(iconSprite);
	}

   @Override
   public final Sprite getSprite() {
      // A team index of -1 has no icon, so null is returned instead of reading icons[-1].
      if (team.index == -1) {
         return null;
      }
      
      return icons[team.index];
   }

   @Override
	public void update(float delta) {
		super.update(delta);
		
		// Sink down once destroyed
		if (removed) {
			// A wreck settles at height 0 over land and at -10 over water.
			float targetHeight = 0;
			if (isOverWater()) {
				targetHeight = -10;
			}
			
			if (altitude > targetHeight) {
				// Above height 0 the sink speed starts at no less than 0.4 and then grows by 0.002
				// per unit of delta; for example altitude 4, sinkSpeed 0 and delta 1 give
				// sinkSpeed 0.402 and altitude 3.598.
				if (altitude > 0 && sinkSpeed < 0.4f) {
					sinkSpeed = 0.4f;
				}
				sinkSpeed += 0.002f * delta; 
								
				altitude -= sinkSpeed * delta;
				// The clamp keeps the wreck from passing below its rest height.
				if (altitude <= targetHeight) {
					altitude = targetHeight;
				}
			}
		}
		
		// Show trails
		if (isComplete() && !removed) {
			if (!isOverWater()) {
				// Over land no wake is drawn; this return also ends update.
				return;
			}
			
			// The timer runs only while currentSpeed > 0. Past 10 it resets, and a particle is emitted
			// only if the unit is attacking.
			if (currentSpeed > 0) {
			   trailTimer += delta;
			}
			if (trailTimer > 10) {
            trailTimer = 0;
            if( isAttacking() )
		      {
		         float x;
		         float y;
		         
		         GameEngine g = GameEngine.getInstance();
		         
		         // The spawn point lies 4 units ahead along facing, which is in degrees; the
		         // particle drifts back at 0.1, opposite to facing.
		         x = (float) (posX + Math.cos(Math.toRadians(facing)) * 4);
               y = (float) (posY + Math.sin(Math.toRadians(facing)) * 4);

               Particle p = g.effects.addParticle(x, y, 0, ParticleType.custom, false, ParticleLayer.low);
               if (p != null)
               {
                  p.frameX = 0;
                  p.life = 13;
                  p.animSpeed = 1;
                  p.fadeOut = true;
                  p.alpha = 0.8f;
                  p.scaleStart = 80;
                  p.scaleEnd = 80;
                  
                  p.velocityX = (float) (-Math.cos(Math.toRadians(facing)) * 0.1f);
                  p.velocityY = (float) (-Math.sin(Math.toRadians(facing)) * 0.1f);
               }

		      }
			}
			
			
		}
		
	}

   float sinkSpeed;
}
