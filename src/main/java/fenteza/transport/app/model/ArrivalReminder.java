/*
 * Mutable data holder for one arrival reminder: the stop and route, a list of day numbers, an hour
 * and minute, minutes_before, and identifying values such as reminder_unique, pntoken and
 * platform. Every field has a plain getter and setter, and getTestObject builds a fixed sample.
 */
package fenteza.transport.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to keep Arrival Reminders
 */
public class ArrivalReminder {

    private int mobileapp_arrival_reminder_id;
    private int bus_arriving_in;
    private int minutes_before;
    /**
     * A list, so one reminder can carry several day numbers; getDay returns the stored list
     * itself, so edits made through it change this reminder.
     */
    private List<Integer> day;
    private int hour;
    private int minute;
    private String reminder_unique;
    private String pntoken;
    private int platform;
    /**
     * Stop and route are held as references to nested objects, not copies.
     */
    private Stops stop;
    private Routes route;

    public int getMobileapp_arrival_reminder_id() {
        return mobileapp_arrival_reminder_id;
    }

    public void setMobileapp_arrival_reminder_id(int mobileapp_arrival_reminder_id) {
        this.mobileapp_arrival_reminder_id = mobileapp_arrival_reminder_id;
    }

    public int getBus_arriving_in() {
        return bus_arriving_in;
    }

    public void setBus_arriving_in(int bus_arriving_in) {
        this.bus_arriving_in = bus_arriving_in;
    }

    public int getMinutes_before() {
        return minutes_before;
    }

    public void setMinutes_before(int minutes_before) {
        this.minutes_before = minutes_before;
    }

    public List<Integer> getDay() {
        return day;
    }

    public void setDay(List<Integer> day) {
        this.day = day;
    }

    public String getReminder_unique() {
        return reminder_unique;
    }

    public void setReminder_unique(String reminder_unique) {
        this.reminder_unique = reminder_unique;
    }

    public String getPntoken() {
        return pntoken;
    }

    public void setPntoken(String pntoken) {
        this.pntoken = pntoken;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public Stops getStop() {
        return stop;
    }

    public void setStop(Stops stop) {
        this.stop = stop;
    }

    public Routes getRoute() {
        return route;
    }

    public void setRoute(Routes route) {
        this.route = route;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * Builds a sample for 10:33 on day 1 with minutes_before 15, stop 100, route 200 and platform
     * 0; the id, bus_arriving_in and pntoken stay at 0, 0 and null.
     */
    public static ArrivalReminder getTestObject() {
        ArrivalReminder reminder = new ArrivalReminder();
        reminder.setMinute(33);
        reminder.setHour(10);
        List<Integer> day = new ArrayList<>();
        day.add(1);
        reminder.setDay(day);
        reminder.setReminder_unique("1111111111");
        reminder.setPlatform(0);
        Stops s = new Stops();
        s.setSTOP_ID(100);
        reminder.setStop(s);
        Routes r = new Routes();
        r.setROUTE_ID(200);
        reminder.setRoute(r);
        reminder.setMinutes_before(15);
        return  reminder;
    }

}
