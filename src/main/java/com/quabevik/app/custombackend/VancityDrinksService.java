/*
 * Describes the backend's REST endpoints as a Retrofit interface, whose implementation
 * VancityDrinksWebClient gets from Retrofit.create. Each method returns a Call that does nothing
 * until it is executed or enqueued. The value for the Authorization header is always passed in as
 * the first argument. Request and response bodies go through the Gson converter that the client
 * installs.
 */
package com.quabevik.app.custombackend;

import com.quabevik.app.custombackend.models.AccessToken;
import com.quabevik.app.custombackend.models.EmailPassword;
import com.quabevik.app.custombackend.models.FacebookAccessToken;
import com.quabevik.app.custombackend.models.MoodModel;
import com.quabevik.app.custombackend.models.VenueModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VancityDrinksService {

    @GET("/v1/venues")
    Call<List<VenueModel>> getVenues(@Header("Authorization") String token);

    @GET("/v1/moods")
    Call<List<MoodModel>> getMoods(@Header("Authorization") String token);

    @GET("/v1/venues/nearme")
    Call<List<VenueModel>> getNearMeVenues(@Header("Authorization") String token,
                                           @Query("latitude") String lat, @Query("longitude") String longitude);
    /**
     * This overload also sends a radius query parameter; the first form sends only latitude and
     * longitude. Retrofit leaves out any query parameter whose value is null.
     */
    @GET("/v1/venues/nearme")
    Call<List<VenueModel>> getNearMeVenues(@Header("Authorization") String token,
                                           @Query("latitude") String lat, @Query("longitude") String longitude, @Query("radius") String radius);

    @POST("/v1/login/facebook")
    Call<AccessToken> loginWithFacebook(@Header("Authorization") String token, @Body FacebookAccessToken fbToken);

    @POST("/v1/register")
    Call<AccessToken> register(@Header("Authorization") String token, @Body EmailPassword emailPassword);

    @POST("/v1/login")
    Call<AccessToken> login(@Header("Authorization") String token, @Body EmailPassword emailPassword);
}
