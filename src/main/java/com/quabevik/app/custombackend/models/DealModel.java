package com.quabevik.app.custombackend.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quabevik.app.Analytics;

import java.util.List;

/**
 * A deal as the backend sends it: days from Sunday, and time as ["HH:MM", "HH:MM"] (start, end).
 * A null price means the price varies.
 */
public class DealModel {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("price")
    private Double price;

    @Expose
    @SerializedName("days")
    private List<Boolean> days;

    @Expose
    @SerializedName("time")
    private List<String> time;

    @Expose
    @SerializedName("allDay")
    private boolean allDay;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public Double getPrice() {
        return price;
    }

    public List<Boolean> getDays() {
        return days;
    }

    public List<String> getTime() {
        return time;
    }

    public boolean getAllDay() {
        return allDay;
    }

    /**
     * True when Deal can be built from this without a check: 7 days, a start and an end time, a
     * type and a text.
     */
    public boolean isValid() {
        return days != null && days.size() == 7 && !days.contains(null)
                && time != null && time.size() >= 2 && time.get(0) != null && time.get(1) != null
                && type != null && text != null;
    }

    public void sendBadDealError() {
        Analytics.sendErrorEvent("Bad Deal", "Deal " + id + " (" + text + ") is missing days, times, a type or a text");
    }
}
