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

    public Condition(final String text) {
        final String[] parts = text.trim().split("\\s+");
        if (parts.length == 3) {
            this.property = parts[0];
            this.operator = parts[1];
            this.value = Float.parseFloat(parts[2]);
        }
        else if (parts.length == 1 && ("true".equals(parts[0]) || "false".equals(parts[0]))) {
            this.property = parts[0];
            this.operator = null;
            this.value = 0.0f;
        }
        else {
            throw new IllegalArgumentException("Bad condition: " + text);
        }
    }

    float valueOf(final Unit unit) {
        switch (this.property) {
            case "energy":
                return unit.sightRange;
            case "health":
                return unit.health / unit.maxHealth;
            case "shield":
                return unit.shieldHealth;
            case "altitude":
                return unit.altitude;
            case "moving":
                return unit.isMoving() ? 1.0f : 0.0f;
            default:
                throw new IllegalStateException("Unknown condition property: " + this.property);
        }
    }

    public boolean evaluate(final Unit unit) {
        if (this.operator == null) {
            return "true".equals(this.property);
        }
        final float actual = this.valueOf(unit);
        switch (this.operator) {
            case "<":
                return actual < this.value;
            case "<=":
                return actual <= this.value;
            case ">":
                return actual > this.value;
            case ">=":
                return actual >= this.value;
            case "==":
                return actual == this.value;
            default:
                throw new IllegalStateException("Unknown condition operator: " + this.operator);
        }
    }
}
