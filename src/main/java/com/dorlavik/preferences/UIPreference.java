package com.dorlavik.preferences;

import java.util.prefs.Preferences;

/**
 * Values kept in java.util.prefs under the implementing class, so each class keeps its own.
 */
public interface UIPreference {

    default double getPreferredDouble(String key, double def) {
        return preferences().getDouble(key, def);
    }

    default void putPreferredDouble(String key, double value) {
        preferences().putDouble(key, value);
    }

    private Preferences preferences() {
        return Preferences.userRoot().node(getClass().getName().replace('.', '/'));
    }
}
