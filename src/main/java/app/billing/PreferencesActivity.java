/*
 * Hosts a settings screen. The activity fills its content view with a fragment that the subclass
 * supplies. That fragment loads its preferences from a resource id, also from the subclass. While
 * the fragment is resumed, it listens for shared-preference changes and copies the new value of
 * the question-type or answer-type key into that preference's summary.
 */
package app.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * Activity with the preferences menu
 *
 */
public abstract class PreferencesActivity extends PreferenceActivity {

    /**
     * Called on every onCreate, so each activity creation commits a fresh fragment instance that
     * replaces whatever the content view held.
     */
    protected abstract SettingsFragment createSettingsFragment();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, createSettingsFragment()).commit();

    }

    public static abstract class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Id of the preference XML that onCreate passes to addPreferencesFromResource; the keys
         * watched below must exist in it.
         */
        public abstract int getPreferencesRes();

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(getPreferencesRes());
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registering here and unregistering in onPause keeps the listener active only while
            // the fragment is visible; the two calls must stay paired.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only these two keys get their summary refreshed. Changes to any other key are
            // ignored.
            if (key.equals("pref_question_type") || key.equals("pref_answer_type")) {
                // The summary becomes the stored string, or an empty string when the key holds no
                // value.
                Preference pref = findPreference(key);
                // The fragment listens while it is resumed, so a change made on screen shows here.
                pref.setSummary(sharedPreferences.getString(key, ""));
            }

        }

    }
}
