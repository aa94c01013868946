/*
 * Shows an initialization layout and, each time the screen resumes, posts a short-delayed task
 * that opens the DatabaseManager singleton, reads the UVersions number and starts ActivityHome in
 * a fresh task.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.base.BaseActivity;

public class DatabaseInitMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database_init_main);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DatabaseManager db = DatabaseManager.getInstance(getApplicationContext());
                db.getUVersionsNumber();
                Intent myIntent = new Intent(DatabaseInitMainActivity.this, ActivityHome.class);
                // The two flags are distinct bits, so adding them equals OR-ing them; starting
                // from the application context requires NEW_TASK, and CLEAR_TASK empties the task
                // so Back does not return here.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplicationContext().startActivity(myIntent);
            }
        }, 1);
    }
}
