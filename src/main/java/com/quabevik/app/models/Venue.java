/*
 * Venue model, built either from a backend VenueModel or from a Parcel, holding the address,
 * location, deals and areas. Its words feed search, and a distance set from the user's position
 * drives the distance label and an in-place quicksort. When bound to a list row, it writes the
 * name, address and distance, then rebuilds the detail rows with today's deals grouped under
 * time-frame headers. Its photo comes from MultiCache when present; otherwise a PhotoTask starts
 * once the ImageView has a size. placeID is shared across these steps as the cache key and
 * download argument, and downloadStarted limits each venue to one running download.
 */
package com.quabevik.app.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quabevik.app.Analytics;
import com.quabevik.app.Callback;
import com.quabevik.app.R;
import com.quabevik.app.asynctasks.DownloadURLTask;
import com.quabevik.app.asynctasks.PhotoTask;
import com.quabevik.app.custombackend.User;
import com.quabevik.app.custombackend.models.AreaModel;
import com.quabevik.app.custombackend.models.DealModel;
import com.quabevik.app.custombackend.models.VenueModel;
import com.quabevik.app.generalui.CustomSearchableAdapter;
import com.quabevik.app.generalui.Holder;
import com.quabevik.app.multicache.MultiCache;
import com.quabevik.app.time.TimeFrame;
import com.quabevik.app.util.DB;
import com.quabevik.app.util.Emoji;
import com.quabevik.app.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Venue implements Parcelable, Searchable {
    private static final String TAG = "My_Venue";
    private static final double RADIUS_OF_EARTH_M = 6371000;
    private String address;
    private String description;
    private String name;
    private String placeID;
    private LatLng location;
    private int sponsorTier;
    private String stripeID;
    private String key;

    /**
     * Stays at the UNSET_DISTANCE sentinel until setDistance runs; getDistanceString and
     * sortByDistance both read it, and unset venues sort first because -1 is below any real
     * distance.
     */
    private int distanceInMeters = UNSET_DISTANCE;
    /**
     * Only carried through the parcel round trip here.
     */
    private int detailsVisibility = View.GONE;

    public static final int UNSET_DISTANCE = -1;

    private List<Deal> deals;
    private List<Area> areas;

    private boolean placeIdChecked = false;
    /**
     * Set while a photo task is running or after one succeeds; cleared on failure or rejection so
     * a later bind can retry.
     */
    private boolean downloadStarted = false;

    /**
     * Copies the model's fields, cuts the address at the first ", Vancouver" (for example "12 Main
     * St, Vancouver, BC" becomes "12 Main St"), wraps each area, and keeps only deals whose model
     * reports itself valid.
     */
    public Venue(VenueModel model){
        deals = new ArrayList<>();
        areas = new ArrayList<>();
        key = model.getId();
        String addy = model.getAddress();
        int cityIndex = addy.indexOf(", Vancouver");
        if (cityIndex == -1) {
            this.address = addy;
        } else {
            this.address = addy.substring(0, cityIndex);
        }
        List<AreaModel> areaList = model.getAreas();
        for (AreaModel area : areaList) {
            areas.add(new Area(area));
        }
        description = model.getDescription();
        double lat = model.getLatitude();
        double lng = model.getLongitude();
        this.location = new LatLng(lat,lng);
        this.name = model.getName();
        this.sponsorTier = model.getSponsorTier();
        this.stripeID = model.getStripeId();
        this.placeID = model.getPlaceId();

        for (DealModel dModel : model.getDeals()) {
            if(dModel.isValid()) {
                // Each Deal gets this venue as a back-reference; the Parcel constructor restores
                // the same link.
                deals.add(new Deal(dModel,this));
            } else {
                // Invalid deals are reported and dropped, so deals may hold fewer entries than the
                // model.
                dModel.sendBadDealError();
                Log.d(TAG,"Venue " + model.getName() + " has a bad deal of " +
                        dModel.getText());
            }
        }

        // The sort is needed because setDealListView starts a new header only when a deal's time
        // frame differs from the previous one.
        Deal.sortByTimeFrame(deals);
    }

    @Override
    public Set<String> getKeywords() {
        Set<String> keywords = new HashSet<>();
        keywords.addAll(DB.breakIntoWordsAndRemovePunctuation(name));
        keywords.addAll(DB.breakIntoWordsAndRemovePunctuation(address));
        for (Area area : areas) {
            keywords.addAll(DB.breakIntoWordsAndRemovePunctuation(area.getName()));
        }
        return keywords;
    }

    /**
     * Sorts the whole list in place by ascending distanceInMeters; an empty list gives high = -1,
     * so nothing happens. Equal distances may change order.
     */
    public static void sortByDistance(List<Venue> venueList) {
        sortByDistance(venueList,0,venueList.size()-1);
    }

    /**
     * Recursive quicksort over the inclusive range low..high, leaving the pivot fixed at its final
     * index.
     */
    private static void sortByDistance(final List<Venue> venueList, final int low, final int high) {
        if(low<high) {
            int pivot = Venue.partitionByDistance(venueList,low,high);
            Venue.sortByDistance(venueList,low,pivot-1);
            Venue.sortByDistance(venueList,pivot+1,high);
        }
    }

    /**
     * Hole-filling partition with the first element as pivot: scan down from h for a smaller value
     * and move it into the hole at l, then scan up from l for a larger one and move it into the
     * hole at h. Trace [5,8,2]: 2 moves to index 0, 8 moves to index 2, the pointers meet at 1,
     * and the pivot lands there, giving [2,5,8] and returning 1.
     */
    private static int partitionByDistance(final List<Venue> venueList, final int low, final int high) {
        int l = low;
        int h = high;

        Venue pivot = venueList.get(l);

        while(l < h) {
            while(venueList.get(h).distanceInMeters >= pivot.distanceInMeters && l < h) {
                h--;
            }
            venueList.set(l,venueList.get(h));
            while(venueList.get(l).distanceInMeters <= pivot.distanceInMeters && l < h) {
                l++;
            }
            venueList.set(h,venueList.get(l));
        }
        venueList.set(l,pivot);

        return l;
    }

    private void setDealListView(CustomSearchableAdapter.VenueViewHolder vvh, Activity activity) {
        // detailsFinalized records which venue the recycled holder already shows, so binding the
        // same venue again skips the rebuild.
        if(vvh.detailsFinalized != this && deals != null) {
            LinearLayout details = vvh.details;
            // Only rows with the text-and-price id are removed, leaving any other children of
            // details in place; i is stepped back because removing a view shifts the later
            // children down.
            for(int i = 0; i < details.getChildCount(); i++) {
                View v = details.getChildAt(i);
                if(v.getId() == R.id.textPricePair) {
                    details.removeView(v);
                    i--;
                }
            }

            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, and deals are filtered against that
            // value.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            List<Deal> dealsToday = new ArrayList<>();
            for(Deal deal : deals) {
                if(deal.isOnDayOf(today)) {
                    dealsToday.add(deal);
                }
            }

            // With no deals today, one row shows the venue name joined in front of the no-deal
            // message, next to a crying emoji.
            if (dealsToday.size()==0) {
                RelativeLayout dealText = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.text_and_price_pair,null);
                TextView title = (TextView) dealText.findViewById(R.id.detail_titles);
                title.setText(R.string.venue_hasnodeal_message);
                // The name is placed straight before the resource text, so any spacing must come
                // from the string resource.
                title.setText(name + title.getText());
                ((TextView) dealText.findViewById(R.id.detail_infos)).setText(Emoji.CRY);
                details.addView(dealText);
            }

            TimeFrame current = null;
            for (int i=0; i<dealsToday.size(); i++) {
                // Because deals are sorted by time frame, frames A, A, B produce header A, two
                // deal rows, header B, one deal row.
                if (current==null||!current.equals(dealsToday.get(i).getTimeFrame())) {
                    current = dealsToday.get(i).getTimeFrame();
                    RelativeLayout holder = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.text_and_price_pair, null);
                    TextView tf = (TextView) holder.findViewById(R.id.detail_titles);
                    tf.setText(dealsToday.get(i).getTimeFrame().getTimeFrameString());
                    tf.setTypeface(Typeface.DEFAULT_BOLD);
                    details.addView(holder);
                }
                RelativeLayout dealText = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.text_and_price_pair,null);
                ((TextView) dealText.findViewById(R.id.detail_titles)).setText(dealsToday.get(i).getText());
                ((TextView) dealText.findViewById(R.id.detail_infos)).setText(dealsToday.get(i).getPriceString());
                details.addView(dealText);
            }
            // Set only after the rows are built, so a holder is never marked for a venue whose
            // rows are incomplete.
            vvh.detailsFinalized = this;
        }
    }

    @Override
    public void setViews(Holder holder, User user, int sort_method, Activity activity) {
        CustomSearchableAdapter.VenueViewHolder vvh = (CustomSearchableAdapter.VenueViewHolder) holder;
        vvh.venueName.setText(name);
        vvh.address.setText(address);
        vvh.distance.setText(getDistanceString());

        setDealListView(vvh,activity);
    }

    /**
     * An exact cache hit is used directly. On a miss for full size, a cached thumbnail is shown as
     * a placeholder, or else the default icon, and a download starts only when placeID and client
     * are both non-null.
     */
    public void setImageView(ImageView icon, GoogleApiClient client, MultiCache multiCache, Context context, boolean thumbnail){
        if (multiCache.containsKey(placeID,thumbnail)) {
            icon.setImageBitmap(multiCache.getBitmap(placeID,thumbnail));
        } else {
            if (!thumbnail && multiCache.containsKey(placeID,true)) {
                icon.setImageBitmap(multiCache.getBitmap(placeID,true));
            } else {
                icon.setImageResource(R.drawable.icon_alcohol_black);
            }
            if(placeID != null && client != null) {
                downloadPhotoAndPlaceInImageView(icon,client,multiCache,thumbnail);
            }
        }
    }

    /**
     * Builds a Places text-search query from the name and address joined by '+', biased to a 1000
     * m radius around the venue. Only spaces become '+', so "The Pub" at "12 Main St" gives
     * query=The+Pub+12+Main+St.
     */
    private String buildPlaceQueryURL(Context context) {
        String url = "https://maps.googleapis.com/maps/api/place/textsearch/json?";
        url += "query=";
        for(int i = 0; i < name.length(); i++){
            if(name.charAt(i) == ' '){
                url += "+";
            } else {
                url += name.charAt(i);
            }
        }
        url += "+";
        for(int i = 0; i < address.length(); i++){
            if(address.charAt(i) == ' '){
                url += "+";
            } else {
                url += address.charAt(i);
            }
        }
        url += "&location=" + location.latitude + "," + location.longitude;
        url += "&radius=1000";
        url += "&key=" + context.getString(R.string.google_places_key);
        return url;
    }

    /**
     * Walks the results in order and keeps the first one accepted. A result counts if its name
     * equals ours, or its address contains our shortened address, and in both cases the address
     * must contain "Canada" and one of the listed city names. Name containment is only logged. Any
     * exception, such as a missing field, leaves placeID unchanged.
     */
    private void parseJSONForPlaceID(String jsonBuffer){
        try {

            String placeIDFromJSON = null;
            String nameFromJSON = null;
            String addressFromJSON = null;

            JSONObject jObject = new JSONObject(jsonBuffer);
            JSONArray jArray = jObject.getJSONArray("results");

            for(int i = 0; i < jArray.length(); i++) {
                JSONObject place = (JSONObject) jArray.get(i);

                placeIDFromJSON = place.getString("place_id");
                nameFromJSON = place.getString("name");
                addressFromJSON = place.getString("formatted_address");

                int atStreet = address.indexOf("Street");         // shortens "Street" to "St" and drops the rest
                String thisVenueAddress;
                if (atStreet >= 0) {
                    // Keeps up to the "St" of "Street": "1234 Granville Street West" becomes "1234
                    // Granville St".
                    thisVenueAddress = address.substring(0, atStreet + 2);
                } else {
                    thisVenueAddress = address;
                }

                if(nameFromJSON.equals(name)){
                    Log.d("TESTER", "Found Match!!! Our database name = " + name + " -> Google database name = " + nameFromJSON);
                    Log.d("TESTER", "Our database address = " + thisVenueAddress + " -> Google database address = " + addressFromJSON);
                    Log.d("TESTER", placeIDFromJSON);
                    if(addressFromJSON.contains("Canada")){
                        if(addressFromJSON.contains("Vancouver") || addressFromJSON.contains("Richmond") || addressFromJSON.contains("Burnaby") || addressFromJSON.contains("New West") || addressFromJSON.contains("Surrey")) {
                            placeID = placeIDFromJSON;
                            Log.d("WE_WROTE_IT", "placeID written to -> " + key);
                            return;
                        }
                    }
                } else if(nameFromJSON.contains(name) || name.contains(nameFromJSON)){
                    Log.d("TESTER", "Found Containment. Our database name = " + name + " -> Google database name = " + nameFromJSON);
                    Log.d("TESTER", "Our database address = " + thisVenueAddress + " -> Google database address = " + addressFromJSON);
                    Log.d("TESTER", placeIDFromJSON);
                }

                if(addressFromJSON.contains(thisVenueAddress)){
                    if(addressFromJSON.contains("Canada")){
                        if(addressFromJSON.contains("Vancouver") || addressFromJSON.contains("Richmond") || addressFromJSON.contains("Burnaby") || addressFromJSON.contains("New West") || addressFromJSON.contains("Surrey")) {
                            Log.d("TESTER", "Found address match. Our database name = " + name + " -> Google database name = " + nameFromJSON);
                            Log.d("TESTER", "Our database address(edited) = " + thisVenueAddress + " -> Google database address = " + addressFromJSON);
                            Log.d("TESTER", placeIDFromJSON);
                            placeID = placeIDFromJSON;
                            return;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadPhotoAndPlaceInImageView(final ImageView icon, final GoogleApiClient client, final MultiCache multiCache, final boolean thumbnail) {
        // Without a connected client, the error is sent to Analytics and the icon keeps whatever
        // setImageView placed.
        if(!client.isConnected()) {
            Analytics.sendErrorEvent("Photo Load Failure","Client was not connected when attempting to get photo :(");
            return;
        }
        // The larger of the laid-out and measured sizes is used, since either can be zero before
        // the first layout pass.
        int height = Math.max(icon.getHeight(), icon.getMeasuredHeight());
        int width = Math.max(icon.getWidth(), icon.getMeasuredWidth());
        if(height > 0 && width > 0) {
            startDownloadPhotoTask(icon,width,height,client,multiCache,thumbnail);
        } else {
            // wait for layout so the view has a size
            icon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    startDownloadPhotoTask(
                            icon,
                            icon.getWidth(),
                            icon.getHeight(),
                            client,
                            multiCache,
                            thumbnail
                    );
                    // removeOnGlobalLayoutListener exists from API 16. Below that the listener
                    // stays and fires on every layout, and only the downloadStarted check stops
                    // repeat tasks.
                    if (Build.VERSION.SDK_INT >= 16) {
                        icon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

    }

    /**
     * Fails at once without a placeID. Otherwise it downloads the place-details JSON and passes
     * the parsed object to success, or the raw response to failure when it does not parse.
     */
    public void getPlaceDetails(Context context, final Callback callback) {
        if(placeID == null) {
            callback.failure("This venue doesn't have a place ID.");
            return;
        }
        String url = Util.getMapsApiUrl() + "place/details/json?placeid=" + placeID +
                "&key=" + context.getString(R.string.google_places_web_api_key) + "\n";

        DownloadURLTask dut = new DownloadURLTask() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    Log.d(TAG,"Response:\n" + s);
                    JSONObject res = new JSONObject(s);
                    callback.success(res);
                } catch (JSONException e) {
                    callback.failure(s);
                }
            }
        };

        dut.execute(url);
    }

    /**
     * Synchronized together with the downloadStarted check, so concurrent layout callbacks start
     * at most one task per venue. THREAD_POOL_EXECUTOR lets tasks for several rows run in
     * parallel.
     */
    private synchronized void startDownloadPhotoTask(final ImageView icon, final int width, final int height, GoogleApiClient client, final MultiCache multiCache, final boolean thumbnail) {
        if(!downloadStarted) {
            downloadStarted = true;
            PhotoTask photoTask = new PhotoTask(width, height, client) {
                @Override
                protected void onPostExecute(AttributedPhoto attributedPhoto) {
                    if (attributedPhoto != null && attributedPhoto.bitmap != null) {
                        if(multiCache != null){
                            // Cached under placeID and the thumbnail flag, matching the lookups in
                            // setImageView.
                            multiCache.putBitmap(placeID,attributedPhoto.bitmap,thumbnail);
                        }
                        // A recycled view tagged with another venue keeps its image; only an
                        // untagged view or one tagged with this exact instance is updated.
                        if (icon.getTag() == null || icon.getTag() == Venue.this){
                            icon.setImageBitmap(attributedPhoto.bitmap);
                            icon.invalidate();
                        }
                    } else {
                        // Clearing the flag on a null photo or bitmap lets the next setImageView
                        // call try again.
                        downloadStarted = false;
                    }
                }
            };
            try {
                photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, placeID);
            } catch (RejectedExecutionException e) {
                // Not started, so a later call may try again.
                downloadStarted = false;
            }
        }
    }

    public void setMarker(Marker marker) {
        if(marker != null) {
            marker.setTitle(name);
            // Hiding and re-showing an open info window makes it redraw with the new title.
            if(marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Whole kilometres and one truncated tenth by integer division: 2345 gives "2.3km", 2049 gives
     * "2km" because the tenth is 0, and 850 gives "0.8km".
     */
    private static String getDistanceString(int distanceInMeters) {
        String distance = "" + distanceInMeters / 1000;
        if (distanceInMeters / 100 % 10 != 0) {
            distance += "." + distanceInMeters / 100 % 10;
        }
        distance += "km";
        return distance;
    }

    public String getDistanceString() {
        return distanceInMeters != UNSET_DISTANCE ? getDistanceString(distanceInMeters) : "";
    }

    /**
     * Must run before sortByDistance or getDistanceString for the result to mean anything.
     */
    public void setDistance(LatLng myLocation) {
        distanceInMeters = getMetersBetweenCoors(location, myLocation);
    }

    /**
     * Haversine great-circle distance on a sphere of RADIUS_OF_EARTH_M, truncated to whole metres.
     * Two points 0.01° of latitude apart give c ≈ 0.0001745 rad, which is about 1111 m.
     */
    public static int getMetersBetweenCoors(LatLng first, LatLng second) {
        double lat1 = Math.toRadians(first.latitude);
        double lat2 = Math.toRadians(second.latitude);
        double latD = lat2 - lat1;
        double longD = Math.toRadians(second.longitude) - Math.toRadians(first.longitude);

        double a = Math.sin(latD/2) * Math.sin(latD/2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(longD/2) * Math.sin(longD/2);
        double c = 2 * Math.atan2(Math.sqrt(a),Math.sqrt(1 - a));
        return (int) (RADIUS_OF_EARTH_M * c);
    }

    public LatLng getLatLng() {
        return location;
    }

    public String getName() {
        return name;
    }

    public double getLat(){
        return location.latitude;
    }

    public double getLng(){
        return location.longitude;
    }

    public String getPlaceID() { return placeID; }

    public String getDescription() { return description; }

    public String getKey() { return key; }

    public String getAddress() { return address; }

    public int getDistanceInMeters() { return distanceInMeters; }

    /**
     * Returns the list itself, which is null after unparcelling if null was written.
     */
    public List<Deal> getDeals() { return this.deals; }

    @Override
    public String toString() {
        return "Venue{" +
                "address='" + address + '\'' +
                ", description='" + description + '\'' +
                ", lat=" + location.latitude +
                ", lng=" + location.longitude +
                ", name='" + name + '\'' +
                ", sponsorTier=" + sponsorTier +
                ", stripeID='" + stripeID + '\'' +
                '}';
    }

    /**
     * Delegates to the Parcel constructor, which must read fields in the exact order writeToParcel
     * writes them.
     */
    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fixed by the Parcel constructor. Transient state such as
        // downloadStarted and the holder binding is not written, so an unparcelled venue starts
        // with no download running.
        dest.writeString(address);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(placeID);
        dest.writeDouble(location.latitude);
        dest.writeDouble(location.longitude);
        dest.writeInt(distanceInMeters);
        dest.writeInt(sponsorTier);
        dest.writeString(stripeID);
        dest.writeString(key);

        // A presence byte comes before each list so a null list survives the round trip as null
        // rather than empty.
        if (deals == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(deals);
        }

        if (areas == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(areas);
        }

        dest.writeInt(detailsVisibility);
    }

    /**
     * Mirrors writeToParcel field by field; reading out of order would shift every later value.
     */
    protected Venue(Parcel in) {
        address = in.readString();
        description = in.readString();
        name = in.readString();
        placeID = in.readString();
        double lat = in.readDouble();
        double lng = in.readDouble();
        this.location = new LatLng(lat,lng);
        distanceInMeters = in.readInt();
        sponsorTier = in.readInt();
        stripeID = in.readString();
        key = in.readString();

        // A 0 byte leaves deals null rather than empty, which setDealListView checks before
        // building rows.
        if (in.readByte() == 0x01) {
            deals = new ArrayList<>();
            in.readList(deals, Deal.class.getClassLoader());
            // reattach this venue to each unparcelled deal
            for (Deal deal : deals) {
                deal.setVenue(this);
            }
        } else {
            deals = null;
        }

        if (in.readByte() == 0x01) {
            areas = new ArrayList<>();
            in.readList(areas, Area.class.getClassLoader());
        } else {
            areas = null;
        }

        detailsVisibility = in.readInt();
    }
}
