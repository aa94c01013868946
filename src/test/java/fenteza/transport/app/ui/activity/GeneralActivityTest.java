/*
 * Waits until the first update has filled the database, then opens About from the home menu. The
 * screen must show the app version and a data version made of "6." followed by the stored versions
 * number. Five taps on list row 1 then open two dialogs: the update log, which is shown last, and
 * before it a versions dialog whose title is the last update time.
 */
package fenteza.transport.app.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.Phone;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeneralActivityTest extends AppTestCase {

    @Test
    public void showsVersionsAndAfterFiveTapsTheDataVersionsAndLog() throws Exception {
        ActivityHome home = phone.start(ActivityHome.class, new Intent());
        untilUpdated();
        long data = DatabaseManager.getInstance(home).getUVersionsNumber();
        // The data version check below only means something once the update has stored a versions
        // number above zero.
        assertTrue(data > 0);

        shadowOf(home).clickMenuItem(R.id.action_about);
        GeneralActivity about = (GeneralActivity) phone.settle(100);
        List<String> texts = Phone.texts(about);
        assertTrue(texts.contains("3.8"));
        assertTrue(texts.contains("6." + data));

        ListView list = about.getListView();
        for (int i = 0; i < 5; i++) {
            list.performItemClick(null, 1, 1);
        }
        AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ESAVL LOG", shadowOf(log).getTitle().toString());
        assertTrue(((TextView) log.findViewById(R.id.textmsg)).getText().toString().contains("ESAVL updated successfully!"));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The log is the latest dialog, so the versions dialog is the one shown just before it,
        // second from the end of the shown list.
        AlertDialog versions = (AlertDialog) shown.get(shown.size() - 2);
        // The expected title is the last update time in month/day/year hours:minutes form with one
        // trailing space, because the dialog's title holds exactly that text.
        String time = DateFormat.format("MM/dd/yyyy HH:mm", new Date(LocalPrefs.getLast_updated_at_DateTime(about))) + " ";
        assertEquals(time, shadowOf(versions).getTitle().toString());
        assertTrue(shadowOf(versions).getMessage().toString().contains("LINES: "));
    }
}
