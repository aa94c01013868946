/*
 * Checks MyUtils.isNotGreek against both the default Locale and the pref_language_list preference,
 * saving the locale when the test object is built and restoring it after each test. Before any
 * preference is stored here, the device locale decides the result; once a language is stored, the
 * stored language decides it even against the locale.
 */
package utils;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    private final Locale device = Locale.getDefault();

    @After
    public void restoreDevice() {
        Locale.setDefault(device);
    }

    @Test
    public void databaseTextsAreGreekForGreekChosenElseForAGreekDevice() {
        Locale.setDefault(new Locale("el", "GR"));
        assertFalse(MyUtils.isNotGreek());
        Locale.setDefault(Locale.UK);
        assertTrue(MyUtils.isNotGreek());

        // With "el" stored, a UK locale still counts as Greek; with "en" stored, a Greek locale
        // does not.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_language_list", "el").commit();
        assertFalse(MyUtils.isNotGreek());
        Locale.setDefault(new Locale("el", "GR"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_language_list", "en").commit();
        assertTrue(MyUtils.isNotGreek());
    }
}
