/*
 * Follows a reminder from a stop's route sheet to the server. The add-reminder entry appears only
 * while the static ApplicationController.isReminderEnabled flag is set. The test resets that flag
 * in finally. It checks the error shown when no day is ticked, and a save read back by reflection
 * from the static reminders list of OasthServer. It also checks that a chosen time survives
 * recreation, and that a form restored from saved state still sends after FraRemindersAdd's static
 * route and stop are cleared. Helpers find the sheet's list, find an entry by title and send one
 * Monday reminder.
 */
package fenteza.transport.app.ui.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;
import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.Phone;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.fragment.FraRemindersAdd;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityReminderAddTest extends AppTestCase {

    @Test
    public void aRouteOfTheStopGetsAReminderKeptByTheServer() throws Exception {
        ActivityHome home = phone.start(ActivityHome.class, new Intent());
        // Waits for the update started by the home screen, so stop 1002 and its routes are in the
        // database.
        untilUpdated();
        Stops stop = DatabaseManager.getInstance(home).getStop(1002);

        String addReminder = home.getString(R.string.add_reminder);
        AdapterView<?> none = routeSheet(stop);
        assertTrue(position(none, home.getString(R.string.timetables)) >= 0);
        // With the flag still off, the sheet offers timetables but no add-reminder entry (position
        // -1).
        assertEquals(-1, position(none, addReminder));
        // A static flag read across the app; clearing it in finally keeps later tests from seeing
        // it set even if an assertion fails.
        ApplicationController.isReminderEnabled = true;
        try {
            AdapterView<?> sheet = routeSheet(stop);
            sheet.performItemClick(null, position(sheet, addReminder), 0);
            ActivityReminderAdd add = (ActivityReminderAdd) phone.settle(100);
            assertTrue(Phone.texts(add).contains("NEW RAILWAY STATION(01002)"));

            // No day ticked yet, so adding must show an error dialog asking for a day instead of
            // sending.
            shadowOf(add).clickMenuItem(R.id.menu_add_reminder);
            SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlerType());
            assertEquals(add.getString(R.string.select_day), dialog.getContentText());
            dialog.dismiss();

            add.findViewById(R.id.checkbox_monday).performClick();
            shadowOf(add).clickMenuItem(R.id.menu_add_reminder);
            phone.until(new Callable<Boolean>() {
                public Boolean call() {
                    return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE;
                }
            });
            // OasthServer sits in the default package, so it can only be reached by name through
            // reflection. Its static reminders list holds what the server kept, with the newest
            // last.
            Field field = Class.forName("OasthServer").getDeclaredField("reminders");
            field.setAccessible(true);
            List<?> kept = (List<?>) field.get(null);
            Map<?, ?> reminder = (Map<?, ?>) kept.get(kept.size() - 1);
            assertEquals(1002, reminder.get("stop_id"));
            // Ticking Monday alone is kept as a day list of [2].
            assertEquals("[2]", reminder.get("day").toString());
            ShadowDialog.getLatestDialog().dismiss();
            phone.settle(0);
            // Dismissing the success dialog and letting the looper run must finish the form.
            assertTrue(add.isFinishing());

            // another reminder, its time picked, then the phone turned: the form keeps its stop, time and menu
            ActivityController<ActivityReminderAdd> turned = Robolectric.buildActivity(ActivityReminderAdd.class, add.getIntent()).setup();
            turned.get().findViewById(R.id.trip_time).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Sets 8:30 and confirms with the positive button so the form takes the time.
            // recreate() then checks that the time, shown as "08:30 " with a trailing space, and
            // the add menu item survive.
            picker.updateTime(8, 30);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            add = turned.recreate().get();
            assertTrue(Phone.texts(add).containsAll(Arrays.asList("NEW RAILWAY STATION(01002)", "08:30 ")));
            assertNotNull(shadowOf(add).getOptionsMenu().findItem(R.id.menu_add_reminder));
            send(add);
            reminder = (Map<?, ?>) kept.get(kept.size() - 1);
            // Hour and minute are kept as separate unpadded numbers, so they join to 8:30, not
            // 08:30.
            assertEquals("8:30", reminder.get("hour") + ":" + reminder.get("minute"));

            // that form closed; the next one, made again by the system in a new process, sends its reminder and gets the answer alone
            turned.pause().stop().destroy();
            Bundle saved = new Bundle();
            // This form is set up and torn down only to fill saved with its instance state, as the
            // system does before the process is killed.
            Robolectric.buildActivity(ActivityReminderAdd.class, add.getIntent()).setup().pause().stop().saveInstanceState(saved).destroy();
            for (String lost : new String[] {"route", "stop"}) { // a new process starts without them
                field = FraRemindersAdd.class.getDeclaredField(lost);
                field.setAccessible(true);
                // The fields are static, so set() ignores its object argument and null clears them
                // for the whole class.
                field.set(null, null);
            }
            // The restored form is built from the intent and saved alone. A successful send shows
            // it rebuilt its stop and route without the cleared static fields.
            send(Robolectric.buildActivity(ActivityReminderAdd.class, add.getIntent()).setup(saved).get());
        } finally {
            ApplicationController.isReminderEnabled = false;
        }
    }

    /** Ticks Monday and adds the reminder, until the form shows that the server kept it. */
    private void send(ActivityReminderAdd add) throws Exception {
        // Remembers the dialog already shown, so an earlier success dialog is not taken as the
        // answer to this send.
        final Dialog before = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.checkbox_monday).performClick();
        shadowOf(add).clickMenuItem(R.id.menu_add_reminder);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != before && ((SweetAlertDialog) shown).getAlerType() == SweetAlertDialog.SUCCESS_TYPE;
            }
        });
    }

    /** Opens the stop as its callers do and taps its first route: the sheet of that route. */
    private AdapterView<?> routeSheet(Stops stop) throws Exception {
        // The routes fill in after the screen starts, so this waits for at least one row before
        // tapping the first.
        final ActivityStop screen = phone.start(ActivityStop.class, new Intent().putExtra("Stop", stop));
        final ListView routes = (ListView) screen.findViewById(R.id.listView_routes);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return routes.getAdapter() != null && routes.getAdapter().getCount() > 0;
            }
        });
        routes.performItemClick(null, 0, 0);
        phone.settle(0);
        // The sheet is the latest dialog, and the first AdapterView in its window is its list of
        // entries.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Returns the index of the first MenuItem whose title equals title, or -1. Items that are not
     * MenuItems are skipped.
     */
    private static int position(AdapterView<?> sheet, String title) {
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            Object item = sheet.getAdapter().getItem(i);
            if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first and pre-order: returns the first AdapterView under view, including view itself,
     * or null if there is none.
     */
    private static AdapterView<?> find(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
