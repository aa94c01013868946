/*
 * Starts the database-initialisation screen, checks that its content frame holds a progress bar as
 * its first child, and then checks that the activity in front after a 200 ms settle is the home
 * screen.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;

import fenteza.transport.app.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DatabaseInitMainActivityTest extends AppTestCase {

    @Test
    public void showsItsLayoutThenOpensHome() throws Exception {
        DatabaseInitMainActivity init = phone.start(DatabaseInitMainActivity.class, new Intent());
        assertTrue(init.findViewById(android.R.id.content) instanceof ViewGroup);
        // The cast is safe only because the line above has already asserted that the content view
        // is a ViewGroup.
        assertTrue(((ViewGroup) init.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        assertEquals(ActivityHome.class, phone.settle(200).getClass());
    }
}
