package com.prideto.rts.gameFramework.language;

import android.content.res.Resources;

/**
 * Looks up the player's language strings by key in res/values/strings.xml, where a key's dots
 * are written as underscores. Arguments fill the string's format places.
 */
public final strictfp class Localizer {
    public static Resources resources;
    public static String packageName;

    private Localizer() {
    }

    public static String get(final String key, final Object... args) {
        final int id = Localizer.resources.getIdentifier(key.replace('.', '_'), "string", Localizer.packageName);
        if (id == 0) {
            return key;
        }
        return Localizer.resources.getString(id, args);
    }
}
