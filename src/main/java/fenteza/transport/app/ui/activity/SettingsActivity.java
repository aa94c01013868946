/*
 * Settings screen that makes sure a language choice is stored, loads one of two preference layouts
 * depending on whether reminders are enabled, and binds the language summary. While the screen is
 * resumed it listens for shared-preference changes and starts the EsavlUpdater service whenever
 * auto_update_enabled is switched on, logging each toggle. A manual update registers this activity
 * with EventBus, shows a progress dialog and starts the same service; onEvent closes the dialog on
 * a final outcome and unregisters. Changing the language through the static listener deletes
 * recent searches and relaunches ActivityHome.
 */
package fenteza.transport.app.ui.activity;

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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import oasth.mobile.transport.R;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.events.EsavlUpdateEvents;
import fenteza.transport.app.helpers.DateHelpers;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.services.EsavlUpdater;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    private static final boolean ALWAYS_SIMPLE_PREFS = false;
    private MaterialDialog dialog;
    private String TAG = this.getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.title_activity_settings));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "-1" is the default returned when no language is stored, so this block runs only while
        // the key is absent or holds "-1".
        if (prefs.getString("pref_language_list", "-1").compareTo("-1") == 0) {
            // Διαπιστώθηκε ότι δεν έχει οριστεί ποια είναι η προτεινόμενη γλώσσα
            // θα ορίσουμε αυτόματα την τρέχουσα γλώσσα του χρήστη ως την επιθυμητή.
            Locale cur = Locale.getDefault();
            SharedPreferences.Editor edit = prefs.edit();
            // The language code is the part of the default locale's string form before the first
            // underscore; for example, "el_GR" gives "el", and a bare "fr" stays "fr".
            String loc = cur.toString().split("_")[0];
            edit.putString("pref_language_list", loc);
            // The value is committed before the preference XML is loaded and bound, so the list
            // preference and its summary start from it.
            edit.commit();
        }
        if (ApplicationController.isReminderEnabled)
            addPreferencesFromResource(R.xml.pref_settings);
        else
            addPreferencesFromResource(R.xml.pref_settings_no_notifications);
        // Analytics Calls
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getApplication()).getAppTracker(), "View~Settings");
        // Only the language list is bound here, so on this screen the static listener fires solely
        // for pref_language_list.
        bindPreferenceSummaryToValue(findPreference("pref_language_list"));

    }


    /**
     * Shared Callbacks
     * {@link android.content.SharedPreferences.OnSharedPreferenceChangeListener}
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // This is called only between onResume and onPause, while this activity is registered; any
        // key other than auto_update_enabled is ignored.
        if (key.contentEquals("auto_update_enabled")) {
            boolean value = sharedPreferences.getBoolean(key, false);
            if (value) {
                // Update Enabled
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "ESAVL auto_update_enabled from app settings.");
                // Start in Service
                Intent intent = new Intent(getApplicationContext(), EsavlUpdater.class);
                // Turning the option on starts an update at once, with the same "manual" extra
                // that the manual update button sends; turning it off only writes a log entry.
                startService(intent.putExtra("manual", true));
            } else {
                // Update Disabled
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "ESAVL disabled from app settings.");

            }

        }
    }

    /**
     * EventBus calls this for each posted EsavlUpdateEvents while the activity is registered.
     * Completion, no-update-needed and failure each close the progress dialog, show their own
     * toast and unregister. Any other event leaves the dialog open until one of these arrives. The
     * dialog is created in onManualUpdateClicked right after registering.
     */
    public void onEvent(EsavlUpdateEvents item) {
        System.out.println(item.toString());
        if (item.isCompleted() || item.isUpdatedAndCompleted()) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.esavl_updated_completed_successfuly), Toast.LENGTH_LONG).show();
            EventBus.getDefault().unregister(this);
        } else if (item.isNotNeedUpdate()) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.esavl_updated_already), Toast.LENGTH_LONG).show();
            EventBus.getDefault().unregister(this);
        } else if (item.isFailed()) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.esavl_updated_failed), Toast.LENGTH_LONG).show();
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        // Registration here is paired with the removal in onPause, so preference changes are
        // handled only while the screen is in the foreground.
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    public void onManualUpdateClicked(View v) {
        // With no network, the method only shows a cancelable error dialog; no registration,
        // progress dialog or service start happens.
        if (!MyUtils.getInstance(SettingsActivity.this).isNetworkAvailable(SettingsActivity.this)) {
            SweetAlertDialog pDialog = new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(cn.pedant.SweetAlert.R.color.red_btn_bg_color));
            pDialog.setContentText(getResources().getString(R.string.no_internet));
            pDialog.setTitleText(getResources().getString(R.string.somethingwentworng));
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
        } else {


            if (LocalPrefs.getLast_updated_at(getApplicationContext()) == DateHelpers.getCurrentDay()){
                // Already updated

            }

            // EventBus throws when the same subscriber registers twice, so the check lets the
            // button be pressed again while already registered.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            // progress(true, 0) gives an indeterminate spinner; the field is replaced on each
            // press and is what onEvent later dismisses.
            dialog = new MaterialDialog.Builder(this)
                    .title(R.string.updatingdata)
                    .content(R.string.itmaketakelong)
                    .progress(true, 0)
                    .show();


            // Start in Service
            Intent intent = new Intent(getApplicationContext(), EsavlUpdater.class);
            startService(intent.putExtra("manual", true));
            LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "ESAVL Ser started manual from sett.");


        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        boolean ret = false;
        // The Up arrow navigates to the declared parent activity; other items get the default
        // handling.
        if (itemId == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            ret = true;
        } else
            ret = super.onOptionsItemSelected(item);
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction keeps any later update event from reaching this
        // activity or its dialog.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Shared by the static listener across instances; it starts true, so the call made while
        // binding in onCreate only clears it, and a stored language does not count as a change.
        boolean isFirstLoad = true;

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object value) {
            final String stringValue = value.toString();
            final String key = preference.getKey();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                final ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 for a value outside the entry values, which leaves the
                // summary null.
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

            // The listener acts only when the new value differs from the value the preference
            // still holds, since it runs before the new value is saved, and only after the initial
            // binding call. For example, a stored "en" and a pick of "el" delete recents and
            // relaunch, while re-picking "en" does nothing.
            if (listPreference != null && key.equals("pref_language_list")
                    && stringValue.compareTo(listPreference.getValue()) != 0
                    && !isFirstLoad) {
                // Reset so the binding call of the next screen instance is again treated as an
                // initial load rather than a change.
                isFirstLoad = true;
                // Language changed
                // delete recent searches
                DatabaseManager db = DatabaseManager.getInstance(preference.getContext().getApplicationContext());
                // Recent searches are removed before ActivityHome is relaunched, so the new screen
                // starts without them.
                db.deleteAllRecents();

                Intent myIntent = new Intent(preference.getContext(), ActivityHome.class);
                // CLEAR_TOP drops activities above an existing ActivityHome in its task; NEW_TASK
                // is added for starting from the preference's context.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                preference.getContext().startActivity(myIntent);
            } else if (key.equals("pref_language_list"))
                isFirstLoad = false;
            // Returning true lets the new value be saved in every branch, including the relaunch.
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

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }


    public void setupBackAnimation() {
        // Android applies these slide transitions only when this is called right after
        // startActivity or finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. ActivityHome is then started from the
        // application context, which requires NEW_TASK because it is not an activity context, and
        // CLEAR_TOP removes anything above an existing ActivityHome.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
        Intent myIntent = new Intent(getApplicationContext(), ActivityHome.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(myIntent);
    }
}
