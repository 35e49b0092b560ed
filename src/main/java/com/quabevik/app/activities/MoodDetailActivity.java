/*
 * Shows the venues for a mood as a list beside a map with one marker per venue, keeping list
 * selection, marker highlight and directions in step. onCreate reads the mood name and venue list
 * from the intent and then requests the map. Setup that needs both the list and the map is gated
 * by constructHashMap, so it runs once, in whichever of fillVenueList or onMapReady finds both
 * ready. markerToVenue and venueToMarker link markers and venues in both directions. builder
 * collects marker positions and the user's location, so that resetMapBounds can fit the camera to
 * them; once the user is located, the list is also sorted by distance.
 */
package com.quabevik.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quabevik.app.Analytics;
import com.quabevik.app.R;
import com.quabevik.app.generalui.CustomSearchableAdapter;
import com.quabevik.app.maps.MapFragment;
import com.quabevik.app.models.Venue;

import java.util.HashMap;
import java.util.List;

/**
 * An activity representing a single Mood detail screen.
 */
public class MoodDetailActivity extends VancityDrinksActivity implements OnMapReadyCallback {

    private static final String INVISIBLE = "";

    private static final String TAG = "My_MoodDetailActivity";
    private static final String ACTIVITY_NAME = "Mood Detail Activity";
    public static final int NUM_TOP_DEALS = 1;
    public static final LatLng VANCOUVER_SW = new LatLng(49.1983841, -123.2639191);
    public static final LatLng VANCOUVER_NE = new LatLng(49.3124445, -123.0140172);
    /**
     * Fixed box used for the first camera move in onMapReady, before any marker or user position
     * is known.
     */
    public static final LatLngBounds VANCOUVER = new LatLngBounds(VANCOUVER_SW, VANCOUVER_NE);
    /**
     * Grows with every placed marker and every reported user location. Points are only ever added,
     * so the fitted bounds only widen.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    private List<Venue> venueArrayList;
    private HashMap<Marker, Venue> markerToVenue;
    private HashMap<Venue, Marker> venueToMarker;
    CustomSearchableAdapter adapter;
    private Marker lastClickedMarker;
    private int lastClickedPosition = -1;
    private GoogleMap mMap;
    /**
     * Camera padding in pixels for resetMapBounds. onCreate replaces it with a fifth of the screen
     * width, for example 216 on a 1080-pixel-wide display.
     */
    int mapPadding = 100;
    private ProgressBar progressBar;

    ListView listView;

