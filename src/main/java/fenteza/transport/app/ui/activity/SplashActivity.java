package fenteza.transport.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.utils.ApplicationUtils;

public class SplashActivity extends Activity {

    /**
     * The tag so we can see logs
     */
    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Initiate ALL Database Objects :)
        DatabaseManager db = DatabaseManager.getInstance(getApplicationContext());
        // The result is discarded. This opens the database once, then closes it, before the home
        // screen starts.
        db.getUVersionsNumber();
        db.close();
        int mVersionCode = 38;
        /** Checks whether the particular version of the application is being run for the first time*/
        if (LocalPrefs.isFirstRunAtCurrentVersion(this)) {
            if (mVersionCode == 10) {
                Log.d(TAG, String.valueOf(deleteDatabase(ApplicationController.DATABASE_NAME)));
                // Delete and create new Database
                LocalPrefs.setFirstInstall(true, this);
                // Clear Data and Cache to start fresh
                ApplicationUtils.clearApplicationData(getBaseContext());
            }

        }
        // Check if first run and store it
        LocalPrefs.setInitializedForCurrentVersionOnce(this);

        final Intent intent = new Intent(SplashActivity.this, ActivityHome.class);
        SplashActivity.this.startActivity(intent);
        // Finishing here means Back from home does not return to the splash screen.
        SplashActivity.this.finish();

    }


}
