/*
 * Adds route drawing and marker icons to the map fragment. setMap must supply the GoogleMap before
 * routes can be drawn. getDirections downloads a walking route on a background task, decodes its
 * encoded overview polyline and draws it. Only one route is kept in currentRoute, and each
 * successful answer replaces the route shown before.
 */
package com.quabevik.app.maps;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quabevik.app.R;
import com.quabevik.app.activities.MoodDetailActivity;
import com.quabevik.app.asynctasks.DownloadURLTask;
import com.quabevik.app.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The venue map: marker icons and the walking route to the selected venue.
 */
public class MapFragment extends SupportMapFragment {
    private static final String TAG = "My_MapFragment";
    /**
     * The same bounds object as MoodDetailActivity.VANCOUVER, exposed here for map code.
     */
    public static final LatLngBounds VANCOUVER = MoodDetailActivity.VANCOUVER;
    /**
     * An ARGB value; the leading FF makes the line fully opaque.
     */
    private static final int ROUTE_COLOUR = 0xFF4C64FF;
    private static final float ROUTE_WIDTH = 12f;

    /**
     * Null until setMap is called; routes fetched before then are decoded but not drawn.
     */
    private GoogleMap map;
    /**
     * The one route on the map, or null; kept so it can be removed before the next one is added.
     */
    private Polyline currentRoute;

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public BitmapDescriptor getMarkerIcon(boolean selected) {
        // Azure for the selected venue and red for all others.
        return BitmapDescriptorFactory.defaultMarker(selected ? BitmapDescriptorFactory.HUE_AZURE : BitmapDescriptorFactory.HUE_RED);
    }

    /**
     * Asks the Directions API for a walking route and draws it in place of the route before.
     */
    public void getDirections(LatLng from, LatLng to) {
        // Coordinates go in as plain decimal degrees, and the web key comes from string resources.
        String url = Util.getMapsApiUrl() + "directions/json?origin=" + from.latitude + "," + from.longitude
                + "&destination=" + to.latitude + "," + to.longitude + "&mode=walking&key="
                + getString(R.string.google_places_web_api_key);
        new DownloadURLTask() {
            @Override
            protected void onPostExecute(String response) {
                try {
                    // Only the first route is used; a response with no routes, or a failed
                    // download whose text is not JSON, throws JSONException.
                    String points = new JSONObject(response).getJSONArray("routes").getJSONObject(0)
                            .getJSONObject("overview_polyline").getString("points");
                    // The old route is removed only once a new one has parsed, so a failed request
                    // leaves the previous route on the map.
                    removeCurrentRoute();
                    if (map != null) {
                        currentRoute = map.addPolyline(new PolylineOptions().addAll(decodePolyline(points))
                                .color(ROUTE_COLOUR).width(ROUTE_WIDTH));
                    }
                } catch (JSONException e) {
                    // The whole response is logged, so a failure message or error body can be
                    // seen.
                    Log.w(TAG, "No walking route: " + response);
                }
            }
        }.execute(url);
    }

    public void removeCurrentRoute() {
        if (currentRoute != null) {
            currentRoute.remove();
            currentRoute = null;
        }
    }

    /**
     * Decodes Google's encoded polyline format: each coordinate is a difference from the one
     * before, in 1e-5 degrees, as 5-bit chunks offset by 63.
     */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each pass reads one point as two values, latitude then longitude; a string that ends
        // inside a value throws StringIndexOutOfBoundsException.
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int d = 0; d < 2; d++) {
                int result = 0;
                int shift = 0;
                int chunk;
                do {
                    // Subtracting 63 gives a chunk from 0 to 63: the low 5 bits are data, and 0x20
                    // set means another chunk follows.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // The low bit carries the sign: "A" gives chunk 2 and delta 1, "@" gives chunk 1
                // and delta ~0 = -1, "?" gives 0.
                deltas[d] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Running totals are kept as ints in 1e-5 degrees and divided only when each point is
            // built, so rounding never builds up; "A?" yields the single point (0.00001, 0).
            lat += deltas[0];
            lng += deltas[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
