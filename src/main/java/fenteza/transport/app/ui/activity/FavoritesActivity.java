/*
 * Shows the favourite lines by placing FragmentFavoritesLines in its container under the
 * favorite_lines title; the action-bar up arrow finishes the activity.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import oasth.mobile.transport.R;

import fenteza.transport.app.ui.fragment.FragmentFavoritesLines;

public class FavoritesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        setTitle(R.string.favorite_lines);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Adds the fragment only on first creation; on recreation the fragment manager brings it
        // back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentFavoritesLines.newInstance(1))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
