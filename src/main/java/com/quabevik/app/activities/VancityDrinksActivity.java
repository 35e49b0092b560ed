/*
 * Base activity that wraps each screen's layout inside a shared toolbar layout, passes Google API
 * callbacks (user located, connection established, location denied) on to listeners that
 * subclasses register, and keeps the shared venue list with distances from the user. The venue
 * list comes from the singleton's callback, and the user location comes from the API manager.
 * Whichever arrives second fills in each venue's distance. The options menu wires a toolbar search
 * view to a suggestions list. Each text change starts a background ranking of the venues, and
 * tapping a suggestion opens or shows that venue's detail page.
 */
package com.quabevik.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quabevik.app.Analytics;
import com.quabevik.app.GoogleApiManager;
import com.quabevik.app.R;
import com.quabevik.app.ShittyAllVenuesSingleton;
import com.quabevik.app.custombackend.ui.LoginFragment;
import com.quabevik.app.generalui.CustomSearchableAdapter;
import com.quabevik.app.models.Searchable;
import com.quabevik.app.models.Venue;
import com.quabevik.app.util.DB;
import com.quabevik.app.util.RankSort;
import com.quabevik.app.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses must call super.onCreate before calling setContentView or any add*Listener method,
 * because the toolbar layout and the listener lists are created there.
 */
public class VancityDrinksActivity extends AppCompatActivity {
    protected GoogleApiManager apiManager;
    protected ShittyAllVenuesSingleton shittyAllVenuesSingleton;
    /**
     * Null until the singleton delivers venues. Distance updates and refine both check for null
     * before using it.
     */
    private List<Venue> allVenues;
    /**
     * Listeners are only ever appended. A listener registered twice is called twice per event, in
     * registration order.
     */
    private List<LocationListener> onUserLocatedListeners;
    private List<Listener> onConnectionEstablishedListeners;
    private List<Listener> onLocationDeniedListeners;
    /**
     * The last location reported. It stays null until the first fix, so venues that arrive later
     * can still be given distances.
     */
    private LatLng userLocation;
    private String activityName;
    private Toolbar toolbar;
    /**
     * Null until onCreateOptionsMenu finishes. displayToolbarIcons checks it to tell whether the
     * menu exists yet.
     */
    private Menu optionsMenu;
    private SearchView searchView;
    private ListView searchSuggestions;
    private static final String TAG = "My_VCDSActivity";

    /**
     * Set by setUpToolbar and read only when the options menu is created. setUpToolbar must run
     * before menu creation for the hiding to apply.
     */
    private int[] menuIDsToHide;

    // Subclass layouts are inflated into the toolbar wrapper, placed below the search suggestions list
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        Log.d(TAG,"Intercepted setContentView");

        // Anchors the subclass layout below the suggestions list inside the RelativeLayout, so the
        // suggestions sit above the screen content.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.BELOW, R.id.search_suggestions_listview);

