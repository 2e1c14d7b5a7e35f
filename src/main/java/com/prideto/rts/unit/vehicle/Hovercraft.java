/*
 * Implements an unarmed hover transport. loadUnit accepts a unit once canLoad has checked the
 * unloading state, capacity by summed carry size, and eligibility, then removes the unit from the
 * unit grid. The unload ability sets unloading and a delay of 30. Each update spent over land and
 * stopped counts the delay down; when it reaches zero, the last loaded unit is taken off and
 * placed with placeBeside, and it is put back if placement fails. Destruction or death releases
 * all carried units, and writeState and readState must keep the same field order.
 */
package com.prideto.rts.unit.vehicle;

import com.prideto.rts.R;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.ExplosionSize;
import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.game.units.TransportHost;
import com.prideto.rts.entity.Unit;
import com.prideto.rts.entity.UnitType;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.Sprite;
import com.prideto.rts.gameFramework.network.NetFlag;
import com.prideto.rts.gameFramework.network.NetReader;
import com.prideto.rts.gameFramework.network.NetWriter;
import com.prideto.rts.gameFramework.utility.DrawUtils;
import com.prideto.rts.gameFramework.utility.UnitHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Hovercraft: an unarmed transport. It carries units up to getTransportCapacity() in carry size and
 * unloads them one by one over land.
 */
