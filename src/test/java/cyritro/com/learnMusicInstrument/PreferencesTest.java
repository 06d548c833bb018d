/*
 * Runs the app under Robolectric, clicks the preferences button on the main screen and builds the
 * activity that click asked for. It then finds the question and answer type list preferences in
 * the screen's fragment and checks their titles. Last, it checks that setting the answer type to
 * "3" is written to the default shared preferences and shown as the summary.
 */
package cyritro.com.learnMusicInstrument;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends Host {

    @Test
    public void helpShowsTypesAndAChangeIsStoredAndShown() throws Exception {
        installPlayStore();
        Activity main = launch().get();
        main.findViewById(R.id.preferencesButton).performClick();
        // Robolectric records the started intent instead of launching it, so the intent is read
        // back and PreferencesActivity is built from it by hand.
        Intent help = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(PreferencesActivity.class, help).setup().get();
        // Idling the main looper lets work posted during setup run before the fragment is looked
        // up in android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);

        ListPreference question = (ListPreference) fragment.findPreference("pref_question_type");
        ListPreference answer = (ListPreference) fragment.findPreference("pref_answer_type");
        assertEquals(main.getString(R.string.pref_question_type_title), question.getTitle().toString());
        assertEquals(main.getString(R.string.pref_answer_type_title), answer.getTitle().toString());
        assertEquals(3, answer.getEntryValues().length);

        answer.setValue("3");
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_answer_type", null));
        assertEquals("3", answer.getSummary().toString());
    }
}
