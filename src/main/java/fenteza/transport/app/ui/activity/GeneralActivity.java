/*
 * Shows an about-style preference screen whose version entries are filled in when it is created.
 * initData writes the app version and a database version string into the default shared
 * preferences, loads pref_about, and then binds the two version preferences, so each summary is
 * read back from the values just committed. The static change listener copies each bound value
 * into its summary and relaunches ActivityHome when a language list value changes after its first
 * load. Each bound preference also counts its own clicks and, on every fifth one, shows the
 * version-update dialog followed by the update log dialog.
 */
package fenteza.transport.app.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class GeneralActivity extends PreferenceActivity {

    private static final boolean ALWAYS_SIMPLE_PREFS = false;
    ApplicationController controller;
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setTitle(getResources().getString(R.string.general));
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getApplication()).getAppTracker(), "View~General");
    }

    /**
     * The order matters: both values are committed before addPreferencesFromResource and the
     * bindings, because bindPreferenceSummaryToValue reads the stored string back from the default
     * shared preferences to set the first summary.
     */
    public void initData() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_appversion", "" + MyUtils.getAppVersion(this));
        DatabaseManager db = DatabaseManager.getInstance(getApplicationContext());
        // The stored value joins two numbers with a dot; for example, a database version of 3 and
        // a UVersions number of 12 give "3.12".
        editor.putString("pref_databaseversion", "" + DatabaseManager.getDatabaseVersion() + "." + String.valueOf(db.getUVersionsNumber()));
        db.close();
        // commit writes synchronously, so the getString calls made while binding already see both
        // values.
        editor.commit();
        addPreferencesFromResource(R.xml.pref_about);
        bindPreferenceSummaryToValue(findPreference("pref_appversion"));
        bindPreferenceSummaryToValue(findPreference("pref_databaseversion"));
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The Up arrow navigates to the parent activity declared for this one; every other item
        // falls through to the default handling.
        final int itemId = item.getItemId();
        boolean ret = false;
        if (itemId == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            ret = true;
        } else
            ret = super.onOptionsItemSelected(item);
        return ret;
    }


    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Starts true and lives in the static listener, so it is shared by every preference bound
        // here and survives across instances of this activity. The immediate call made while
        // binding pref_language_list sees true and only clears the flag, so the stored value does
        // not trigger a restart when the screen loads.
        boolean isFirstLoad = true;

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object value) {
            final String stringValue = value.toString();
            final String key = preference.getKey();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                final ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not among the entry values, which
                // leaves the summary null instead of indexing out of range.
                final int index = listPreference.findIndexOfValue(stringValue);
                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary("");

                } else {
                    final Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        final String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }


            ListPreference listPreference = null;
            if (preference instanceof ListPreference)
                listPreference = (ListPreference) preference;

            // A restart happens only for a list preference keyed pref_language_list, when the new
            // value differs from the one the preference still holds (the listener runs before the
            // new value is saved), and only after the first load has cleared isFirstLoad. For
            // example, a stored "en" and a pick of "el" restarts, while picking "en" again does
            // not.
            if (listPreference != null && key.equals("pref_language_list")
                    && stringValue.compareTo(listPreference.getValue()) != 0
                    && !isFirstLoad) {
                // Set back to true so the binding call made by the next screen instance is again
                // treated as an initial load.
                isFirstLoad = true;
                // Language changed
                Intent myIntent = new Intent(preference.getContext(), ActivityHome.class);
                // CLEAR_TOP removes any activities above an existing ActivityHome in its task, and
                // NEW_TASK is added so the start works from whatever context the preference holds.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                preference.getContext().startActivity(myIntent);
            } else if (key.equals("pref_language_list"))
                isFirstLoad = false;
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(final Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        // A new anonymous listener is created on each call, so each bound preference keeps its own
        // click counter.
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            int numberClicked = 0;

            @Override
            public boolean onPreferenceClick(Preference preference) {


                // Clicks one to four only raise the counter from 0 to 4 and return false; the
                // fifth click finds 4, resets the counter and opens the dialogs, so the cycle
                // repeats every five clicks.
                if (numberClicked == 4) {

                    numberClicked = 0;
                    String text = "";


                    DatabaseManager db = DatabaseManager.getInstance(preference.getContext().getApplicationContext());
                    // The message has one line per UVersions entry, as description, colon and
                    // last-update value; an empty list gives an empty message.
                    List<UVersions> data = db.getUVersions();
                    for (UVersions v : data)
                        text += v.getDescr() + ": " + v.getLASTUPDATE() + "\n";
                    // The stored long is used as epoch milliseconds and shown in the title as
                    // month/day/year hour:minute.
                    long l = LocalPrefs.getLast_updated_at_DateTime(preference.getContext());
                    Date last_updated_at = new Date(l);
                    new AlertDialog.Builder(preference.getContext()).setIcon(cn.pedant.SweetAlert.R.drawable.ic_launcher)
                            .setTitle(DateFormat.format("MM/dd/yyyy HH:mm", last_updated_at) + " ")
                            .setMessage(text)
                            .create().show();


                    View result = LayoutInflater.from(preference.getContext().getApplicationContext()).inflate(R.layout.esavl_log_view, null);
                    TextView textview = (TextView) result.findViewById(R.id.textmsg);
                    textview.setText(LocalPrefs.getESAVL_UPDATE_LOG(preference.getContext()));
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(preference.getContext());
                    alertDialog.setTitle("ESAVL LOG");
                    alertDialog.setView(result);
                    AlertDialog alert = alertDialog.create();
                    // Both dialogs are shown at once, so this log dialog sits above the
                    // version-update dialog.
                    alert.show();

                    return true;
                }
                numberClicked++;


                // Returning false on the counting clicks leaves the click unhandled, so normal
                // preference handling still runs.
                return false;
            }
        });
        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen before ActivityHome is started from the
        // application context; NEW_TASK is required there because that context is not an activity.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
        Intent myIntent = new Intent(getApplicationContext(), ActivityHome.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(myIntent);
    }

}
