/*
 * Wraps the SDK's SharedPreferences, and SdkInitializer sets the shared volatile instance on first
 * initialization.
 */
package app.login;

import android.content.SharedPreferences;

public class PreferenceStore {
    public static volatile PreferenceStore instance;
    public SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