    private MapFragment mapFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_detail);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Stays visible until setUpAdapter first attaches the list.
        progressBar.setVisibility(View.VISIBLE);

        // set up toolbar
        Toolbar toolbar = super.setUpToolbar(null, true, R.id.actioneditvenue, R.id.actionadddeal, R.id.actionlogin);
        super.setActivityName(ACTIVITY_NAME);

        Log.d(TAG, "onCreate called!");


        mapPadding = getResources().getDisplayMetrics().widthPixels / 5;

        constructGoogleApiManager();

        Bundle extras = getIntent().getExtras();
        // Missing extras are treated as a launch error, while a missing name only skips setting
        // the toolbar title and menu.
        if (extras != null) {
            String moodName = extras.getString("name");
            if (moodName != null) {
                toolbar.setTitle(moodName);
                toolbar.inflateMenu(R.menu.global_menu);
                setSupportActionBar(toolbar);
            }
        } else {
            throw new RuntimeException("extras should not be null!");
        }

        // If the map is not ready yet, constructHashMap returns false here, and onMapReady
        // completes the setup later.
        fillVenueList(extras);

        mapFragment = (MapFragment) getSupportFragmentManager().
                findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * Registers with the base class a callback that adds the user's position to the bounds,
     * re-sorts by distance, refits the camera and refreshes the list.
     */
    private void constructGoogleApiManager() {
        addUserLocatedListener(new LocationListener() {
            @Override
            public void onLocated(LatLng location) {
                Log.d(TAG, "user located!!!");
                builder.include(location);
                sortVenueListByDistance();
                resetMapBounds();
                notifyAdapter();
            }
        });
    }

    /**
     * Sorting first means that, when the location is already known, the adapter and markers are
     * built from the distance-ordered list.
     */
    private void onVenueListMade() {
        sortVenueListByDistance();
        if (constructHashMap()) {
            setUpAdapter();
            placeMarkers(mMap);
        }
    }

    /**
     * On the first call, creates the adapter over venueArrayList itself, so later reorders of that
     * list appear after a notify. The list view is looked up and wired only once, and that is also
     * when the progress bar is hidden and the empty message is shown for zero venues.
     */
    public void setUpAdapter() {
        if (adapter == null) {
            adapter = new CustomSearchableAdapter(this, venueArrayList, 0, 0);
            adapter.setClient(apiManager.getGoogleApiClient());
        } else {
            adapter.notifyDataSetChanged();
        }
        if (listView == null) {
            listView = (ListView) findViewById(R.id.mood_venue_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Goes from position to venue to marker. The link stays correct after
                    // re-sorting because the map is keyed by venue, not by position.
                    onClick(position, venueToMarker.get(venueArrayList.get(position)));
                }
            });
            progressBar.setVisibility(View.GONE);
            if (venueArrayList.size() == 0) {
                findViewById(R.id.no_venues_found).setVisibility(View.VISIBLE);
            }
        }
        listView.setAdapter(adapter);
    }

    /**
     * A click on the row that is already selected opens that venue's detail pager. Any other click
     * selects the row, highlights its marker, restores the previous marker's plain icon and, when
     * the user's location is known, asks for directions from there to the marker.
     */
    public void onClick(int position, Marker linkedMarker) {
        Log.d(TAG, "Item clicked at " + position);

        // A second click on the selected venue opens its details
        if (position == adapter.getSelectedIndex()) {
            Intent intent = new Intent(getApplicationContext(), VenueDetailPagerActivity.class);
            intent.putExtra(VenueDetailPagerActivity.VENUE_PARCEL_KEY, venueArrayList.get(position));
            startActivity(intent);
        } else {
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();


            venueArrayList.get(position).setMarker(linkedMarker);
            linkedMarker.showInfoWindow();
            linkedMarker.setIcon(mapFragment.getMarkerIcon(true));
            // Skips restoring the icon when the same marker is clicked again, since that would
            // undo the highlight just set.
            if (linkedMarker != lastClickedMarker) {
                if (lastClickedMarker != null) {
                    lastClickedMarker.setIcon(mapFragment.getMarkerIcon(false));
                }
                lastClickedMarker = linkedMarker;
            }

            // If lat/lng of user is known:
            LatLng userLocation = apiManager.getUserLocation();
            if (userLocation != null) {
                if (lastClickedMarker != null) {
                    mapFragment.getDirections(userLocation, lastClickedMarker.getPosition());
                }
            }
        }
    }

    public void fillVenueList(Bundle extras) {
        // This list becomes the one that the adapter, the marker lookups and the sorting all use.
        venueArrayList = extras.getParcelableArrayList("venues");
        for (Venue v : venueArrayList) {
            Log.d(TAG, v.toString());
        }
        onVenueListMade();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady called!");

        mMap = googleMap;
        mapFragment.setMap(mMap);

        // Returning true marks the click as handled, so the map skips its default camera move and
        // info window; onClick shows the info window itself. Venues are matched by identity to
        // find their list position.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Venue venue = markerToVenue.get(marker);
                for (int i = 0; i < venueArrayList.size(); ++i) {
                    if (venue == venueArrayList.get(i)) {
                        onClick(i, marker);
                        return true;
                    }
                }
                // A marker not linked to a listed venue falls through to the map's default
                // behaviour.
                return false;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Venue venue = markerToVenue.get(marker);
                for (int i = 0; i < venueArrayList.size(); ++i) {
                    if (venue == venueArrayList.get(i)) {
                        onClick(i, marker);
                        return;
                    }
                }
            }
        });

        // Zoom to bounds of Vancouver. // TODO make more precise!
        View map = findViewById(R.id.map);
        // The view may not be laid out yet, so its measured size can be zero. Each zero dimension
        // falls back to the full display size, so newLatLngBounds gets a non-zero size.
        map.measure(View.MeasureSpec.UNSPECIFIED, 0);
        int width = map.getMeasuredWidth();
        int height = map.getMeasuredHeight();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        if (width == 0) {
            width = dm.widthPixels;
        }
        if (height == 0) {
            height = dm.heightPixels;
        }
        Log.d(TAG, "Attempting to make map of width = " + width + " and height = " + height);
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(VANCOUVER, width, height, 0));

        // Done with map
        apiManager.addMap(mMap);

        // Second entry point to the once-only setup; it succeeds here when the venue list arrived
        // before the map.
        if (constructHashMap()) {
            setUpAdapter();
            placeMarkers(mMap);
        }
    }


    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only on the first call made after both the venue list and the map exist.
     * Creating the maps closes the gate, so the setup it guards runs at most once.
     */
    public boolean constructHashMap() {
        if ((venueArrayList != null) &&
                (mMap != null) &&
                (markerToVenue == null)) {
            markerToVenue = new HashMap<>();
            venueToMarker = new HashMap<>();
            return true;
        }
        return false;
    }

    /**
     * Adds one marker per venue, with the plain icon and the venue's name as title, and records
     * each marker in both maps and in the bounds builder.
     */
    public void placeMarkers(GoogleMap mMap) {
        Log.d(TAG, "Placing markers with " + venueArrayList.size() + " markers");
        for (Venue v : venueArrayList) {

            double lat = v.getLat();
            double lng = v.getLng();

            Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                    .icon(mapFragment.getMarkerIcon(false)).title(v.getName()));
            builder.include(marker.getPosition());

            markerToVenue.put(marker, v);
            venueToMarker.put(v, marker);
        }
        // Building bounds without any included point throws
        if (!venueArrayList.isEmpty()) {
            resetMapBounds();
        }
    }


    /**
     * Does nothing until both the user location and the venue list exist. Each venue's distance is
     * set from the current user position before sorting, and an existing adapter is refreshed and
     * re-attached through setUpAdapter.
     */
    public void sortVenueListByDistance() {
        LatLng user = apiManager.getUserLocation();
        if (user != null && venueArrayList != null) {
            for (Venue v : venueArrayList) {
                v.setDistance(user);
            }
            Venue.sortByDistance(venueArrayList);
            if (adapter != null) {
                setUpAdapter();
            }
        }
    }

    /**
     * Identical corners mean the builder holds one point, such as only the user's location or a
     * single venue, so there is no area to fit and the camera is left as it is.
     */
    public void resetMapBounds() {
        LatLngBounds bounds = builder.build();
        if ((bounds.northeast.latitude == bounds.southwest.latitude) &&
                (bounds.northeast.longitude == bounds.southwest.longitude)) {
            Log.w(TAG, "Error! Bounds has only one coordinate. AIYAH!!!");
        } else {
            // Uses the fifth-of-width padding set in onCreate. An IllegalStateException from the
            // camera is reported to analytics rather than thrown.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding);
            try {
                mMap.animateCamera(cu);
            } catch (IllegalStateException e) {
                Analytics.sendErrorEvent("Map Animation Error",
                        e.getMessage() + "\n\n\nOccurred in resetMapBounds() of MoodDetailActivity.");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Forwards only the request code and the results; the permission names are not passed on.
        apiManager.onRequestPermissionsResult(requestCode, grantResults);
    }


}
