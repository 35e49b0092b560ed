/*
 * Tests the models built from backend JSON: distance and its display, deal checks and ordering,
 * keywords, prices, and day and time checks. It also tests Parcel round trips and building an Area
 * from a model or from a database snapshot. Venues are made by parsing hand-built JSON with Gson
 * into a VenueModel and passing that to the Venue constructor. The deal and venue helpers fix
 * every field the tests don't vary.
 */
package com.quabevik.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.quabevik.app.custombackend.models.AreaModel;
import com.quabevik.app.custombackend.models.VenueModel;
import com.quabevik.app.time.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * days is seven '1'/'0' characters starting at Sunday, so "0111110" becomes
     * [false,true,true,true,true,true,false], Monday to Friday. price is written unquoted, so
     * "null" gives a JSON null; a null type becomes JSON null as well.
     */
    private static String deal(String id, String type, String text, String price, String days, String from, String to, boolean allDay) {
        StringBuilder daysJson = new StringBuilder();
        for (char day : days.toCharArray()) {
            daysJson.append(daysJson.length() == 0 ? "" : ",").append(day == '1');
        }
        return "{\"id\":\"" + id + "\",\"type\":" + (type == null ? "null" : "\"" + type + "\"") + ",\"text\":\"" + text
                + "\",\"price\":" + price + ",\"days\":[" + daysJson + "],\"time\":[\"" + from + "\",\"" + to
                + "\"],\"allDay\":" + allDay + "}";
    }

    /**
     * Every venue gets the key "k-" + name, the same address and place id, and one area named
     * Mount Pleasant.
     */
    private static Venue venue(String name, double lat, double lng, String... deals) {
        return new Venue(new Gson().fromJson("{\"id\":\"k-" + name + "\",\"name\":\"" + name
                + "\",\"address\":\"12 Main St, Vancouver, BC\",\"latitude\":" + lat + ",\"longitude\":" + lng
                + ",\"placeId\":\"p1\",\"areas\":[{\"id\":\"mtp\",\"name\":\"Mount Pleasant\",\"cityId\":\"van\",\"venueIds\":[\"a\"]}],"
                + "\"deals\":[" + String.join(",", deals) + "]}", VenueModel.class));
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end, so it is reset to 0 before reading the
        // copy back.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void venueMeasuresAndSortsByDistance() {
        Venue near = venue("Near", 49.0, -123.0);
        Venue far = venue("Far", 50.0, -123.0);
        Venue unknown = venue("Unknown", 49.5, -123.0);
        // 111194 m is about one degree of latitude, the gap between 49° and 50° at the same
        // longitude.
        assertEquals(111194, Venue.getMetersBetweenCoors(near.getLatLng(), far.getLatLng()));
        // A venue whose distance was never set shows an empty string.
        assertEquals("", unknown.getDistanceString());

        near.setDistance(new LatLng(49.0, -123.0 + 0.0155));
        far.setDistance(new LatLng(49.0, -123.0));
        // At latitude 49°, 0.0155° of longitude is about 1131 m, which shows as "1.1km".
        assertEquals("1.1km", near.getDistanceString());
        assertEquals("111.1km", far.getDistanceString());
        near.setDistance(new LatLng(49.0, -123.0 + 0.0275));
        // 0.0275° is about 2006 m, shown as "2km" with no trailing ".0".
        assertEquals("2km", near.getDistanceString());

        List<Venue> venues = new ArrayList<>(Arrays.asList(far, near, unknown));
        Venue.sortByDistance(venues);
        // The venue without a distance sorts first, then the rest from nearest to farthest.
        assertEquals(Arrays.asList(unknown, near, far), venues);
    }

    @Test
    public void venueKeepsValidDealsAndKeywordsAndSurvivesAParcel() {
        Venue venue = venue("O'Hare's Pub",49.26, -123.10,
                deal("d1", "Beer", "Pints!", "5.5", "0111110", "15:00", "18:00", false),
                deal("d2", null, "No type", "3", "1111111", "15:00", "18:00", false),
                deal("d3", "Wine", "House wine", "null", "1000001", "00:00", "23:59", true));
        // d2 has no type and is dropped and logged; d3 has a null price but is kept.
        assertEquals(2, venue.getDeals().size());
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashStandIn").get(0).msg.startsWith("Bad Deal: Deal d2"));
        // The address keeps only the part before its first comma.
        assertEquals("12 Main St", venue.getAddress());
        // Keywords are the lowercased words of the name, the shortened address and the area name;
        // the apostrophe stays inside "o'hare's".
        assertEquals(new java.util.HashSet<>(Arrays.asList("o'hare's", "pub", "12", "main", "st", "mount", "pleasant")),
                venue.getKeywords());

        venue.setDistance(new LatLng(49.27, -123.10));
        Venue copy = roundTrip(venue, Venue.CREATOR);
        assertEquals(venue.toString(), copy.toString());
        assertEquals(venue.getDistanceInMeters(), copy.getDistanceInMeters());
        assertEquals(venue.getKeywords(), copy.getKeywords());
        assertEquals(2, copy.getDeals().size());
        for (int i = 0; i < 2; i++) {
            Deal deal = copy.getDeals().get(i);
            // After unparcelling, each deal points back to the copied venue itself.
            assertSame(copy, deal.getVenue());
            assertEquals(venue.getDeals().get(i).getTimeFrame(), deal.getTimeFrame());
            assertEquals(venue.getDeals().get(i).isAllDay(), deal.isAllDay());
            assertTrue(Arrays.equals(venue.getDeals().get(i).getDaysOn(), deal.getDaysOn()));
            assertEquals(venue.getDeals().get(i).getPriceString(), deal.getPriceString());
        }
        // A deal parcelled alone keeps only its venue's key.
        assertEquals(venue.getKey(), roundTrip(venue.getDeals().get(0), Deal.CREATOR).getVenueKey());
    }

    @Test
    public void dealPricesKeywordsDaysAndOrder() {
        Venue venue = venue("Tap Room", 49.26, -123.10,
                deal("late", "Liquor", "Well highballs", "4", "0000011", "21:00", "01:00", false),
                deal("mid", "Beer", "Stout", "12.9", "0111110", "15:00", "18:00", false),
                deal("cheap", "Beer", "Lager", "12.5", "0111110", "15:00", "18:00", false),
                deal("dear", "Beer", "Ale", "14", "0111110", "15:00", "18:00", false),
                deal("allday", "Wine", "Red wine", "null", "1000000", "00:00", "23:59", true));
        List<String> order = new ArrayList<>();
        for (Deal deal : venue.getDeals()) {
            order.add(deal.getKey());
        }
        // The resulting order is the all-day deal first, then the three 3–6 PM deals by rising
        // price, then the one starting at 9 PM.
        assertEquals(Arrays.asList("allday", "cheap", "mid", "dear", "late"), order);

        Deal allDay = venue.getDeals().get(0);
        Deal cheap = venue.getDeals().get(1);
        // A null price shows as "Varies"; other prices show as dollars with two decimals.
        assertEquals("Varies", allDay.getPriceString());
        assertEquals("$12.50", cheap.getPriceString());
        assertEquals("$4.00", venue.getDeals().get(4).getPriceString());
        // The all-day deal's keywords include "happy" and "hour", its day name "sunday", and the
        // unset price as text, because its price was null.
        assertEquals(new java.util.HashSet<>(Arrays.asList("sunday", "happy", "hour", String.valueOf(Deal.UNSET_PRICE),
                "wine", "red", "tap", "room")), allDay.getKeywords());

        // Day numbers follow Calendar, so 2 is Monday, a listed day, and 1 is Sunday, which is
        // not.
        assertTrue(cheap.isOnDayOf(2));
        assertFalse(cheap.isOnDayOf(1));
        assertTrue(cheap.isOn(2, new Time(16, 0)));
        assertFalse(cheap.isOn(2, new Time(19, 0)));
        // Day 7 is Saturday, a listed day for this deal, and 00:30 falls in its 9 PM–1 AM span,
        // which runs past midnight.
        assertTrue(venue.getDeals().get(4).isOn(7, new Time("00:30")));
    }

    @Test
    public void areaFromTheBackendASnapshotAndAParcel() {
        Area fromModel = new Area(new Gson().fromJson(
                "{\"id\":\"gastown\",\"name\":\"Gastown\",\"cityId\":\"van\",\"venueIds\":[\"v1\",\"v2\"]}", AreaModel.class));
        Area copy = roundTrip(fromModel, Area.CREATOR);
        assertEquals("gastown", copy.getKey());
        assertEquals("van", copy.getCityKey());
        assertEquals(Arrays.asList("v1", "v2"), copy.getVenueKeys());

        // The venues child holds one child per venue key, and the keys are read in child order.
        DataSnapshot venues = new DataSnapshot("venues", null, Arrays.asList(
                new DataSnapshot("0", "v7", null), new DataSnapshot("1", "v8", null)));
        // The unknown "colour" child is passed over without error.
        Area fromSnapshot = new Area(new DataSnapshot("yaletown", null, Arrays.asList(
                new DataSnapshot("name", "Yaletown", null), new DataSnapshot("city", "van", null), venues,
                new DataSnapshot("colour", "blue", null))));
        assertEquals("yaletown", fromSnapshot.getKey());
        assertEquals("Yaletown", fromSnapshot.getName());
        assertEquals(Arrays.asList("v7", "v8"), fromSnapshot.getVenueKeys());

        // A "key" child gives the area's key in place of the node's own key; with no name or
        // venues, the name is null and the key list is empty, not null.
        Area withKey = new Area(new DataSnapshot("node", null, Collections.singletonList(new DataSnapshot("key", "kits", null))));
        assertEquals("kits", withKey.getKey());
        assertNull(withKey.getName());
        assertTrue(withKey.getVenueKeys().isEmpty());
    }
}
