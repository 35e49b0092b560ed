/*
 * Represents one deal at a venue: its text, type, price, the weekdays it runs and its time frame.
 * It is built from a backend model together with its venue, or rebuilt from a Parcel. A model with
 * an empty start or end time produces no time frame, and the deal then reports isValid as false.
 * It also feeds search through getKeywords and fills a list row through setViews, showing an edit
 * button only to users who may edit the venue. It sorts lists by time frame and then price, and
 * formats prices, showing UNSET_PRICE as "Varies".
 */
package com.quabevik.app.models;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quabevik.app.Analytics;
import com.quabevik.app.R;
import com.quabevik.app.activities.DealEditorActivity;
import com.quabevik.app.custombackend.User;
import com.quabevik.app.custombackend.models.DealModel;
import com.quabevik.app.generalui.CustomSearchableAdapter;
import com.quabevik.app.generalui.Holder;
import com.quabevik.app.time.Time;
import com.quabevik.app.time.TimeFrame;
import com.quabevik.app.util.DB;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Deal implements Parcelable, Searchable {
    private static final String TAG = "My_Deal";
    /**
     * Sentinel that getPriceString compares with ==; it is set whenever the model has no price.
     */
    public static final double UNSET_PRICE = 1073741823.5;  //marker price for deals without a set price
    private OnVenueMadeListener onVenueMadeListener;
    private String key;
    private String text;
    private TimeFrame timeFrame;
    private String type;
    private Venue venue;
    private String venueKey;
    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one as isOn and isOnDayOf use it.
     */
    private boolean[] daysOn = new boolean[7];
    private double price;
    private boolean allDay;

    /**
     * Reads in the order writeToParcel writes. The venue object is not parcelled, so a deal
     * rebuilt here has only venueKey and getLocation returns null. The time frame is rebuilt from
     * the two int times.
     */
    protected Deal(Parcel in) {
        key = in.readString();
        text = in.readString();
        type = in.readString();
        venueKey = in.readString();
        int startTime = in.readInt();
        int endTime = in.readInt();
        price = in.readDouble();
        allDay = in.readByte() != 0;
        in.readBooleanArray(daysOn);
        timeFrame = new TimeFrame(new Time(startTime), new Time(endTime));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(text);
        dest.writeString(type);
        dest.writeString(venueKey);
        dest.writeInt(timeFrame.getFromTime().asInt());
        dest.writeInt(timeFrame.getToTime().asInt());
        dest.writeDouble(price);
        dest.writeByte((byte) (allDay ? 1 : 0));
        dest.writeBooleanArray(daysOn);
    }

    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };

    public static final int DEFAULT = 0;
    public static final int VENUE_PAGE = 1;

    /**
     * Expects a non-null venue, a days list with at least seven entries and a time list with at
     * least two.
     */
    public Deal(DealModel dealModel, Venue venue) {
        key = dealModel.getId();
        daysOn = new boolean[7];
        for(int i = 0; i < daysOn.length; i++) {
            daysOn[i] = dealModel.getDays().get(i);
        }
        type = dealModel.getType();
        String startTime = dealModel.getTime().get(0);
        String endTime = dealModel.getTime().get(1);
        // Lengths of 5 and 8 characters are accepted; any other length is only logged, and parsing
        // still goes ahead through Time.
        if (startTime.length() != 5 && startTime.length() != 8) {
            Log.e(TAG, "Deal " + key + " from venue " + venue.getName() + " has an invalid time of \"" + startTime + "\"");
        }
        if (endTime.length() != 5 && endTime.length() != 8) {
            Log.e(TAG, "Deal " + key + " from venue " + venue.getName() + " has an invalid time of \"" + endTime + "\"");
        }

        boolean valid = true;
        allDay = dealModel.getAllDay();
        // An empty start or end time leaves timeFrame null and price at 0, so isValid returns
        // false.
        if (startTime.equals("") || endTime.equals("")) {
            valid = false;
        }
        if (valid) {
            // All-day deals share the TimeFrame.ALL_DAY constant and ignore the given times.
            if(allDay){
                timeFrame = TimeFrame.ALL_DAY;
            } else {
                timeFrame = new TimeFrame(new Time(startTime), new Time(endTime));
            }
            if(dealModel.getPrice() == null){
                price = Deal.UNSET_PRICE;
            } else {
                price = dealModel.getPrice();
            }
        }

        text = dealModel.getText();
        this.venue = venue;
        venueKey = venue.getKey();
        if(dealModel.getPrice() == null){
            Log.d(TAG, venue.getName() + " has a priceless deal of " + dealModel.getText());
        }
    }

    public Set<String> getKeywords() {
        Set<String> keywords = new HashSet<>();
        //add days of the week that it's on.
        for(int i = 0; i < daysOn.length; i++) {
            if(daysOn[i]) {
                // DB.getDayString takes days counted from 1, hence i + 1.
                keywords.add(DB.getDayString(i + 1).toLowerCase());
            }
        }
        if(allDay) {
            keywords.add("happy");
            keywords.add("hour");
        }
        // The price is added as the string form of the double; for example, 4.0 becomes "4.0".
        keywords.add(price + "");
        keywords.add(type.toLowerCase());
        keywords.addAll(DB.breakIntoWordsAndRemovePunctuation(text));
        if(venue != null) {
            keywords.addAll(DB.breakIntoWordsAndRemovePunctuation(venue.getName()));
        }
        return keywords;
    }

    public void setOnVenueMadeListener(OnVenueMadeListener listener) {
        onVenueMadeListener = listener;
    }

    //converts a bit mask of days to a boolean array of that format
    private boolean[] getDaysArray(int days) {
        boolean[] daysArray = new boolean[7];
        for(int i = 0; i < daysArray.length; i++) {
            daysArray[i] = ((days >> i) & 1) == 1;
        }
        return daysArray;
    }

    void setVenue(Venue venue) {
        this.venue = venue;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLocation(){
        return venue != null ? venue.getName() : null;
    }

    public boolean[] getDaysOn() {
        return daysOn;
    }

    public double getPrice() {
        return price;
    }

    public String getVenueKey() {
        return venueKey;
    }

    public Venue getVenue() {
        return venue;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public TimeFrame getTimeFrame() {
        return timeFrame;
    }

    public boolean isValid() {
        return timeFrame != null;
    }

    @Override
    public void setViews(Holder holder, User user, int style, final Activity activity) {
        CustomSearchableAdapter.DealViewHolder viewHolder = (CustomSearchableAdapter.DealViewHolder) holder;
        viewHolder.drinkDescription.setText(text);
        if(allDay){
            viewHolder.timeframe.setText(R.string.all_day_deal);
        } else {
            viewHolder.timeframe.setText(timeFrame.getTimeFrameString());
        }
        viewHolder.price.setText(getPriceString());

        // The edit button shows only in the venue page style, for a non-null user who may edit
        // this venue; otherwise it is hidden but keeps its space.
        if(user != null && style == VENUE_PAGE && user.canEdit(venue)) {
            viewHolder.edit.setVisibility(View.VISIBLE);
            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendClickEvent(FirebaseAnalytics.getInstance(activity), Analytics.ADD_DEAL, "From " + activity);
                    Intent intent = new Intent(activity, DealEditorActivity.class);
                    // The deal itself goes in as a parcel extra, so the editor's copy carries
                    // venueKey but no venue object.
                    intent.putExtra(DealEditorActivity.DEAL_PARCEL_KEY, Deal.this);
                    activity.startActivity(intent);
                }
            });
        } else {
            viewHolder.edit.setVisibility(View.INVISIBLE);
        }
    }

    public static void sortByTimeFrame(List<Deal> dealList){
        if(dealList == null || dealList.isEmpty()){
            return;
        }
        Collections.sort(dealList, new Comparator<Deal>() {
            @Override
            public int compare(Deal o1, Deal o2) {
                // Deals with equal time frames are ordered by ascending price; otherwise
                // TimeFrame's own ordering decides.
                return o1.getTimeFrame().equals(o2.getTimeFrame()) ? Double.compare(o1.getPrice(), o2.getPrice()) : o1.getTimeFrame().compareTo(o2.getTimeFrame());
            }
        });
    }

    public String getPriceString(){
        String priceString;
        if(price == Deal.UNSET_PRICE) {
            priceString = "Varies";
        } else {
            // Cents are turned into digits from the right, with a point inserted after the second
            // digit and at least three digits written. For example, 12.5 becomes 1250 and then
            // "$12.50", 4 becomes "$4.00" and 0.5 becomes "$0.50".
            int x = (int) Math.round(price * 100);
            priceString = "";
            int index = 0;
            // The loop runs while digits remain or until three are written, so a value under one
            // dollar still gets a leading 0. For example, 50 cents gives "0", then "50" and ".50",
            // then "0.50".
            while(x > 0 || index < 3){
                int num = x % 10;
                priceString = num + priceString;
                x /= 10;
                // Once the second digit from the right is written, the point goes in front of it.
                if(index == 1){
                    priceString = "." + priceString;
                }
                index++;
            }
            priceString = "$" + priceString;
        }
        return priceString;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(key + "\n");
        builder.append(text + "\n");
        builder.append(type + "\n");
        builder.append(venueKey + "\n");
        // Needs venue to be set, which a deal rebuilt from a parcel does not have.
        builder.append(venue.getName() + " KEY=" + venueKey + "\n");
        builder.append("From sunday ");
        for(boolean b : daysOn){
            builder.append(b + ", ");
        }
        return builder.toString();
    }

    /**
     * The day counts from 1 as in Calendar, and the time must also fall inside the time frame, so
     * this needs a valid deal.
     */
    public boolean isOn(int day, Time time) {
        return daysOn[day - 1] && timeFrame.isWithin(time);
    }

    public boolean isOnDayOf(int day) {
        return daysOn[day - 1];
    }

    public interface OnVenueMadeListener {
        void onVenueMade();
    }
}