        // Inflating with a null parent drops the root's XML layout attributes, so the params
        // passed to addView are the ones that apply.
        View layout = getLayoutInflater().inflate(layoutResID,null);
        ((RelativeLayout) findViewById(R.id.toolbar_wrapper)).addView(layout,p);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.toolbar); // initially set content view to toolbar, then set content view to a specified child layout

        shittyAllVenuesSingleton = ShittyAllVenuesSingleton.getInstance();
        // Covers venues that arrive after the location. If the location is already known,
        // distances are set here; otherwise onUserLocated sets them later.
        shittyAllVenuesSingleton.registerVenuesReceivedCallback(new ShittyAllVenuesSingleton.VenueCallbackListener() {
            @Override
            public void onVenuesReceived(List<Venue> venues) {
                allVenues = venues;
                if (userLocation != null) {
                    for (Venue v : allVenues) {
                        v.setDistance(userLocation);
                    }
                }
            }
        });

        this.onUserLocatedListeners = new ArrayList<LocationListener>();
        this.onConnectionEstablishedListeners = new ArrayList<Listener>();
        this.onLocationDeniedListeners = new ArrayList<Listener>();
        // Each overridden callback updates shared state where needed, then calls its registered
        // listeners in order.
        this.apiManager = new GoogleApiManager(this) {
            @Override
            public void onUserLocated(LatLng location) {
                // Stored before the loop so that a venue list delivered later still gets distances
                // in the singleton callback.
                userLocation = location;
                if (allVenues != null) {
                    for (Venue v : allVenues) {
                        v.setDistance(location);
                    }
                }
                for (LocationListener listener : onUserLocatedListeners) {
                    listener.onLocated(location);
                }
            }

            @Override
            public void onConnectionEstablished() {
                for (Listener listener : onConnectionEstablishedListeners) {
                    listener.onCallback();
                }
            }

            @Override
            public void onLocationDenied() {
                for (Listener listener : onLocationDeniedListeners) {
                    listener.onCallback();
                }
            }
        };

    }

    /**
     * Registers a listener for each onUserLocated callback from the API manager.
     */
    protected void addUserLocatedListener(LocationListener listener) {
        this.onUserLocatedListeners.add(listener);

    }

    protected void addOnConnectionEstablishedListener(Listener listener) {
        this.onConnectionEstablishedListeners.add(listener);
    }

    protected void addOnlocationDeniedListener(Listener listener) {
        this.onLocationDeniedListeners.add(listener);
    }

    @Override // subclasses overriding onStart should call super.onStart()
    protected void onStart() {
        // The API manager is started and stopped together with the activity's own lifecycle.
        this.apiManager.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.apiManager.onStop();
        super.onStop();
    }

    protected void setActivityName(String name) {
        this.activityName = name;
    }

    /**
     * itemIdsToHide may be empty, in which case no menu items are hidden. The toolbar view exists
     * once super.onCreate has set the toolbar layout.
     */
    protected Toolbar setUpToolbar(@Nullable String title, boolean upButtonEnabled, int... itemIdsToHide) {
        menuIDsToHide = itemIdsToHide;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.global_menu);
        if (title != null) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar that setSupportActionBar installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(upButtonEnabled);
        return toolbar;
    }

    /**
     * Hides and shows toolbar menu items by ID.
     *
     * @return false if the options menu has not been created yet
     */
    protected boolean displayToolbarIcons(int[] iconsToHide, int[] iconsToShow) {
        // For example, calling it before the menu is built returns false and changes nothing.
        // Calling it afterwards hides the first ID list, shows the second, and returns true.
        boolean returnval = false;
        if (optionsMenu != null) {
            for (int id : iconsToHide) {
                // Menu.findItem returns null for an ID that is not in the menu, so every ID passed
                // here must exist in global_menu.
                optionsMenu.findItem(id).setVisible(false).setEnabled(false);
            }
            for (int id : iconsToShow) {
                optionsMenu.findItem(id).setVisible(true).setEnabled(true);
            }
            returnval = true;
        }
        return returnval;
    }

    /*
        Use in place of super.onCreateOptionsMenu when subclasses do not want to call this class'
        onCreateOptionsMenu.
     */
    public boolean skipDefaultOptionsMenuCreation(Menu menu) {
        // Calls AppCompatActivity's version directly, which skips menu inflation and search
        // wiring. optionsMenu stays null, so displayToolbarIcons keeps returning false.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global_menu, menu);
        if (menuIDsToHide != null) {
            for (int id : menuIDsToHide) {
                // Hidden items are also disabled, so they cannot be triggered while invisible.
                menu.findItem(id).setVisible(false).setEnabled(false);
            }
        }

        // Starts empty; refine later replaces the adapter's contents through setSearchables.
        List<Searchable> refinedResults = new ArrayList<Searchable>();

        final CustomSearchableAdapter listAdapter;
        // The suggestions list lives in the toolbar layout set in onCreate, so this lookup does
        // not depend on the subclass layout.
        this.searchSuggestions = (ListView) findViewById(R.id.search_suggestions_listview);
        listAdapter = new CustomSearchableAdapter(this, refinedResults, 0, 0);
        listAdapter.setClient(apiManager.getGoogleApiClient());
        this.searchSuggestions.setAdapter(listAdapter);
        MenuItem searchItem = menu.findItem(R.id.actionsearch);
        // The search view is the action view of the actionsearch item, so that item must be
        // present in global_menu.
        this.searchView = (SearchView) searchItem.getActionView();

        this.searchSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The cast relies on the adapter holding only Venues, which is all that refine
                // supplies.
                Venue venue = (Venue) listAdapter.getItem(position);

                // Already on a detail page: show the selected venue in place instead of starting a new activity
                if (VancityDrinksActivity.this instanceof VenueDetailPagerActivity) {
                    VenueDetailPagerActivity thisActivity = (VenueDetailPagerActivity) VancityDrinksActivity.this;
                    thisActivity.setVenue(venue);
                    // Collapsing the search and hiding the list reveals the newly set venue on the
                    // current page.
                    searchView.onActionViewCollapsed();
                    searchSuggestions.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(getApplicationContext(), VenueDetailPagerActivity.class);
                    intent.putExtra(VenueDetailPagerActivity.VENUE_PARCEL_KEY, venue);
                    // The search event is logged only on this path, with the current query text,
                    // before the detail activity starts.
                    Analytics.sendSearchEvent(FirebaseAnalytics.getInstance(VancityDrinksActivity.this), searchView.getQuery().toString());
                    startActivity(intent);
                }
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSuggestions.setVisibility(View.VISIBLE);

                // While the venues are still loading, a further callback is registered that fills
                // the list once they arrive. Each opening of the search while the list is null
                // adds one more registration.
                if (allVenues == null) {
                    shittyAllVenuesSingleton.registerVenuesReceivedCallback(new ShittyAllVenuesSingleton.VenueCallbackListener() {
                        @Override
                        public void onVenuesReceived(List<Venue> venues) {
                            allVenues = venues;
                            refine("", listAdapter);
                        }
                    });
                } else {
                    refine("", listAdapter);
                }
            }
        }); // ensures a new query is executed whenever the search view is re-opened from a closed state

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed and does nothing more, because results already follow
                // each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke starts a new refine, and that refine cancels the previous one.
                refine(newText, listAdapter);
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchSuggestions.setVisibility(View.GONE);
                // Returning false lets SearchView carry out its default close behaviour after the
                // list is hidden.
                return false;
            }
        });

        searchView.setIconifiedByDefault(true);

        // Stored only after the wiring above, so displayToolbarIcons acts on a fully built menu.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // searchSuggestions and searchView are set once onCreateOptionsMenu has run.
        if (this.searchSuggestions != null && this.searchSuggestions.getVisibility() == View.VISIBLE) {
            this.searchSuggestions.setVisibility(View.GONE);
            // Hiding the list and collapsing the search consumes this back press, so the activity
            // stays open.
            this.searchView.onActionViewCollapsed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds the latest ranking task so the next query can cancel it. It stays null before the
     * first search.
     */
    AsyncTask<String, Void, List<Venue>> currentRefineTask;
    public void refine(String query, final CustomSearchableAdapter listAdapter) {
        if (this.allVenues != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so an outdated
            // task's results are not posted.
            if (this.currentRefineTask != null) {
                currentRefineTask.cancel(true);
            }
            currentRefineTask = new AsyncTask<String, Void, List<Venue>>() {
                @Override
                protected List<Venue> doInBackground(String... strings) {
                    List<Venue> refined;
                    // An empty query lists every venue sorted by name with String.compareTo, which
                    // is case-sensitive. For example, "Zed" sorts before "alpha" because uppercase
                    // letters have lower code values.
                    if (query.equals("")) {
                        // Sorting a copy leaves the shared allVenues order unchanged.
                        refined = new ArrayList<>(allVenues);
                        Collections.sort(refined, new Comparator<Searchable>() {
                            @Override
                            public int compare(Searchable lhs, Searchable rhs) {
                                int result = 0;
                                if (lhs instanceof Venue && rhs instanceof Venue) {
                                    result = ((Venue) lhs).getName().compareTo(((Venue) rhs).getName());
                                }
                                return result;
                            }
                        });
                    } else {
                        refined = VancityDrinksActivity.this.rankByRelevance(query, allVenues);
                    }
                    return refined;
                }

                @Override
                protected void onPostExecute(List<Venue> refinedResults) {
                    // only show results that still match the current search text
                    if (query.equals(searchView.getQuery().toString())){
                        listAdapter.setSearchables(refinedResults);
                    }
                }
            };
            // THREAD_POOL_EXECUTOR runs tasks in parallel instead of queuing them one after
            // another. doInBackground reads the captured query rather than its parameter.
            currentRefineTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The up button finishes this activity instead of navigating to a declared parent.
                finish();
                break;
            }
            case R.id.actionlogin: {
                Log.d(TAG, "Logging in!");
                this.showLoginDialog();
                break;
            }
            default: {
                returnValue = super.onOptionsItemSelected(item);
            }
        }

        return returnValue;
    }

    private List<Venue> rankByRelevance(String query, List<Venue> searchableList) {
        // Name matching compares lowercased, punctuation-trimmed strings. Keyword matching uses
        // the word list split from the raw query.
        final String queryNoPunct = Util.trimPunctuation(query.toLowerCase());
        final List<String> queryKeywords = DB.breakIntoWordsAndRemovePunctuation(query);

        RankSort<Venue> rankSort = new RankSort<Venue>(searchableList, new RankSort.Ranker<Venue>() {
            @Override
            public double rank(Venue toRank) {
                double ranking = 0.;
                String venueName = toRank.getName().toLowerCase();
                String venueNameNoPunct = Util.trimPunctuation(venueName);
                // An exact name match gets Double.MAX_VALUE. A name prefix match gets a value
                // about a hundred times smaller, so full-name matches rank first, then prefix
                // matches, then keyword scores.
                if (venueNameNoPunct.equals(queryNoPunct)) {
                    ranking = Double.MAX_VALUE;
                } else if (venueNameNoPunct.startsWith(queryNoPunct)) {
                    ranking = 1.7976931348623156E306;
                } else {
                    for (String keyword : toRank.getKeywords()) {
                        for (String queryKeyword : queryKeywords) {
                            if (keyword.equals(queryKeyword)) {
                                // Each tier is worth 100 times the one below it, so one
                                // better-tier hit outweighs up to 99 hits of the tier below.
                                ranking += Searchable.PERFECT_MATCH_POINTS;
                            } else if (keyword.startsWith(queryKeyword)) {
                                ranking += Searchable.STARTS_WITH_POINTS;
                            } else if (queryKeyword.length() > 1) {
                                if (keyword.contains(queryKeyword)) {
                                    ranking += Searchable.CONTAINS_POINTS;
                                }
                            }
                        }
                    }
                }

                return ranking;
            }
        });

        return rankSort.cutoff(new RankSort.CutterOffer() {
            @Override
            public double getCutoff(double[] rankings) {
                // cut off at the best score's rounded-down order of magnitude, capped at 9999;
                // at least 1, so a query that matches nothing lists nothing
                double cutoff = Math.max(1., Math.pow(10, (int)Math.log10(rankings[0])));
                if (cutoff > 9999.) {
                    cutoff = 9999;
                }

                return cutoff;
            }
        }).results();
    }

    private void showLoginDialog() {
        DialogFragment loginFragment = LoginFragment.newInstance();
        // The dialog is shown through the support fragment manager under a tag taken from string
        // resources.
        loginFragment.show(getSupportFragmentManager(), getString(R.string.login_fragment_tag));
    }

    /**
     * Passes through the API manager's client. The search adapter receives this same client in
     * onCreateOptionsMenu.
     */
    public GoogleApiClient getGoogleApiClient() {
        return this.apiManager.getGoogleApiClient();
    }

    // lets activities register only for the location/api callbacks they need
    protected interface LocationListener {
        void onLocated(LatLng userLocation);
    }

    /**
     * Used for the callbacks that carry no data, such as connection established and location
     * denied.
     */
    protected interface Listener {
        void onCallback();
    }
}
