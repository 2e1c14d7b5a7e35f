/*
 * Reads unit kinds from a JSON resource into the static list all, and names one of them fallback.
 * loadAll parses the text. fill then walks each object's keys and sets the public field of the
 * same name by reflection, through convert. convert recurses into arrays and nested objects such
 * as turrets, shots and parts. Once all keys are set, finish derives frame sizes, team sprites and
 * the shadow. So finish, not key order, decides these derived values. readActions builds the
 * ability lists that getActionsFor later hands out by action set id.
 */
package com.prideto.rts.unit.combat;

import android.content.res.Resources;
import android.graphics.Rect;

import com.prideto.rts.entity.GameObject;
import com.prideto.rts.entity.ObjectKind;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.AttackStyle;
import com.prideto.rts.game.units.MovementType;
import com.prideto.rts.game.units.action.Ability;
import com.prideto.rts.game.units.logic.ProductionAbility;
import com.prideto.rts.gameFramework.GameEngine;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.graphics.Sprite;
import com.prideto.rts.gameFramework.language.Localizer;
import com.prideto.rts.unit.vehicle.Hovercraft;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A data-driven kind of unit, read from the definitions shipped with the game (res/raw/units.json).
 * Each JSON key sets the field of the same name; images are drawable names, conditions are
 * Condition texts, and "actions" lists each action set by its id: "unload" and "stop" for the
 * transport actions, production items as objects (of kind "upgrade" for upgrades).
 */
