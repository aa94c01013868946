/*
 * Runs the settings screen through three behaviours in one sequence that shares one database and
 * one set of preferences: toggling auto update, running a manual update, and switching the
 * language. It first seeds a recent search and checks the English description of the first line.
 * After the language change it can then see that the recent searches are cleared, the descriptions
 * are Greek and home is a new instance. The update steps rely on untilUpdated having finished the
 * first update.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.Phone;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.services.EsavlUpdater;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestCase {

    @Test
    public void languageAutoAndManualUpdate() throws Exception {
        final ActivityHome home = phone.start(ActivityHome.class, new Intent());
        untilUpdated();
        DatabaseManager db = DatabaseManager.getInstance(home);
        SearchResults recent = new SearchResults();
        recent.setKeyword("ΚΤΕΛ");
        // The recent search is seeded only so that the language switch can be shown to delete it.
        db.insertSearchRecent(recent);
        assertEquals("NEW RAILWAY STATION - VOULGARI", db.getLines().get(0).getLINE_DESCR());

        shadowOf(home).clickMenuItem(R.id.action_settings);
        final SettingsActivity settings = (SettingsActivity) phone.settle(100);
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_language_list", null));
        assertTrue(Phone.texts(settings).contains("English"));
        ListView list = settings.getListView();

        // auto update off, then on: the updater starts
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        // The extra's default is false here, so the assertion passes only if the updater was
        // started with manual set to true.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EsavlUpdater.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("manual", false));

        // manual update: progress, then the outcome; the progress cancelled and the update asked again meanwhile
        findButton(list, settings.getString(R.string.manual_update)).performClick();
        // After the first progress dialog is cancelled, the second click must still open its own
        // MaterialDialog, and the isShowing check confirms it.
        ShadowDialog.getLatestDialog().cancel();
        findButton(list, settings.getString(R.string.manual_update)).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // The first update has already been applied, so the manual one reports the already-updated
        // message, and by then its progress dialog must be closed.
        assertEquals(settings.getString(R.string.esavl_updated_already), ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // language: Greek texts, recent searches gone, home started anew
        list.performItemClick(null, 0, 0);
        // settle(0) lets the language dialog opened by row 0 appear before its first item is
        // clicked.
        phone.settle(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(phone.settle(100) instanceof ActivityHome);
        assertTrue(phone.current != home);
        assertEquals(0, db.getSearchRecent().size());
        assertEquals("ΝΕΟΣ ΣΙΔ. ΣΤΑΘΜΟΣ - ΒΟΥΛΓΑΡΗ", db.getLines().get(0).getLINE_DESCR());
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the given string. It
     * returns the first match in child order, or null if there is none, so a missing button shows
     * up as a NullPointerException at the caller's click.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
