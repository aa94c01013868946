/*
 * Runs the updater service under Robolectric with a "manual" extra, then waits in the shared
 * events list for its first final event: failed, updated and completed, or no update needed. One
 * test fills an empty database, then runs again and finds nothing to do. Another expects failure
 * against a server that can't be reached. A third expects failure with no active network and
 * checks that the network-change receiver is left enabled.
 */
package fenteza.transport.app.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.events.EsavlUpdateEvents;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.receivers.NetworkChangeReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EsavlUpdaterTest extends AppTestCase {

    /**
     * Clears events first so a final event from an earlier run can't be returned, then polls
     * phone.until until outcome() finds one.
     */
    private EsavlUpdateEvents run() throws Exception {
        events.clear();
        Robolectric.buildService(EsavlUpdater.class, new Intent().putExtra("manual", true)).create().startCommand(0, 1);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return outcome() != null;
            }
        });
        return outcome();
    }

    /**
     * Casts every collected event to EsavlUpdateEvents, so the list must hold only those. Returns
     * null while only progress events have arrived, which keeps run() waiting.
     */
    private EsavlUpdateEvents outcome() {
        for (Object o : events) {
            EsavlUpdateEvents e = (EsavlUpdateEvents) o;
            if (e.isFailed() || e.isUpdatedAndCompleted() || e.isNotNeedUpdate()) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void emptyDatabaseGetsEveryTableThenNeedsNoUpdate() throws Exception {
        assertTrue(run().isUpdatedAndCompleted());
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(db.getLines().isEmpty());
        assertFalse(db.getMasterLine().isEmpty());
        for (UVersions v : db.getUVersions()) {
            // SCHED_LINE_CATS is exempt: its version may stay at 0 after a full update, while
            // every other table must have a nonzero last update.
            if (!v.getDescr().equals("SCHED_LINE_CATS")) {
                assertTrue(v.getDescr(), v.getLASTUPDATE() != 0);
            }
        }

        assertTrue(run().isNotNeedUpdate());
        // outcome() returns the same first final event that run() returned, so this checks that
        // the no-update event does not also report an update.
        assertFalse(outcome().isUpdatedAndCompleted());
    }

    @Test
    public void unreachableServerFails() throws Exception {
        // Points the oasth.server property at port 1 on loopback, where nothing is expected to
        // answer, so the update must end in failure.
        System.setProperty("oasth.server", "http://127.0.0.1:1");
        assertTrue(run().isFailed());
    }

    @Test
    public void noNetworkFailsAndWaitsForTheNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline to anything that asks the
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(run().isFailed());
        // After failing offline, NetworkChangeReceiver is expected to be enabled, so a later
        // connectivity change can start the update again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NetworkChangeReceiver.class)));
    }
}