public strictfp class UnitDefinition implements ObjectKind {
    /**
     * Replaced as a whole by loadAll, never added to, so a reader sees either the old list or the
     * complete new one.
     */
    public static ArrayList<UnitDefinition> all = new ArrayList<>();
    /**
     * Null when the named fallback is not among the loaded definitions, since find returns null
     * then.
     */
    public static UnitDefinition fallback;

    public String name;
    public GameImage image;
    public GameImage[] teamImages;
    /**
     * Ten empty slots by default; finish replaces the array only when a teamOverlayImage was
     * given.
     */
    public GameImage[] teamOverlayImages = new GameImage[10];
    public GameImage teamOverlayImage;
    public GameImage deadImage;
    public Sprite shadow;
    public Sprite icon;
    public GameImage shieldImage;
    public GameImage topImage;
    public GameImage turretImage;
    public GameImage[] turretTeamImages;
    public int frameWidth;
    public int frameHeight;
    public float scale = 1.0f;
    public float radius = 10.0f;
    public float avoidRadius = 10.0f;
    public int size = 1;
    public Rect footprint = new Rect();
    public Rect displayFootprint = new Rect();
    public float boundsOffsetX;
    public float boundsOffsetY;
    public float shadowOffsetX = 3.0f;
    public float shadowOffsetY = 3.0f;
    public float displayRadius;
    public int defaultDrawLayer = 2;
    public float rotationFrameStep;
    public float rotationFrameOffset;
    public int rotationColumnStep;
    public int rotationRowStep;
    public boolean rotatesWithTurret = true;
    public boolean alwaysFaceTurret;
    public boolean faceTurretWhenAiming;
    /**
     * With the default endFrame of -1 and startFrame 0, isDefined is false, so a definition that
     * omits these has no such animation.
     */
    public AnimationSequence fireAnimation = new AnimationSequence();
    public AnimationSequence moveAnimation = new AnimationSequence();
    public AnimationSequence idleAnimation = new AnimationSequence();
    public float maxHealth = 100.0f;
    public float maxShield;
    public float shieldRegenRate;
    public float shieldDecay;
    public boolean shieldOnlyWhenHit;
    public float armor;
    public float maxEnergy;
    public float startingEnergyFraction = 1.0f;
    public float energyRegenRate;
    public boolean stopsFiringWhenDrained;
    public float selfBuildRate;
    public float selfRegenRate;
    public int incomeAmount;
    public int incomeInterval = 40;
    public boolean building;
    public int buildLimit = -1;
    public int buildSpeed = 1;
    public float price;
    public int tier = -1;
    public int priority;
    public boolean priorityTarget;
    public boolean stealthy;
    public boolean alwaysVisible;
    public MovementType movementType = MovementType.LAND;
    public float moveSpeed = 1.0f;
    public float acceleration = 0.1f;
    public float deceleration = 0.1f;
    public float strafeSpeed;
    public float mass = 1.0f;
    public float moveTurnSpeed = 3.0f;
    public float idleTurnSpeed = 2.0f;
    public float rotationSpeed;
    public float rotationAcceleration = Float.MAX_VALUE;
    public float reverseFactor;
    public float collisionHeight;
    public float hoverHeight;
    public float hoverBob;
    public boolean landsWhenIdle;
    public boolean landsOnlyWhenIdle;
    public boolean fallsOnDeath;
    public boolean leavesWake;
    public boolean hasExhaust;
    public boolean emitsSparks;
    public float maxRange = 100.0f;
    public boolean showRange;
    public float reloadTime = 30.0f;
    public float turretAimSpeed = 5.0f;
    public float turretTurnSpeed = 5.0f;
    public boolean fixedTurret;
    public boolean targetAir = true;
    public boolean targetLand = true;
    public boolean canAttackUnits = true;
    public boolean canAttackBuildings = true;
    public boolean bonusAgainstLowTier;
    public boolean outOfRangeTargeting;
    public boolean artillery;
    public AttackStyle attackStyle = AttackStyle.normal;
    public WeaponDef[] turrets = new WeaponDef[0];
    public WeaponShot[] projectiles = new WeaponShot[0];
    public boolean hasAreaEffects;
    public boolean showsCharge;
    public boolean drawsTurretCharge;
    public int chargeBarTurret = -1;
    public boolean selfDestructOnFire;
    public PartDef[] parts;
    public int transportSlots;
    public boolean repairsUnits;
    public float repairRange;
    public boolean explodesOnDeath;
    public boolean respectsNoExplosionRule;
    public float deathAreaDamage;
    public float deathAreaRadius;
    public boolean largeDeath;
    public boolean leavesNoWreck;
    public boolean cancelsGroupOnStop;
    public float spawnOffsetX;
    public float spawnOffsetY;
    public int actionSetId;
    /**
     * Each default is the one shared ALWAYS instance, whose constant "true" form holds for every
     * unit.
     */
    public Condition attackCondition = Condition.ALWAYS;
    public Condition moveCondition = Condition.ALWAYS;
    public Condition guardCondition = Condition.ALWAYS;
    public Condition buildCondition = Condition.ALWAYS;
    /**
     * Keyed by the numeric action set id; filled only by readActions.
     */
    final HashMap<Integer, ArrayList<Ability>> actions = new HashMap<>();

    @Override
    public String name() {
        return name;
    }

    /**
     * A new unit of this kind, on the default team until it is given its own.
     */
    public GameObject createUnit() {
        CombatUnit unit = new CombatUnit(false, this);
        unit.assignDefaultTeam();
        return unit;
    }

    /**
     * Buildings close the tiles under them to movement.
     */
    public boolean blocksMap() {
        return building;
    }

    public ArrayList getActionsFor(int actionSetId) {
        // A missing set yields a new empty list each time, so a caller that adds to it does not
        // change the definition.
        ArrayList<Ability> set = actions.get(actionSetId);
        return set != null ? set : new ArrayList<>();
    }

    public static UnitDefinition find(String name) {
        // Linear search; with duplicate names, the earliest loaded definition wins.
        for (UnitDefinition definition : all) {
            if (definition.name.equals(name)) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Reads every definition into all, and names the fallback among them.
     */
    public static void loadAll(Resources resources, int resId) throws IOException, JSONException {
        // The whole resource is read to a string before parsing, so a malformed file fails here as
        // a JSONException.
        JSONObject root = new JSONObject(readText(resources.openRawResource(resId)));
        ArrayList<UnitDefinition> definitions = new ArrayList<>();
        JSONArray units = root.getJSONArray("units");
        for (int i = 0; i < units.length(); ++i) {
            UnitDefinition definition = new UnitDefinition();
            fill(definition, units.getJSONObject(i), resources);
            definitions.add(definition);
        }
        // Assigned only after every entry filled without error, so a failure partway leaves the
        // previous list in place.
        all = definitions;
        // Looked up after the assignment because find searches all. A missing "fallback" key
        // throws a JSONException.
        fallback = find(root.getString("fallback"));
    }

    static String readText(InputStream in) throws IOException {
        // The try closes the resource stream whether reading ends normally or by exception.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Stops at end of stream (-1). Bytes are decoded only after all are collected, so a
            // multi-byte UTF-8 character split across two 4096-byte reads stays whole.
            while ((count = stream.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }

    static void fill(Object target, JSONObject json, Resources resources) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The "actions" key has no matching field and is only handled for a UnitDefinition; in
            // nested objects it would fail as an unknown field.
            if (target instanceof UnitDefinition && "actions".equals(key)) {
                ((UnitDefinition) target).readActions(json.getJSONObject(key), resources);
                continue;
            }
            try {
                // getField sees only public fields, inherited ones included. A misspelt key is a
                // NoSuchFieldException, which is rethrown below, so the whole load fails.
                Field field = target.getClass().getField(key);
                field.set(target, convert(field.getType(), json.get(key), resources));
            } catch (NoSuchFieldException | IllegalAccessException | InstantiationException e) {
                throw new JSONException("Bad definition field " + key + ": " + e);
            }
        }
        // Runs once every key is set, so image and radius are in place whatever order the JSON
        // keys came in.
        if (target instanceof UnitDefinition) {
            ((UnitDefinition) target).finish();
        }
    }

    static Object convert(Class<?> type, Object value, Resources resources) throws JSONException, IllegalAccessException, InstantiationException {
        if (type == float.class || type == Float.class) {
            // A JSON number is narrowed to the field's type, so 2.7 in an int field becomes 2. A
            // non-number value here throws ClassCastException, which fill does not catch.
            return ((Number) value).floatValue();
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == boolean.class || type == String.class) {
            return value;
        }
        if (type == Condition.class) {
            return new Condition((String) value);
        }
        // The value is a drawable resource name. getIdentifier returns 0 for an unknown name, and
        // that 0 is passed on to loadSprite.
        if (type == GameImage.class || type == Sprite.class) {
            String name = (String) value;
            int id = resources.getIdentifier(name, "drawable", Localizer.packageName);
            return GameEngine.getInstance().renderer.loadSprite(id);
        }
        if (type.isEnum()) {
            // Matches the constant name exactly; an unknown name throws IllegalArgumentException.
            return Enum.valueOf(type.asSubclass(Enum.class), (String) value);
        }
        if (type == Rect.class) {
            // Four numbers in the order left, top, right, bottom; for example [-5, -5, 5, 5] gives
            // a 10 by 10 rectangle about the origin.
            JSONArray array = (JSONArray) value;
            return new Rect(array.getInt(0), array.getInt(1), array.getInt(2), array.getInt(3));
        }
        if (type.isArray()) {
            JSONArray array = (JSONArray) value;
            // Each element goes through convert with the component type, so an array of objects
            // becomes, for instance, a WeaponDef[] with each entry filled by fill.
            Object result = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); ++i) {
                Array.set(result, i, convert(type.getComponentType(), array.get(i), resources));
            }
            return result;
        }
        // Any other type, such as WeaponDef, WeaponShot, PartDef or AnimationSequence, needs a
        // public no-argument constructor and a JSON object to fill it from.
        Object object;
        try {
            object = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JSONException("Cannot make " + type + ": " + e);
        }
        fill(object, (JSONObject) value, resources);
        return object;
    }

    /**
     * Team colours and the shadow are made from the image; a definition without frame sizes shows
     * its whole image as one frame, and one without a display radius is drawn at its radius.
     */
    void finish() {
        // Needs image, so a definition without an "image" key fails here.
        if (frameWidth == 0) {
            frameWidth = image.width;
        }
        if (frameHeight == 0) {
            frameHeight = image.height;
        }
        if (displayRadius == 0.0f) {
            displayRadius = radius;
        }
        // Uses the frame sizes settled above, so the shadow matches one frame rather than the
        // whole sheet.
        shadow = GameObject.createShadowSprite((Sprite) image, frameWidth, frameHeight);
        teamImages = Team.buildTeamSprites((Sprite) image);
        if (teamOverlayImage != null) {
            teamOverlayImages = Team.buildTeamSprites((Sprite) teamOverlayImage);
        }
    }

    void readActions(JSONObject sets, Resources resources) throws JSONException {
        Iterator<String> ids = sets.keys();
        while (ids.hasNext()) {
            // Each key is an action set id written as a decimal string, parsed when the set is
            // stored.
            String id = ids.next();
            JSONArray entries = sets.getJSONArray(id);
            ArrayList<Ability> set = new ArrayList<>();
            for (int i = 0; i < entries.length(); ++i) {
                Object entry = entries.get(i);
                if ("unload".equals(entry)) {
                    // The plain strings map to shared instances, so every definition listing them
                    // holds the same ability objects.
                    set.add(Hovercraft.unloadAction);
                } else if ("stop".equals(entry)) {
                    set.add(Hovercraft.cancelAction);
                } else {
                    JSONObject json = (JSONObject) entry;
                    // optString gives an empty string when "kind" is absent, which selects a plain
                    // ProductionAbility.
                    ProductionAbility ability = "upgrade".equals(json.optString("kind")) ? new UpgradeAbility() : new ProductionAbility();
                    fill(ability, json, resources);
                    set.add(ability);
                }
            }
            // A non-numeric id throws NumberFormatException, which is not turned into a
            // JSONException.
            actions.put(Integer.parseInt(id), set);
        }
    }
}
