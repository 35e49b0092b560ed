/*
 * Fetches the full venue list once from the backend, turns each VenueModel into a Venue and caches
 * the result in one process-wide instance. Listeners that register before the list arrives wait in
 * a queue and are called in registration order once it loads, while later ones are called at once.
 * Empty or failed responses are retried up to MAX_RETRIES times. A registration after the retries
 * are used up starts a fresh round.
 */
package com.quabevik.app;

import com.quabevik.app.custombackend.VancityDrinksWebClient;
import com.quabevik.app.custombackend.models.AccessToken;
import com.quabevik.app.custombackend.models.VenueModel;
import com.quabevik.app.models.Venue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Response;

public class ShittyAllVenuesSingleton {

    private static final String TAG = "My_ShittyVenues";
    private static final int MAX_RETRIES = 5;
    private static ShittyAllVenuesSingleton instance;
    private List<Venue> allVenues;
    private Queue<VenueCallbackListener> bootyCallbacks;
    private int retrys = 0;

    /**
     * Creating the instance starts the request, so the first getInstance call begins the download.
     */
    private ShittyAllVenuesSingleton() {
        bootyCallbacks = new LinkedList<>();
        requestVenues();
    }

    private void requestVenues() {
        Call<List<VenueModel>> call = VancityDrinksWebClient.getInstance().getService().getVenues(AccessToken.WEAK_ACCESS_TOKEN.getAccessToken());
        call.enqueue(new retrofit2.Callback<List<VenueModel>>() {
            @Override
            public void onResponse(Call<List<VenueModel>> call, Response<List<VenueModel>> response) {
                // A null or empty body is retried like a network failure; with MAX_RETRIES of 5, a
                // round makes at most six requests, after which queued listeners wait until
                // another registration restarts it.
                if (response.body() == null || response.body().isEmpty()) {
                    if (retrys < MAX_RETRIES) {
                        retrys++;
                        requestVenues();
                    }
                } else {
                    // allVenues stays null until a non-empty response arrives, and
                    // registerVenuesReceivedCallback relies on that null to tell loading from
                    // loaded.
                    allVenues = new ArrayList<Venue>();
                    for (VenueModel venueModel : response.body()) {
                        allVenues.add(new Venue(venueModel));
                    }
                    // Each queued listener is removed as it is called, so none is notified twice.
                    while(!bootyCallbacks.isEmpty()) {
                        bootyCallbacks.remove().onVenuesReceived(allVenues);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<VenueModel>> call, Throwable t) {
                if (retrys < MAX_RETRIES) {
                    retrys++;
                    requestVenues();
                }
            }
        });
    }

    public static synchronized ShittyAllVenuesSingleton getInstance() {
        if (instance == null) {
            instance = new ShittyAllVenuesSingleton();
        }
        return instance;
    }

    public void registerVenuesReceivedCallback(VenueCallbackListener listener) {
        if (allVenues != null) {
            listener.onVenuesReceived(allVenues);
        } else {
            bootyCallbacks.add(listener);

            //In case we've hit our max retrys --> try reinitializing the request since it probably failed
            if (retrys >= MAX_RETRIES) {
                retrys = 0;
                requestVenues();
            }
        }
    }

    public interface VenueCallbackListener {
        public void onVenuesReceived(List<Venue> allVenues);
    }
}
