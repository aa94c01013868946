/*
 * Shows a list of news items fetched from a web service and, when one is tapped, its full text in
 * a sliding panel. onCreateView checks connectivity and either returns the host to fragment 0 or
 * calls setup, which finds the views, starts the host's progress bar and queues a gzip Volley
 * request for the list. The response is parsed into web_news, and setupAdapter then binds it to
 * the list, or sends the user back if the list is empty or the request failed. Tapping an item
 * stores it in selected_new, and web_getNewDetail fetches its content unless the object already
 * holds it, then setupNewAdapter shows it. Every request carries the fragment's tag so that
 * onDestroy can cancel them.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.paging.listview.PagingListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import oasth.mobile.transport.R;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterNews;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.News;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityHome;

import utils.GZipRequest;
import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FragmentNewsList extends Fragment {

    /**
     * Serves as both the log tag and the Volley request tag; onDestroy cancels by this value.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Set in both onAttach and onCreateView by a cast, so the fragment must be hosted by
     * ActivityHome or the cast throws.
     */
    public ActivityHome parent;
    private Handler mHandler = new Handler();

    private TextView news_content;
    private Button favorites_button;

    private TypedArray ListIcons;
    private String[] ListNames;
    private String[] ListDescs;

    private int requestCount = 0;

    private AdapterNews AdapterListViewNews;
    private PagingListView ListViewFavoriteStops;

    /**
     * Positions in the ListView map directly to indices in this list, which is also the list
     * handed to the adapter.
     */
    private List<News> web_news;
    /**
     * The last tapped item; the detail request writes content and summary into this object, so a
     * later tap on the same item reuses them.
     */
    private News selected_new;
    private ListView ListViewMenu;

    public SlidingUpPanelLayout favoritesSlidingLayer;
    public Menu menu;

    private View rootView;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentNewsList newInstance(int sectionNumber) {

        // onAttach reads the section number from these arguments, so an instance made without
        // newInstance has no arguments and fails there.
        FragmentNewsList fragment = new FragmentNewsList();
        Bundle args = new Bundle();

        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public FragmentNewsList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance survives configuration changes, so onCreate and its analytics hit
        // run once per instance while onCreateView, and the list request, run again for each new
        // view.
        setRetainInstance(true);

        // send to analytics
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~News");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_newslist, container, false);

        parent = (ActivityHome) getActivity();

        // Offline, the card toast stays for 600000 ms unless swiped away, and setup is skipped, so
        // the view fields stay null; onMyBackPressed checks favoritesSlidingLayer for null for
        // this reason.
        if (!MyUtils.getInstance(parent).isNetworkAvailable(parent)) {

            // show message
            SuperCardToast superCardToast = new SuperCardToast(parent, SuperToast.Type.BUTTON);
            superCardToast.setDuration(600000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_internet));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "");
            superCardToast.show();

            // exit to parent
            parent.changeFragment(0);
        } else {

            setup();

        }

        return rootView;
    }

    public void setup() {

        ListViewMenu = (ListView) rootView.findViewById(R.id.PageList);

        news_content = (TextView) rootView.findViewById(R.id.news_content);

        favoritesSlidingLayer = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        favoritesSlidingLayer.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            @Override
            public void onPanelCollapsed(View panel) {

                // Closing the panel also stops the progress bar that a detail request may have
                // started.
                parent.progressBar.progressiveStop();

            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.d(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.d(TAG, "onPanelHidden");
            }
        });

        // Stopped again in setupAdapter on every outcome of the list request.
        parent.progressBar.progressiveStart();

        // A new list on each setup keeps a repeated request from appending duplicates to old
        // items.
        web_news = new ArrayList<News>();

        // The API gets "el" by default and "en" when MyUtils.isNotGreek returns true.
        String lang = "el";
        if(MyUtils.isNotGreek())
            lang = "en";

        String url = Api.getNewsListURL(lang);

        GZipRequest req = new GZipRequest(url, new Response.Listener<String>() {

            public void onResponse(String res) {
                Log.d(TAG, "Response is: " + res);
                Log.d(TAG, "end");

                String json = res;
                // Each element needs an int n_code, a string n_title and a long n_date_added; any
                // failure is caught and setupAdapter(true) still runs, so items parsed before the
                // failure are shown. For example, with three elements where the third lacks
                // n_title, two items appear; if the first fails, the empty-list path runs.
                try {

                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        News temp = new News();
                        JSONObject obj = array.getJSONObject(i);
                        temp.setN_code(obj.getInt("n_code"));
                        temp.setN_title(obj.getString("n_title"));
                        temp.setN_date_added(obj.getLong("n_date_added"));

                        web_news.add(temp);
                    }

                    setupAdapter(true);

                } catch (Throwable e) {
                    setupAdapter(true);
                }

            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "That didn't work!" + error.toString());

                // Network or HTTP errors take the failure path, which leaves the fragment.
                setupAdapter(false);
            }
        });

        // Add a request tag
        req.setTag(TAG);

        // Access the RequestQueue through your singleton class.
        volleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(req);

        // Registered before the adapter exists; a tap looks up web_news by the row position.
        ListViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                News item = web_news.get(position);
                selected_new = item;

                // send to analytics
                GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~News");

                web_getNewDetail();

            }
        });
    }


    /**
     * With a result and at least one item, the list is bound using the application context; with a
     * result but no items, the user sees the no-news toast and the host goes back to fragment 0;
     * without a result, the error toast is shown and the host also goes back.
     */
    private void setupAdapter(boolean hasResult) {
        parent.progressBar.progressiveStop();
        if(hasResult) {

            if(web_news.size() > 0) {
                ListViewMenu.setAdapter(new AdapterNews(getActivity().getApplicationContext(), R.layout.row_news, web_news));
            }
            else {
                Toast.makeText(getActivity(), R.string.no_news, Toast.LENGTH_SHORT).show();

                parent.changeFragment(0);
            }
        } else {
            somethingWentWrong();
            parent.progressBar.progressiveStop();
            parent.changeFragment(0);
        }
    }

    /**
     * Uses the same no_news string as the empty-list case, so both show the same message.
     */
    public void somethingWentWrong() {
        Toast.makeText(getActivity(), R.string.no_news, Toast.LENGTH_SHORT).show();
    }

    public void web_getNewDetail() {
        parent.progressBar.progressiveStart();

        // Both fields set means an earlier fetch already filled this item, so no request is made.
        if(selected_new.getN_content() != null && selected_new.getN_summary() != null) {
            setupNewAdapter(true);
        } else {

            String lang = "el";
            if(MyUtils.isNotGreek())
                lang = "en";

            String url = Api.getNews(lang, selected_new);

            GZipRequest req = new GZipRequest(url, new Response.Listener<String>() {

                public void onResponse(String res) {
                    Log.d(TAG, "Response is: " + res);
                    Log.d(TAG, "end");

                    String json = res;
                    try {


                        // Every element overwrites content and summary, so with two elements the
                        // second one's values remain. If the first element sets content and then
                        // throws on n_summary, summary stays null and the next tap fetches again.
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            selected_new.setN_content(obj.getString("n_content"));
                            selected_new.setN_summary(obj.getString("n_summary"));
                        }

                        setupNewAdapter(true);
                    } catch (Throwable e) {
                        setupNewAdapter(false);
                    }

                }
            }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "That didn't work!" + error.toString());
                    setupNewAdapter(false);
                }
            });

            // Add a request tag
            req.setTag(TAG);

            // Access the RequestQueue through your singleton class.
            volleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(req);
        }
    }

    /**
     * On success the panel opens with title, summary and content joined by HTML line breaks, and
     * LinkMovementMethod makes links in that text tappable; on failure only the toast appears.
     * Both paths stop the progress bar.
     */
    private void setupNewAdapter(boolean result) {

        if(result) {

            favoritesSlidingLayer.expandPanel();
            news_content.setText(Html.fromHtml(selected_new.getN_title() + "<br />" + selected_new.getN_summary() + "<br />" + selected_new.getN_content()));
            news_content.setMovementMethod(LinkMovementMethod.getInstance());

            parent.progressBar.progressiveStop();
        }
        else {

            somethingWentWrong();
            parent.progressBar.progressiveStop();
        }
    }

    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parent = (ActivityHome) activity;
        // Passes this fragment's section number from its arguments to the host.
        if(parent != null) parent.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Inflates the fragmenthome menu and tints its items with the project color each time the
        // menu is prepared, then keeps a reference in the menu field.
        getActivity().getMenuInflater().inflate(R.menu.fragmenthome, menu);

        // Change Color of Actionbar menu items
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));

        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses any card toasts, then collapses the panel if it is expanded or anchored; otherwise
     * the host switches to fragment 0.
     */
    public void onMyBackPressed() {

        SuperCardToast.cancelAllSuperCardToasts();

        if(favoritesSlidingLayer != null && (favoritesSlidingLayer.isPanelExpanded() || favoritesSlidingLayer.isPanelAnchored() )) {
            favoritesSlidingLayer.collapsePanel();
        }
        else
            parent.changeFragment(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this fragment's queued and running requests by tag, so their listeners are not
        // called with views that are gone.
        volleyRequestSingletton.getInstance(getActivity()).cancel(TAG);
    }
}
