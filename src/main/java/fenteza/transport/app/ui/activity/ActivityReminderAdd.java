/*
 * Hosts FraRemindersAdd for the route and stop passed in the Intent extras; the action-bar up
 * arrow simply finishes the activity.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.ui.fragment.FraRemindersAdd;

public class ActivityReminderAdd extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_add);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs only on first creation: after a recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // The extras keys differ in case, "route" and "Stop", so callers must use exactly
            // these.
            Routes route = getIntent().getExtras().getParcelable("route");
            Stops stop = getIntent().getExtras().getParcelable("Stop");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FraRemindersAdd.newInstance(1, route, stop))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
