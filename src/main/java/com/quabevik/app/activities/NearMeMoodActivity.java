/*
 * Shows the venues nearest the user as a list and as map markers, revealing them in steps of
 * twelve in distance order. Venues arrive through a callback registered with the venues singleton
 * once a user location exists, and the map arrives through getMapAsync. onVenueListMade does the
 * one-time setup only after both are present, whichever comes second. shownVenues is kept as the
 * leading slice of the sorted allVenues and is grown and shrunk by the plus and minus buttons. The
 * list adapter, the marker maps, the circle and the camera bounds are all refreshed from it, and
 * list taps and marker taps both go through onClick.
 */
package com.quabevik.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quabevik.app.Analytics;
import com.quabevik.app.GoogleApiManager;
import com.quabevik.app.R;
import com.quabevik.app.ShittyAllVenuesSingleton;
import com.quabevik.app.generalui.CustomSearchableAdapter;
import com.quabevik.app.maps.MapFragment;
import com.quabevik.app.models.Venue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearMeMoodActivity extends VancityDrinksActivity implements OnMapReadyCallback {
    private static final String TAG = "My_NearMeActivity";
    private static final String ACTIVITY_NAME = "Near Me Activity";
    private MapFragment mapFragment;
    private GoogleMap mMap;
    /**
     * allVenues holds every venue from the request, sorted by distance. shownVenues is the leading
     * slice of it that is currently listed and marked, and the adapter wraps this same list
     * object, so adding or removing entries only needs a notify.
     */
    private List<Venue> allVenues, shownVenues;
    private ProgressBar progressBar;
    CustomSearchableAdapter adapter;
    private Marker lastClickedMarker;
    /**
     * Collects every marker position placed and the user location. It is never cleared here, so
     * the camera bounds keep covering markers that were later hidden.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Padding for resetMapBounds, a fifth of the screen width, e.g. 216 px on a screen 1080 px
     * wide.
     */
    int mapPadding;
    ListView listView;
    private Circle circle;
    /**
     * Guards requestNearMeVenues so the venues callback is registered once; it is reset only after
     * returning from the location settings screen.
     */
    private boolean requestFired = false;
    /**
     * Step size for both buttons, and also the floor below which the minus button refuses to
     * shrink the list.
     */
    private static final int VENUES_PER_INCREASE = 12;

    /**
     * Two-way lookup between markers and venues, created once by constructHashMap. Markers are
     * made lazily by placeMarkers and reused when a venue is shown again.
     */
    private HashMap<Marker, Venue> markerToVenue;
    private HashMap<Venue, Marker> venueToMarker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_detail);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        super.setUpToolbar("Near Me", true, R.id.actioneditvenue, R.id.actionadddeal, R.id.actionlogin);
        super.setActivityName(ACTIVITY_NAME);

        Log.d(TAG, "onCreate called!");

        mapPadding = getResources().getDisplayMetrics().widthPixels / 5;

        constructGoogleApiManager();
        // Does nothing if no location is known yet; the located listener calls it again later.
        requestNearMeVenues();

        //noinspection ConstantConditions
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives asynchronously, so mMap stays null until then and the venue setup
        // waits for it.
        mapFragment.getMapAsync(this);


        findViewById(R.id.plus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden buttons are skipped. After each step both buttons are re-shown or hidden
                // from the new list sizes, so a button stays visible only while its step is
                // possible.
                if(v.getVisibility() != View.INVISIBLE){
                    if(canIncreaseRadius()){
                        increaseRadius();

                        // The circle is redrawn so it reaches the new last shown venue.
                        drawCircle(apiManager.getUserLocation());
                    }
                    if(!canIncreaseRadius())
                        v.setVisibility(View.INVISIBLE);
                    else
                        v.setVisibility(View.VISIBLE);
                    if(canDecreaseRadius()){
                        findViewById(R.id.minus_button).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.minus_button).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        findViewById(R.id.minus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getVisibility() != View.INVISIBLE){
                    // Mirror of the plus handler, shrinking instead of growing and then updating
                    // both buttons the same way.
                    if(canDecreaseRadius()){
                        decreaseRadius();

                        drawCircle(apiManager.getUserLocation());
                    }
                    if(!canDecreaseRadius())
                        v.setVisibility(View.INVISIBLE);
                    else
                        v.setVisibility(View.VISIBLE);
                    if(canIncreaseRadius()){
                        findViewById(R.id.plus_button).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.plus_button).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }

    private void constructGoogleApiManager() {
        // When location is denied, empty lists make both canIncreaseRadius and canDecreaseRadius
        // false, so the buttons do nothing and the spinner is swapped for the no-access message.
        addOnlocationDeniedListener(new Listener() {
            @Override
            public void onCallback() {
                allVenues = new ArrayList<>();
                shownVenues = new ArrayList<>();
                progressBar.setVisibility(View.GONE);
                TextView message = (TextView) findViewById(R.id.no_venues_found);
                message.setText(R.string.no_location_access);
                message.setVisibility(View.VISIBLE);
            }
        });

        // Once a location arrives the venue request can fire, the location joins the camera
        // bounds, and any venues already held are re-sorted against it.
        addUserLocatedListener(new LocationListener() {
            @Override
            public void onLocated(LatLng userLocation) {
                Log.d(TAG, "user located!!!");
                requestNearMeVenues();
                builder.include(userLocation);

                sortVenueListByDistance();
                resetMapBounds();
                notifyAdapter();
            }
        });
    }

    /**
     * True while allVenues still has entries not yet shown; false while either list is null.
     */
    private boolean canIncreaseRadius() {
        return allVenues != null && shownVenues != null && allVenues.size() > shownVenues.size();
    }

    private boolean canDecreaseRadius(){
        // Requires more than one full step to be shown, so shrinking never empties the list.
        return allVenues != null && shownVenues != null && shownVenues.size() > VENUES_PER_INCREASE;
    }

    /**
     * Appends the next slice of allVenues after the current end. For example, with 30 venues and
     * 12 shown it adds indexes 12 to 23, and the next call adds only 24 to 29. It needs mMap and
     * the marker maps to exist, since placeMarkers uses them.
     */
    private void increaseRadius(){
        int indexOffset = shownVenues.size();
        for(int i = 0; i < VENUES_PER_INCREASE && i+indexOffset < allVenues.size(); i++){
            shownVenues.add(allVenues.get(i + indexOffset));
        }
        placeMarkers(mMap);
        notifyAdapter();
    }

    private void decreaseRadius(){
        // Removes the last twelve entries, walking backward so earlier indexes stay valid. For
        // example, 30 shown gives finalSize 18 and removes indexes 29 down to 18. If the selected
        // row is among them, its drawn route is removed too.
        int finalSize = shownVenues.size() - VENUES_PER_INCREASE;
        for(int i = shownVenues.size()-1; i >= finalSize; i--){
            if(adapter != null && adapter.getSelectedIndex() == i)
                mapFragment.removeCurrentRoute();
            shownVenues.remove(i);
        }
        placeMarkers(mMap);
        notifyAdapter();
    }

    private void drawCircle(LatLng center) {
        // Skips when nothing is shown or no center is known.
        if(shownVenues == null || shownVenues.isEmpty() || center == null) {
            Log.w(TAG, "Premature return from drawCircle()");
            return;
        }

        // hide the old circle and draw a new one around the farthest shown venue
        if(circle != null)
            circle.setVisible(false);

        // The radius is the distance in metres from the user location to the last entry of
        // shownVenues, so the circle reaches the final venue in the list order.
        circle = mMap.addCircle(new CircleOptions().center(center)
                .radius(Venue.getMetersBetweenCoors(apiManager.getUserLocation(), shownVenues.get(shownVenues.size()-1).getLatLng()))
                .strokeColor(0xCD4C64FF)
                .fillColor(0x4D4C64FF));
        circle.setVisible(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the location settings screen clears requestFired so a fresh request can
        // be made, and registers the location listeners again.
        if(requestCode == GoogleApiManager.LOCATION_SETTINGS_ACTIVITY) {
            requestFired = false;
            constructGoogleApiManager();
        }
    }

    private void onVenueListMade(){
        sortVenueListByDistance();
        // constructHashMap returns true only the first time both venues and map exist, so this
        // block runs once. Its first increaseRadius shows up to twelve venues and places their
        // markers.
        if(constructHashMap()) {
            increaseRadius();
            if(canIncreaseRadius())
                findViewById(R.id.plus_button).setVisibility(View.VISIBLE);
            if(canDecreaseRadius())
                findViewById(R.id.minus_button).setVisibility(View.VISIBLE);
            setUpAdapter();
            drawCircle(apiManager.getUserLocation());
            placeMarkers(mMap);
        }
    }

    public void setUpAdapter(){
        // The adapter is built once over shownVenues; later calls only notify it.
        if (adapter == null) {
            adapter = new CustomSearchableAdapter(this, shownVenues, 0, 0);
            adapter.setClient(apiManager.getGoogleApiClient());
        } else {
            adapter.notifyDataSetChanged();
        }
        // The list view and its click listener are wired once. This is also where the spinner is
        // hidden and the empty message shown if no venue was returned.
        if(listView == null) {
            listView = (ListView) findViewById(R.id.mood_venue_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A row position indexes shownVenues, whose venue leads to the marker placed
                    // for it.
                    onClick(position, venueToMarker.get(shownVenues.get(position)));
                }
            });
            progressBar.setVisibility(View.GONE);
            if(shownVenues.size() == 0)
                findViewById(R.id.no_venues_found).setVisibility(View.VISIBLE);
        }
        listView.setAdapter(adapter);
    }

    public void onClick(int position, Marker linkedMarker){
        Log.d(TAG, "Item clicked at " + position);
        // Selection lives in the adapter's selected index, which list taps and marker taps share.
        if(position == adapter.getSelectedIndex()){ /* This means that the user is clicking for the second time, so bring up the detail view */
            Intent intent = new Intent(getApplicationContext(), VenueDetailPagerActivity.class);
            intent.putExtra(VenueDetailPagerActivity.VENUE_PARCEL_KEY, shownVenues.get(position));
            startActivity(intent);
            return;
        }
        adapter.setSelectedIndex(position); 	/* This is to make it like a toggle effect where you select venue A, then venue B, then venue B stays highlighted */
        adapter.notifyDataSetChanged();
        shownVenues.get(position).setMarker(linkedMarker);

        // Highlights the tapped marker and resets the icon of the one selected before.
        linkedMarker.showInfoWindow();
        linkedMarker.setIcon(mapFragment.getMarkerIcon(true));
        if(linkedMarker != lastClickedMarker){ //i.e. not click the same marker twice
            if(lastClickedMarker != null)
                lastClickedMarker.setIcon(mapFragment.getMarkerIcon(false));  //reset the previously selected marker to the default icon
            lastClickedMarker = linkedMarker;
        }

        // Directions from the user to the selected marker are requested only once a location is
        // known.
        LatLng userLocation = apiManager.getUserLocation();
        if(userLocation != null && lastClickedMarker != null){
            mapFragment.getDirections(userLocation, lastClickedMarker.getPosition());
        }
    }
    /**
     * The synchronized modifier plus requestFired mean that calls from onCreate and from the
     * located listener register only one callback.
     */
    public synchronized void requestNearMeVenues() {
        final LatLng userLocation = apiManager.getUserLocation();
        if(userLocation == null || requestFired)
            return;
        Log.d(TAG, "Requesting Near Me venues!!!!");
        shittyAllVenuesSingleton.registerVenuesReceivedCallback(new ShittyAllVenuesSingleton.VenueCallbackListener() {
            @Override
            public void onVenuesReceived(List<Venue> venuesFromRequest) {
                allVenues = venuesFromRequest;
                shownVenues = new ArrayList<>();
                // Distances are set against the location captured when the request was made, and
                // the list is sorted before setup.
                for(Venue v : allVenues)
                v.setDistance(userLocation);
                Venue.sortByDistance(allVenues);
                onVenueListMade();
            }
        });
        requestFired = true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady called!");
        mMap = googleMap;
        mapFragment.setMap(mMap);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap so the map's default marker handling is skipped.
                // It returns false only for a marker whose venue is not in shownVenues.
                Venue venue = markerToVenue.get(marker);	//getting the venue of this marker
                for(int i = 0; i < shownVenues.size(); i++){
                    if(venue == shownVenues.get(i)){
                        onClick(i, marker);
                        return true;
                    }
                }
                return false;
            }
        });
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Info window taps select the same way, and tapping the already selected venue
                // opens its detail screen.
                Venue venue = markerToVenue.get(marker);	//getting the venue of this marker
                for(int i = 0; i < shownVenues.size(); i++){
                    if(venue == shownVenues.get(i)){
                        onClick(i, marker);
                        break;
                    }
                }
            }
        });
        View view = findViewById(R.id.map);

        // The view may not be laid out yet, so it is measured, and any zero dimension falls back
        // to the screen size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        DisplayMetrics metrics= getResources().getDisplayMetrics();
        if (w ==0) w = metrics.widthPixels;
        if (h ==0) h = metrics.heightPixels;
        Log.d(TAG, "Attempting to make map of width = " + w + " and height = " + h);


        int padding;
        // A measured width that differs from the screen width is taken as a tablet layout. Padding
        // is then a quarter of the smaller side, and a tenth on phones; e.g. 1080 by 1920 gives
        // 108.
        if(w != metrics.widthPixels){ //i.e. on tablet
            padding = w < h ? w / 4 : h / 4;
        } else { //on smartphone
            padding = w < h ? w / 10 : h / 10;
        }

        // The map starts on MapFragment.VANCOUVER until venue markers reset the bounds.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(MapFragment.VANCOUVER, w, h, padding));

        apiManager.addMap(mMap);

        // If the venues arrived before the map, onVenueListMade() sets them up now that the map is
        // here.
        onVenueListMade();

    }
    public void notifyAdapter(){
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
    public boolean constructHashMap(){
        // Returns true only once, because markerToVenue is non-null afterwards.
        if(allVenues != null && mMap != null && markerToVenue == null) {
            markerToVenue = new HashMap<>();
            venueToMarker = new HashMap<>();
            return true;
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results are forwarded to the API manager, which handles the location request
        // flow.
        apiManager.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Shows every venue in shownVenues, creating markers only for venues never marked before, then
     * hides the markers of the rest of allVenues. The second loop relies on shownVenues holding
     * the first entries of allVenues in the same order.
     */
    public void placeMarkers(GoogleMap map) {
        Log.d(TAG, "Placing markers with " + shownVenues.size() + " markers");
        for (Venue v : shownVenues) {
            Marker marker = venueToMarker.get(v);
            if(marker != null){ //i.e. marker already exists
                marker.setVisible(true);
                continue;
            }
            double lat = v.getLat();
            double lng = v.getLng();

            marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(mapFragment.getMarkerIcon(false))
                    .title(v.getName()));
            // Only new markers are added to the bounds, since reused ones are already in it.
            builder.include(marker.getPosition());
            markerToVenue.put(marker, v);
            venueToMarker.put(v, marker);
        }
        for(int i = shownVenues.size(); i < allVenues.size(); i++){
            Marker marker = venueToMarker.get(allVenues.get(i));
            if(marker != null)
                marker.setVisible(false);
        }
        resetMapBounds();
    }


    /**
     * Recomputes each distance against the current location and re-sorts allVenues in place. If
     * the list is already shown, the adapter is reattached to refresh it.
     */
    public void sortVenueListByDistance() {
        LatLng user = apiManager.getUserLocation();
        if(user == null || allVenues == null)
            return;
        for(Venue v : allVenues) v.setDistance(user);
        Venue.sortByDistance(allVenues);
        if(adapter != null)
            setUpAdapter();
    }


    /**
     * Moves the camera so it covers every position collected in builder, padded by mapPadding.
     */
    public void resetMapBounds(){
        // at this point, all the markers should be in the builder
        LatLngBounds lb = builder.build();

        // if the bounds are just 1 spot, don't do anything
        if(lb.northeast.latitude == lb.southwest.latitude && lb.northeast.longitude == lb.southwest.longitude){
            Log.w(TAG, "Error! Bounds has only one coordinate. AIYAH!!!");
            return;
        }

        // newLatLngBounds with only a padding throws IllegalStateException if the map view has not
        // been laid out yet. That case is reported to analytics rather than crashing the activity.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding);
        try {
            mMap.animateCamera(cu);
        } catch (IllegalStateException e) {
            Analytics.sendErrorEvent("Map Animation Error", e.getMessage() +
                    "\n\n\nOccurred in resetMapBounds() of MoodDetailActivity.");
        }

    }

}
