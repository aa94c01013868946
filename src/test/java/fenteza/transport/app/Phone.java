package fenteza.transport.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone does for a user: it runs each activity and service the app starts (Robolectric only records them),
 * and lets the app's own threads and main looper work.
 */
public class Phone {

    public Activity current;

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Always the last activity started; it is not cleared when that activity finishes.
        current = activity;
        return activity;
    }

    /** Runs the main looper for the given time, starting what the app starts meanwhile; returns the screen on top. */
    public Activity settle(long millis) throws Exception {
        // A do-while, so even 0 ms runs one step.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return current;
    }

    /** The same, until the condition holds. */
    public Activity until(Callable<Boolean> condition) throws Exception {
        // Stops with a failed assertion after 60 seconds of steps.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private void step() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // One service and one activity per step; any others stay queued for the following steps.
        Intent service = shadowOf(app).getNextStartedService();
        Intent activity = shadowOf(app).getNextStartedActivity();
        if (service != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        if (activity != null) {
            start((Class<? extends Activity>) Class.forName(activity.getComponent().getClassName()), activity);
        }
        // Gives background threads, such as Volley's network dispatchers, time to post their
        // results before the looper runs again.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view or one under a hidden parent is skipped together with its subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; the order is depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
