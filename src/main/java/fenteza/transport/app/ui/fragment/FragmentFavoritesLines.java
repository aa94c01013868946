/*
 * Shows the user's favourite lines from the local database and opens a line's timetable screen
 * when one is tapped. On each resume, onResume binds the views, and checkInternet starts the
 * loadFavorites task right away without checking connectivity. The task reads the lines into items
 * in the background, then loadDataToList binds them to the list and shows the empty-state text
 * when there are none. Instead of a host progress bar, showProgress swaps the layout's content for
 * a spinner while loading. The host is expected to be a FavoritesActivity, which starts the detail
 * screen.
 */
package fenteza.transport.app.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.annotation.TargetApi;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterLines;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.FavoritesActivity;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FragmentFavoritesLines extends Fragment {
	private static final String ARG_SECTION_NUMBER = "section_number";
	private ListView stopsListView;
	AdapterLines adapter2;
	TextView noFavorites;
	View rootView;

	public Menu menu;
	RequestQueue queue;
	loadFavorites loaddb1;

	private String TAG = this.getClass().getSimpleName();

	int requestCount = 0;

	MyUtils utils_2 = new MyUtils();

	Handler mHandler = new Handler();

	/**
	 * Set in onCreate; the item-click path uses it to build and start the detail intent.
	 */
	public FavoritesActivity parent;
	FavoritesActivity parentAct = (FavoritesActivity) getActivity();

	public FragmentFavoritesLines() {
		Log.d(TAG, "FragmentNearBy()");
	}

	public static FragmentFavoritesLines newInstance(int sectionNumber) {
		FragmentFavoritesLines fragment = new FragmentFavoritesLines();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// A host other than FavoritesActivity throws ClassCastException here.
		parent = (FavoritesActivity) getActivity();
		GoogleAnalyticsHelper.sendScreenName(
				((ApplicationController) getActivity().getApplication()).getAppTracker(),"View~FavoritesView");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only cancelled results trigger a reload, through initStart either directly or via
		// checkInternet.
		if (resultCode == Activity.RESULT_CANCELED) {

			switch (requestCode) {
			case 1:
				initStart();
				Log.v(TAG, "onActivityResult");
				break;
			case 2:
				checkInternet();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads immediately; the favourites come from the local database.
	 */
	public void checkInternet(){

			initStart();

		
	}
	public void initStart(){
	// Each call overwrites loaddb1, so onStop cancels only the latest load.
	loaddb1 = (loadFavorites) new loadFavorites().execute();
	 
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_favorites, container,
				false);
		

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Must run before loadDataToList, which uses both views; onResume calls it before
	 * checkInternet.
	 */
	public void setupFields() {
		parentAct = (FavoritesActivity) getActivity();

		stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
		noFavorites = (TextView) rootView.findViewById(R.id.textView);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		getActivity().getMenuInflater()
				.inflate(R.menu.fragmentfavorites, menu);
		MyUtils.fillColorMenu(menu,getActivity().getResources().getColor(R.color.project_color));
		this.menu = menu;

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs in this order: showProgress(true) and database lookup on the UI thread, the line query
	 * in the background, then closing the database, hiding the spinner and binding the list.
	 */
	private class loadFavorites extends AsyncTask<Object, String, String> {

		private DatabaseManager db;
		Location location;

		protected void onPreExecute() {
			showProgress(true);
			// The shared instance from getInstance is closed again in onPostExecute or
			// onCancelled(String).
			db = DatabaseManager.getInstance(getActivity()
					.getApplicationContext());

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			showProgress(false);
		}

		@Override
		protected String doInBackground(Object... params) {

			// This check does not return, so the query still runs; a cancelled task's result then
			// goes to onCancelled(String).
			if (isCancelled()) {
				cancel(true);

			}
			Log.d(TAG, "doInBackground");
			if (db != null) {
				// Replaces items with a new list object before loadDataToList builds the adapter
				// over it.
				items = db.getFavoritesLines();
			}

			return "Executed";
		}

		protected void onPostExecute(String result) {
			if (db != null) {
				db.close();
			}
			showProgress(false);
			loadDataToList();

		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * A cancelled load hides the spinner but leaves the list as it was.
		 */
		protected void onCancelled(String s) {
			if (db != null) {
				db.close();
			}

			showProgress(false);

		}
	}

	public void setupActionBarText() {
		// A null list hides the empty-state text; only an empty list shows it.
		if (items != null && items.size() == 0) {
			noFavorites.setVisibility(View.VISIBLE);
		} else {
			noFavorites.setVisibility(View.GONE);
		}
	}
	
	public void loadDataToList(){
		adapter2 = new AdapterLines(getActivity()
				.getApplicationContext(), R.layout.rowlist_select_masterline, items);
		
		stopsListView.setAdapter(adapter2);

		// With no favourite lines, no click listener is attached.
		if (!(items.size() == 0)) {
			stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						final int position, long id) {
					
					 final Lines ml = (Lines) adapterView.getAdapter().getItem(position);
					Handler handler2 = new Handler();
					// Posting with a 1 ms delay runs the database lookup and activity start on a
					// later pass of the main looper, after the click handler returns.
					handler2.postDelayed(new Runnable(){

						@Override
						public void run() {
							
							DatabaseManager db = DatabaseManager.getInstance(FragmentFavoritesLines.this.getActivity()
									.getApplicationContext());
							
							Intent myIntent = new Intent(parent,
									ActivityRouteDetail.class);
							// The detail screen gets the master line looked up by the tapped
							// line's id, the line itself, and the action name.
							myIntent.putExtra("showTimetables", db.getMasterLine(ml.getLINE_ID()));
							myIntent.putExtra("showSpecificLine", ml);
							myIntent.putExtra("actionToTake","showTimetables");
							parent.startActivity(myIntent);

						}
						}, 1);

				}
			});

		}
		setupActionBarText();
	}


	

	/**
	 * Replaced by every load, and read by loadDataToList and setupActionBarText.
	 */
	private List<Lines> items = new ArrayList<Lines>();
	MyUtils myUtils = new MyUtils();

	@Override
	public void onStop() {
		super.onStop();

		if (queue != null) {
			// Cancels requests with this tag if a queue is set, then the pending load.
			queue.cancelAll("getArrivals");
		}
		if (loaddb1 != null) {
			loaddb1.cancel(true);
		}

		

		
	}


	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Views are bound before the load starts, so they exist when the task finishes.
		setupFields();
		checkInternet();

	}

	/**
	 * Swaps the content view for the spinner (show true) or back (show false). From API 13, both
	 * fade over the system short animation time and get their final visibility again in
	 * onAnimationEnd. Earlier versions just toggle visibility. Any exception, such as a null
	 * rootView before onCreateView, leaves both views unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		
		try{
		final View content = rootView.findViewById(R.id.content);
		final ProgressBar mProgressView =  (ProgressBar) rootView.findViewById(R.id.login_progress);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Visibility is set before the fade as well, so content vanishes at once when showing,
			// and the end listener applies the same value again.
			content.setVisibility(show ? View.GONE : View.VISIBLE);
			content.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							content.setVisibility(show ? View.GONE : View.VISIBLE);
						}
					});

			// The spinner always takes the visibility opposite to the content's.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});
					
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			content.setVisibility(show ? View.GONE : View.VISIBLE);
		}
		}catch(Exception e){
			
		}
	}

}
