/*
 * Pins the app's rules with plain examples: minute counts for Time, where times past midnight
 * count on from the day before; the ordering, containment and text of TimeFrame and the way it
 * reads Google opening hours; RankSort's order and cutoff; MultiCache keeping memory and disk
 * entries apart; and the log lines that analytics and error events leave. The MultiCache test
 * resets the singleton by reflection so that each cache it builds opens afresh.
 */
package com.quabevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quabevik.app.multicache.MultiCache;
import com.quabevik.app.time.Time;
import com.quabevik.app.time.TimeFrame;
import com.quabevik.app.util.RankSort;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a frame from two "HH:MM" strings.
     */
    private static TimeFrame frame(String from, String to) {
        return new TimeFrame(new Time(from), new Time(to));
    }

    @Test
    public void timesPastMidnightBelongToTheDayBeforeAndPrintIn12Hours() {
        // Early-morning times are pushed past midnight: 01:30 is 90 + 1440 = 1530 and 00:00 is
        // 1440, while 05:00 stays 300, so the switch lies between the two.
        assertEquals(1530, new Time("01:30").asInt());
        assertEquals(1440, new Time("00:00").asInt());
        assertEquals(300, new Time("05:00:00").asInt());
        // 1530 against 23:00's 1380, so 01:30 counts as later in the same night.
        assertTrue(new Time("01:30").isLaterThan(new Time("23:00")));
        // The clock's own time after midnight counts the same way.
        TimeZone zone = TimeZone.getDefault();
        // Minutes past midnight UTC, from 0 to 1439.
        long minutesNow = System.currentTimeMillis() / 60000 % 1440;
        // An offset of (90 - minutesNow) minutes makes local time exactly 01:30; at 14:00 UTC,
        // minutesNow is 840 and the offset is -750 minutes.
        TimeZone.setDefault(new SimpleTimeZone((int) (90 - minutesNow) * 60000, "Half past one"));
        try {
            assertTrue(new Time().isLaterThan(new Time("23:00")));
        } finally {
            // Restored in finally so a failed assertion cannot leave the odd zone set for later
            // tests.
            TimeZone.setDefault(zone);
        }

        assertEquals("1:30AM", new Time("01:30").get12HrTimeString());
        // OPEN prints as midnight, CLOSE as 11:59PM, and UNKNOWN as the word Unknown.
        assertEquals("12:00AM", Time.OPEN.get12HrTimeString());
        assertEquals("12:05PM", new Time(12, 5).get12HrTimeString());
        assertEquals("11:59PM", Time.CLOSE.get12HrTimeString());
        assertEquals("Unknown", Time.UNKNOWN.get12HrTimeString());
        assertEquals("3:45PM", Time.twentyFourToTwelveHourTime("1545"));
        // The four-digit form without a colon is also read; a leading zero hour becomes 12 AM.
        assertEquals("12:07AM", Time.twentyFourToTwelveHourTime("0007"));
    }

    @Test
    public void timeFramesCompareContainAndComeFromGoogleHours() throws Exception {
        TimeFrame happyHour = frame("15:00", "18:00");
        TimeFrame lateNight = frame("21:00", "02:00");
        List<TimeFrame> frames = Arrays.asList(lateNight, frame("16:00", "18:00"), TimeFrame.ALL_DAY, happyHour);
        Collections.sort(frames);
        // ALL_DAY sorts first, then frames by start time, so the late-night frame starting at
        // 21:00 comes last.
        assertEquals(Arrays.asList(TimeFrame.ALL_DAY, happyHour, frame("16:00", "18:00"), lateNight), frames);
        assertEquals(0, happyHour.compareTo(frame("15:00", "18:00")));

        assertTrue(happyHour.isWithin(new Time("15:00")));
        // Both ends are inclusive: 18:00 is inside and 18:01 is not.
        assertTrue(happyHour.isWithin(new Time("18:00")));
        assertFalse(happyHour.isWithin(new Time("18:01")));
        // 01:00 counts after 21:00, so the frame running past midnight contains it.
        assertTrue(lateNight.isWithin(new Time("01:00")));
        assertTrue(happyHour.endsEarlierOrSameAs(lateNight));
        assertFalse(happyHour.endsLaterOrSameAs(frame("15:00", "18:00")));
        assertTrue(frame("16:00", "18:00").endsLaterOrSameAs(happyHour));

        assertEquals("All Day", TimeFrame.ALL_DAY.getTimeFrameString());
        assertEquals("9:00PM - 2:00AM", lateNight.getTimeFrameString());
        TimeFrame google = TimeFrame.buildTimeFrameFromGooglePlaces(new JSONObject(
                "{\"open\":{\"day\":5,\"time\":\"1600\"},\"close\":{\"day\":6,\"time\":\"0130\"}}"));
        // Only the open and close times are read; the close falling on the next day (6 after 5)
        // does not change the frame.
        assertEquals(frame("16:00", "01:30"), google);
        TimeFrame openOnly = TimeFrame.buildTimeFrameFromGooglePlaces(new JSONObject("{\"open\":{\"day\":0,\"time\":\"0000\"}}"));
        // With no close the end is the shared Time.UNKNOWN instance itself, printed as Unknown.
        assertSame(Time.UNKNOWN, openOnly.getToTime());
        assertEquals("12:00AM - Unknown", openOnly.getTimeFrameString());
        assertEquals("Hours unknown", TimeFrame.UNKNOWN.getTimeFrameString());
    }

    @Test
    public void rankSortOrdersByRankAndCutsOffBelowTheCutoff() {
        // A one-element array so the anonymous class can hand back the rankings it was given.
        final double[][] seen = new double[1][];
        RankSort<String> sorted = new RankSort<>(Arrays.asList("b", "dddd", "aa", "ccc"), new RankSort.Ranker<String>() {
            @Override
            public double rank(String element) {
                return element.length();
            }
        });
        // Ranked by length and listed from the highest rank down.
        assertEquals(Arrays.asList("dddd", "ccc", "aa", "b"), sorted.results());
        List<String> kept = sorted.cutoff(new RankSort.CutterOffer() {
            @Override
            public double getCutoff(double[] rankings) {
                seen[0] = rankings.clone();
                // A cutoff of 3 keeps ranks 4 and 3 and drops 2 and 1, so a rank equal to the
                // cutoff stays.
                return 3;
            }
        }).results();
        assertEquals(Arrays.asList("dddd", "ccc"), kept);
        // The rankings reach getCutoff highest first, matching the sorted results.
        assertEquals(4.0, seen[0][0], 0);

        RankSort.CutterOffer never = new RankSort.CutterOffer() {
            @Override
            public double getCutoff(double[] rankings) {
                throw new AssertionError("no rankings to cut");
            }
        };
        // An empty list with a null ranker is accepted, and getCutoff is never called when there
        // is nothing to cut.
        assertTrue(new RankSort<String>(Collections.<String>emptyList(), null).cutoff(never).results().isEmpty());
    }

    @Test
    public void multiCacheKeepsEachKeyAndSizeApartInMemoryAndOnDisk() throws Exception {
        // A cache made by an earlier test keeps that test's cache folder.
        Field instance = MultiCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the singleton makes getInstance build a new cache with empty memory.
        instance.set(null, null);
        MultiCache cache = MultiCache.getInstance(RuntimeEnvironment.getApplication());
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        cache.putBitmap("AB-place 1", first, true);
        cache.putBitmap("XY-place 1", second, true);
        assertSame(first, cache.getBitmap("AB-place 1", true));
        assertSame(second, cache.getBitmap("XY-place 1", true));
        // The same key with the flag false is a separate entry, so nothing is found under it.
        assertFalse(cache.containsKey("AB-place 1", false));
        assertNull(cache.getBitmap("AB-place 1", false));
        // A null key returns false rather than throwing.
        assertFalse(cache.containsKey(null, true));

        instance.set(null, null);
        // Memory is empty in this new instance, so the hit below must come from the PNG on disk,
        // decoded back at its width of 6.
        MultiCache fromDisk = MultiCache.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(fromDisk.containsKey("XY-place 1", true));
        assertEquals(6, fromDisk.getBitmap("XY-place 1", true).getWidth());
        // Cleared again so later tests do not reuse this cache.
        instance.set(null, null);
    }

    @Test
    public void analyticsEventsCarryTheirTypeAndErrorsGoToCrashReports() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        Analytics.sendClickEvent(analytics, Analytics.MOOD_CLICK, "Patios");
        Analytics.sendSearchEvent(analytics, "ale");
        Analytics.sendErrorEvent("Server Error", "500");
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalyticsStandIn");
        // Both orders of the two parameters are accepted, because the logged order of the event's
        // bundle is not fixed.
        assertTrue(events.get(0).msg.matches("select_content (content_type=Mood Click item_id=Patios|item_id=Patios content_type=Mood Click)"));
        assertEquals("search search_term=ale", events.get(1).msg);
        // Error events go to the crash-report tag as "type: message".
        assertEquals("Server Error: 500", ShadowLog.getLogsForTag("FirebaseCrashStandIn").get(0).msg);
    }
}
