/*
 * Turns a condition text into a property name, an operator and a number once, when it is built.
 * evaluate then reads that property off a unit and compares it. A bad number fails at construction
 * with a NumberFormatException. An unknown property or operator only throws when a unit is
 * evaluated.
 */
package com.prideto.rts.unit.combat;

import com.prideto.rts.entity.Unit;

/**
 * A test on a unit written in a definition, such as "energy >= 20", "health < 0.5" (a fraction of
 * the maximum), "altitude > 4" or "moving == 1". "true" always holds.
 */
public strictfp class Condition {
    public static final Condition ALWAYS = new Condition("true");

    final String property;
    final String operator;
    final float value;

    public Condition(String text) {
        // The text must be separated by whitespace: "health < 0.5" splits into three tokens, but
        // "energy>=20" is one token and is rejected.
        String[] parts = text.trim().split("\\s+");
        if (parts.length == 3) {
            property = parts[0];
            operator = parts[1];
            value = Float.parseFloat(parts[2]);
        } else if (parts.length == 1 && ("true".equals(parts[0]) || "false".equals(parts[0]))) {
            property = parts[0];
            // A null operator marks the constant form, so evaluate answers without calling
            // valueOf.
            operator = null;
            value = 0.0f;
        } else {
            throw new IllegalArgumentException("Bad condition: " + text);
        }
    }

    float valueOf(Unit unit) {
        switch (property) {
            case "energy":
                return unit.energy;
            case "health":
                // For example, 30 health of 60 gives 0.5, so "health < 0.5" is false.
                return unit.health / unit.maxHealth;
            case "shield":
                return unit.shieldHealth;
            case "altitude":
                return unit.altitude;
            case "moving":
                // Reported as exactly 1 or 0, so "moving == 1" can use the exact float comparison
                // below.
                return unit.isMoving() ? 1.0f : 0.0f;
            default:
                throw new IllegalStateException("Unknown condition property: " + property);
        }
    }

    public boolean evaluate(Unit unit) {
        if (operator == null) {
            return "true".equals(property);
        }
        float actual = valueOf(unit);
        switch (operator) {
            case "<":
                return actual < value;
            case "<=":
                return actual <= value;
            case ">":
                return actual > value;
            case ">=":
                return actual >= value;
            case "==":
                return actual == value;
            default:
                throw new IllegalStateException("Unknown condition operator: " + operator);
        }
    }
}
