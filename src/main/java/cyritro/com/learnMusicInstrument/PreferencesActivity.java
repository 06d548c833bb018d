/*
 * Plugs the app's preferences XML into the billing library's settings screen:
 * createSettingsFragment returns a PreferencesScreen whose getPreferencesRes supplies
 * R.xml.preferences.
 */
package cyritro.com.learnMusicInstrument;

public class PreferencesActivity extends app.billing.PreferencesActivity
{
    public static class PreferencesScreen extends app.billing.PreferencesActivity.SettingsFragment
    {

        /**
         * A public no-argument constructor is what Android needs to recreate the fragment.
         */
        public PreferencesScreen()
        {
        }

        @Override
        public int getPreferencesRes()
        {
            return R.xml.preferences;
        }
    }

    @Override
    protected PreferencesActivity.PreferencesScreen createSettingsFragment()
    {
        return new PreferencesActivity.PreferencesScreen();
    }

}
