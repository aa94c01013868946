/*
 * Runs a form that builds an arrival reminder for one stop and route and sends it. newInstance
 * puts the route and stop into the arguments and into static fields, and onCreate reads them back.
 * After the view is inflated and injected, setupFields fills in the labels and the time button.
 * The time dialog writes the chosen hour and minute into the reminder. The add menu item runs
 * addReminder, which fills in days, minutes before, a random id, the stop and the route, calls
 * Api.addReminder and shows a progress dialog. onEvent, subscribed through EventBus between
 * onCreate and onDestroy, then replaces that dialog with a success dialog, whose dismissal
 * finishes the activity, or with an error dialog.
 */
package fenteza.transport.app.ui.fragment;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.events.ArrivalReminderSentEvents;
import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.network.Api;

import utils.GoogleAnalyticsHelper;
import utils.RandomStringGenerator;

public class FraRemindersAdd extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * route and stop are static, so every instance shares them; each newInstance overwrites them
     * and onCreate re-reads them from the arguments.
     */
    static Routes route;
    static Stops stop;
    @InjectView(R.id.stop_name)
    TextView stop_name;
    @InjectView(R.id.route_name)
    TextView route_name;
    @InjectView(R.id.minutes_before)
    Spinner minutes_before;
    @InjectView(R.id.checkbox_monday)
    CheckBox checkbox_monday;
    @InjectView(R.id.checkbox_tuesday)
    CheckBox checkbox_tuesday;
    @InjectView(R.id.checkbox_wednesday)
    CheckBox checkbox_wednesday;
    @InjectView(R.id.checkbox_thursday)
    CheckBox checkbox_thursdaye;
    @InjectView(R.id.checkbox_friday)
    CheckBox checkbox_friday;
    @InjectView(R.id.checkbox_saturday)
    CheckBox checkbox_saturday;
    @InjectView(R.id.checkbox_sunday)
    CheckBox checkbox_sunday;

    //General
    private String TAG = this.getClass().getSimpleName();
    /**
     * Keeps onPrepareOptionsMenu from inflating the menu again on each prepare call.
     */
    public boolean menuCreated = false;
    /**
     * Holds the time button. A non-null trip_time tells setupFields that this retained instance
     * has shown its form before.
     */
    ViewHolder viewHolder = new ViewHolder();
    /**
     * Built up step by step: the time in setupFields and in the time dialog, everything else in
     * addReminder.
     */
    ArrivalReminder reminder = new ArrivalReminder();
    View rootView;
    SweetAlertDialog pDialog;
    TimePickerDialog tpd;

    public FraRemindersAdd() {
        // A retained instance survives configuration changes with its fields. onCreate and
        // onDestroy are then not called on rotation, so the EventBus registration spans rotations.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
    }

    public static FraRemindersAdd newInstance(int sectionNumber, Routes rt, Stops st) {
        FraRemindersAdd fragment = new FraRemindersAdd();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putParcelable("route", rt);
        args.putParcelable("stop", st);
        fragment.setArguments(args);
        route = rt;
        stop = st;
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route = getArguments().getParcelable("route"); // also when the system makes the form again in a new process
        stop = getArguments().getParcelable("stop");
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View-RemindersAdd");
        // Paired with unregister in onDestroy; onEvent is the subscriber method.
        EventBus.getDefault().register(this);
        this.setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(savedInstanceState);
    }

    protected void initializeViews(Bundle savedInstanceState) {
        setupFields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_reminder, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    public void setupFields() {
        boolean kept = viewHolder.trip_time != null; // after a rotation this retained fragment keeps its reminder; only its views are new
        if (!kept)
            reminder = new ArrivalReminder();
        if (stop != null)
            stop_name.setText(stop.getSTOP_DESCR() + "(" + stop.getSTOP_CODE() + ")");
        if (route != null)
            route_name.setText(route.getLINE_CODE() + ": " + route.getLINE_DESCR());

        viewHolder.trip_time = (Button) rootView.findViewById(R.id.trip_time);
        Date today = new Date();
        // The first time, the current local time is used; at 9:05 the button shows "09:05 " with a
        // trailing space.
        final int hour = kept ? reminder.getHour() : today.getHours();
        final int minute = kept ? reminder.getMinute() : today.getMinutes();
        // set current time (after a rotation the reminder's) into TextView
        viewHolder.trip_time.setText(new StringBuilder()
                .append(hour < 10 ? "0" + hour : hour).append(":")
                .append(minute < 10 ? "0" + minute : minute).append(" ")
        );

        // When kept, this writes back the values just read, so nothing changes.
        reminder.setHour(hour);
        reminder.setMinute(minute);

        viewHolder.trip_time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimeDialog();
            }
        });
    }

    /**
     * A non-null reminder in the event counts as success, anything else as failure. Either way the
     * progress dialog from addReminder is cancelled first.
     */
    public void onEvent(final ArrivalReminderSentEvents event) {
        if (event.getReminder() != null) {
            if (pDialog != null) {
                pDialog.cancel();
            }
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(cn.pedant.SweetAlert.R.color.red_btn_bg_color));
            pDialog.setContentText(getResources().getString(R.string.reminder_added));
            pDialog.setTitleText(getResources().getString(R.string.success));
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
            // Any dismissal of the success dialog, by button, back key or touch outside, finishes
            // the activity.
            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
        } else {
            if (pDialog != null) {
                pDialog.cancel();
            }
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(cn.pedant.SweetAlert.R.color.red_btn_bg_color));
            pDialog.setContentText(getResources().getString(R.string.somethingwentworng));
            pDialog.setTitleText(getResources().getString(R.string.generic_error));
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
        }
    }

    private void showTimeDialog() {
        // The 11:12 defaults apply only if reminder is null or holds a negative hour or minute.
        // After setupFields it holds a time, so the dialog normally opens at that time.
        int hour = 11;
        int minute = 12;
        if (reminder != null) {
            if (reminder.getHour() >= 0 && reminder.getMinute() >= 0) {
                hour = reminder.getHour();
                minute = reminder.getMinute();
            }
        }
        /**
         * Time Picker Dialog
         */
        tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Same zero padding as setupFields; picking 7:03 shows "07:03 ".
                viewHolder.trip_time.setText(new StringBuilder().append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay).append(":")
                        .append(minute < 10 ? "0" + minute : minute).append(" ")
                );
                view.setCurrentHour(hourOfDay);
                view.setCurrentMinute(minute);
                // Writing the picked time into the reminder here is what a later addReminder
                // sends.
                reminder.setHour(hourOfDay);
                reminder.setMinute(minute);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                    Date convertedDate = sdf.parse(viewHolder.trip_time.getText().toString());
                } catch (ParseException e) {
                }
            }
        }, hour, minute, DateFormat.is24HourFormat(getActivity()));
        tpd.show();
    }

    public void somethingWentWrong() {
        Toast.makeText(getActivity(), R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the checkboxes in order from Sunday to Saturday, so the day list is always ascending;
     * Monday and Friday give [2, 6].
     */
    public void addReminder() {
        reminder.setPntoken(LocalPrefs.getGCMToken(getActivity()));
        List<Integer> day = new ArrayList<>();
        if (checkbox_sunday.isChecked()) {
            day.add(1);
        }
        if (checkbox_monday.isChecked()) {
            day.add(2);
        }
        if (checkbox_tuesday.isChecked()) {
            day.add(3);
        }
        if (checkbox_wednesday.isChecked()) {
            day.add(4);
        }
        if (checkbox_thursdaye.isChecked()) {
            day.add(5);
        }
        if (checkbox_friday.isChecked()) {
            day.add(6);
        }
        if (checkbox_saturday.isChecked()) {
            day.add(7);
        }
        // With no day checked, only an error dialog is shown and nothing is sent.
        if (day.size() == 0) {
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            pDialog.setContentText(getResources().getString(R.string.select_day));
            pDialog.setTitleText("");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
        } else {
            reminder.setDay(day);
            // Takes the text of the selected spinner item as a whole number, so an item "10" gives
            // 10 minutes. Text that is not an integer would throw NumberFormatException.
            String _minutes = minutes_before.getAdapter().getItem(minutes_before.getSelectedItemPosition()).toString();
            reminder.setMinutes_before(Integer.parseInt(_minutes));
            try {
                // A 24-character alphanumeric id. If generation throws, the trace is printed and
                // sending goes ahead.
                reminder.setReminder_unique(RandomStringGenerator.generateRandomString(24, RandomStringGenerator.Mode.ALPHANUMERIC));
            } catch (Exception e) {
                e.printStackTrace();
            }
            reminder.setStop(stop);
            reminder.setRoute(route);
            Api.addReminder(reminder,getActivity());
            // Cancels any earlier dialog before the progress dialog is shown; onEvent later
            // cancels this progress dialog in its turn.
            if (pDialog != null) {
                pDialog.cancel();
            }
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.project_color));
            pDialog.setTitleText(getResources().getString(com.paging.listview.R.string.loading));
            pDialog.setContentText("");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Paired with onPrepareOptionsMenu: clearing the flag lets the next activity's menu be
     * inflated once.
     */
    public void onDestroyView() {
        super.onDestroyView();
        menuCreated = false; // a rotation gives the retained fragment a new activity, with a new menu
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Without this guard the add item would be inflated again on every prepare call.
        if (!menuCreated) {
            super.onPrepareOptionsMenu(menu);
            getActivity().getMenuInflater().inflate(R.menu.fragment_reminder_add, menu);
            menuCreated = true;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // Any other item is left to the superclass, and the superclass result is returned even
        // after addReminder runs.
        if (itemID == R.id.menu_add_reminder) {
            addReminder();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Holds the trip time button, which setupFields looks up by hand rather than through
     * injection.
     */
    public class ViewHolder {
        Button trip_time;
    }
}