public final strictfp class Hovercraft extends HoverBase implements TransportHost {

   static Sprite sprite = null;
   static Sprite deadSprite = null;
   static Sprite shadowSprite = null;
   static Sprite[] frames = new Sprite[10];
   
   /**
    * Phase of the hover bob; it advances by 4 per unit of delta, wraps past 360 and is saved in
    * writeState.
    */
   float wobbleAngle = 0;
	
	float unloadDelay;
	boolean unloading;

   /**
    * Carried objects in load order; unloading takes them from the end, so the last one loaded
    * leaves first.
    */
   ArrayList loadedUnits = new ArrayList();

   public Hovercraft(boolean prototype) {
      super(prototype);

      this.setFrameWidth(20);

      this.setFrameHeight(32);

      barWidth = 15;
      selectionRadius = barWidth;

      maxHealth = 450f;
      health = maxHealth;

      this.bodyImage = sprite;
      this.currentShadow = shadowSprite;
   }

   // Loads the sprites
   public static void loadImages() {
      GameEngine g = GameEngine.getInstance();
      sprite = g.renderer.loadSprite(R.drawable.hovercraft);
      shadowSprite = g.renderer.loadSprite(R.drawable.hovercraft_shadow);
      deadSprite = g.renderer.loadSprite(R.drawable.hovercraft_dead);
      frames = Team.buildTeamSprites(sprite);
   }

   // The hovercraft has no weapon
   public void fireWeapon(Unit aimTarget, int i) {
   }
   

   public void update(float delta) {
      super.update(delta);

      if (!removed && this.isComplete() == true) {
			// The draw layer is forced to 3 whenever hpBoost is 0.
			if (this.hpBoost == 0 && this.drawLayer != 3)
			{
				this.drawLayer = 3;
			}
			
			// Unloading advances only while unloading is set, the craft is over land
			// and the craft is not moving.
			if( (unloading && !this.isOverWater() && !this.moving) )
			{
				// An unload attempt happens only on an update where the counted-down delay equals
				// 0, and the delay is reset to 30 even when nothing is aboard.
				unloadDelay = MathUtil.reduceToZero(unloadDelay, delta);
				if (unloadDelay == 0) {
					unloadDelay = 30;
					if (loadedUnits.size() == 0) {
						unloading = false;
					} else {
						// The side alternates with the count taken before removal: 3 aboard gives
						// the right side, then 2 gives the left.
						boolean leftSide = loadedUnits.size() % 2 == 0;
						GameObject go = (GameObject) loadedUnits.remove(loadedUnits.size() - 1);
						
						boolean placed = placeBeside(this, go, leftSide);
						
						// A unit that finds no free spot goes back on the end of the list, so the
						// same unit is tried again, on the same side, after the next delay.
						if (!placed) {
							// No free spot yet, try again later
							loadedUnits.add(go);
						}
						
						if (loadedUnits.size() == 0) {
							unloading = false;
						}
					}
				}
			}
         
         wobbleAngle += 4 * delta;
         if (wobbleAngle > 360) {
            wobbleAngle = wobbleAngle - 360;
         }
         
         // While unloading, the craft settles toward altitude 0 instead of bobbing around 3.
         if (!unloading)
         {
         float hoverHeight = 3;
         float bobHeight = 1.5f;
         float bob = MathUtil.sin(wobbleAngle) * bobHeight;
			
         this.altitude = MathUtil.approach(this.altitude, hoverHeight + bob, 0.1f * delta);
         }
         else
         {
         	this.altitude = MathUtil.approach(this.altitude, 0, 0.1f * delta);
         }
         
      }
   } // End update

   // Puts an unloaded unit behind the caller on one side and sends it away from it
   public static boolean placeBeside(GameObject caller, GameObject go, boolean left) {
   	float x;
   	float y;
   	int sideOffset = 7;
   	
		// The base point is 9 units behind the caller along its facing, then 7 units to the left
		// (-1) or right (+1), at right angles to that facing.
		x = MathUtil.cos(caller.facing) * -9;
		y = MathUtil.sin(caller.facing) * -9;
		
		x += caller.posX;
		y += caller.posY;

		x += (sideOffset * (left ? -1 : 1)) * MathUtil.cos(caller.facing + 90);
		y += (sideOffset * (left ? -1 : 1)) * MathUtil.sin(caller.facing + 90);

		// The fallback offsets add up, and each one is applied only if the spot before it is
		// blocked, giving x+10, then x-10, then x-20 with y+10, then x-20 with y-10, all measured
		// from the base point.
		if (!DrawUtils.isClearAt(go, x, y)) {
			x += 10;
		}
		if (!DrawUtils.isClearAt(go, x, y)) {
			x += -20;
		}
		if (!DrawUtils.isClearAt(go, x, y)) {
			x += -10;
			y += 10;
		}
		if (!DrawUtils.isClearAt(go, x, y)) {
			y += -20;
		}
		
		// If this spot is free, add it in.
		if (DrawUtils.isClearAt(go, x, y)) {
			// Set it as free
			go.transporter = null;

			go.posX = x;
			go.posY = y;
			go.prevX += 0.1f;

			// The unloaded object faces away from the caller and records the caller as its
			// parentObject.
			go.facing = caller.facing + 180;
			go.parentObject = caller;

			go.radius = 45;

			if (go instanceof Unit) {
				Unit u = ((Unit) go);
				u.stopMoving();

				// sideOffset is reused here as an angle: the destination is 70 units from the
				// caller, at the reversed facing plus or minus 7, and moveTicks is cleared after
				// moveTo.
				x = caller.posX + 70 * MathUtil.cos((left ? -sideOffset : sideOffset)+go.facing);
				y = caller.posY + 70 * MathUtil.sin((left ? -sideOffset : sideOffset)+go.facing);
				u.moveTo(x, y);
				u.moveTicks = 0;
			}
			return true;
		} else {
			// On failure go is left unchanged and still carried, so the caller can queue it again.
			return false;
		}
	}
   
   public float getFireDistance(int i) {
      return 100;
   }

   public float getSightRange() {
      return 12000;
   }

   public Sprite getShadowSprite() {
      return shadowSprite;
   }
   
	public float getFireDelay(int i) {
		return 99;
	}

   public Sprite getBodyImage() {
      if (this.removed) {
         return deadSprite;
      } else {
         return frames[team.index];
      }
   }

   public Sprite getTurretSprite(int i) {
      return null;
   }

   public ObjectKind getKind() {
      return UnitType.hovercraft;
   }

   public float getMoveSpeed() {
      if (this.isOverWater())
      	return 1.20f;
      else
         return 0.90f;
   }

   public float getMaxSpeed() {
      if (this.isOverWater())
         return 1.80f;
      else
         return 1.40f;
   }

   public float getAcceleration() {
      // Tweak this value to adjust units speed
      return 0.1f;
   }

   public float getBrakeRate() {
      // Tweak this value to adjust units speed
      return 0.03f;
   }

   public float getDrag() {
      // Tweak this value to adjust units deaccelration
      return 0.05f;
   }

   public float getAttackRange() {
      return 30;
   }
	
   public static strictfp int sumUnitSize(ArrayList list) {
		int sum = 0;
		for (Iterator i = list.iterator(); i.hasNext();) {
			// Sums getCarrySize over the list; an empty list sums to 0.
			sum += ((GameObject) i.next()).getCarrySize();
		}
		return sum;
	}
	
	public static strictfp boolean hasRoomFor(ArrayList list, int max, GameObject go) {
		// For example, with capacity 4 and sizes 1 and 2 aboard, a size-2 unit gives 5 and is
		// refused, while a size-1 unit fits exactly.
		return (sumUnitSize(list) + go.getCarrySize() <= max);
	}
   
   
	public boolean canLoad(Unit go) {
		if (unloading) {
			return false;
		}
		
		if (hasRoomFor(loadedUnits, getTransportCapacity(), go)) {
			// A craft cannot load itself, even when there is room.
			if (go != this) {
				// This must be a loadable object
				return UnitHelper.canEnterTransport(go);
			}
		}
		return false;
	}
	/**
	 * Callers need not call canLoad first, because loadUnit repeats that check and returns false
	 * when it fails.
	 */
	public boolean loadUnit(Unit go) {
		
		// Loading succeeds only when canLoad passes. The unit is marked as carried and appended
		// to the list.
		if (canLoad(go)) {
			//Put it in

			go.transporter = this;
			loadedUnits.add(go);
			
			GameEngine g = GameEngine.getInstance();
			g.unitGrid.remove(go);
			return true;
		}
		return false;
	}
	
	public int getUsedTransportSlots() {
		// Used slots are the summed carry sizes, not the number of units; getLoadedCount gives the
		// count.
		return sumUnitSize(loadedUnits);
	}
	
   public int getTransportCapacity()
	{
		return 4;
	}	
	
	
	public boolean isGroundUnit() {
		return false;
	}
	
	public boolean isUnloading() {
		return unloading;
	}
	
	public int getLoadedCount() {
		return loadedUnits.size();
	}
	/**
	 * Each carried object is detached, placed 9 units behind the craft and given health -1, and
	 * then the list is cleared, so any later call finds it empty.
	 */
	private strictfp void releaseUnits() {
		for (Iterator i = loadedUnits.iterator(); i.hasNext();) {
			GameObject obj = (GameObject) i.next();
			obj.transporter = null;
			obj.posX = this.posX + -9 * MathUtil.cos(this.facing);
			obj.posY = this.posY + -9 * MathUtil.sin(this.facing);
			obj.health = -1;
		}
		loadedUnits.clear();
	}
	
	public void destroy() {
		releaseUnits();
		super.destroy();
	}
	

	public boolean onDeath() {
		this.bodyImage = deadSprite;
		this.drawLayer = 0;
		this.visible = false;

		releaseUnits();
		
		this.explode(ExplosionSize.small);
		
		return true;
	}
	
	public static final Ability unloadAction = new UnloadAction();
	public static final Ability cancelAction = new StopUnloadAction();

	/**
	 * One static list shared by every hovercraft, holding the unload ability followed by the
	 * cancel ability.
	 */
	static ArrayList actions;
	static {
		actions = new ArrayList();
		actions.add(unloadAction);
		actions.add(cancelAction);
	}
	
	public ArrayList getActions() {
		return actions;
	}
	
	public String getSaveKey() {
		return unloadAction.getId();
	}
	/**
	 * state is never read; choosing unload starts the cycle with a fresh delay of 30, so the first
	 * unit leaves after 30 of counted delta while the craft is over land and stopped.
	 */
	public void onAbilityChanged(Ability ability, boolean state) {
		
		if (ability == unloadAction) {
			unloading = true;
			this.unloadDelay = 30;
		}
		if (ability == cancelAction) {
			unloading = false;
		}
	}
	
	public boolean isFixed() {
		return true;
	}
	
   @Override
   public final strictfp void writeState(NetWriter out) throws IOException {
      // Writes wobbleAngle, unloadDelay, unloading, the cargo count and then each object, followed
      // by the base state; readState reads them in this same order.
      out.write(this.wobbleAngle);
      
      out.write(this.unloadDelay);
		out.write(this.unloading);
		
			out.writeInt(this.loadedUnits.size());
			for (Iterator i = loadedUnits.iterator(); i.hasNext();) {
				GameObject o = (GameObject) i.next();
				out.write(o);
			}
      
      
      super.writeState(out);
   }

   @Override
   public final strictfp void readState(NetReader in) throws IOException {
      this.wobbleAngle = in.stream.readFloat();
      
      this.unloadDelay = in.stream.readFloat();
		this.unloading = in.stream.readBoolean();
		
			this.loadedUnits.clear();
			int size = in.stream.readInt();
			for (int i=0;i<size;i++) {
				// Objects that read as null are skipped, so the list can end up shorter than the
				// written count.
				GameObject o = in.readObject(NetFlag.warn);
				if (o != null) {
					this.loadedUnits.add(o);
		      }
			}
      
      
      super.readState(in);
   }

}
