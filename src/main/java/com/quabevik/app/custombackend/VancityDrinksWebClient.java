package com.quabevik.app.custombackend;

import android.util.Log;

import com.quabevik.app.custombackend.models.AccessToken;
import com.quabevik.app.custombackend.models.EmailPassword;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily built singleton that owns the one Retrofit instance and its service proxy.
 */
public class VancityDrinksWebClient {
    private static final String TAG = "My_WebClient";
    private static final String DEALS = "/deals";
    private static final String VENUES = "/venues";
    /**
     * The service paths begin with "/", so only the scheme and host of this URL are used. The
     * system property backend.url replaces it, so a run can point it at a server of its own.
     */
    private static final String BASE_URL = "https://backend.example";
    private static final String REGISTER = "/register";
    private static final String LOGIN = "/login";
    private static final String MOODS = "/moods";
    private static final String HEADER_PARAM_AUTH = "Authorization";

    private static final String USERS = "/users";
    private static final String CITIES = "/cities";
    private static final String AREAS = "/areas";

    private static VancityDrinksWebClient instance;
    private Retrofit retrofit;
    private VancityDrinksService service;

    private VancityDrinksWebClient() {
        // Without the Gson converter, Retrofit could neither serialize the @Body models nor parse
        // the JSON lists.
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty("backend.url", BASE_URL)).addConverterFactory(GsonConverterFactory.create()).build();
        service = retrofit.create(VancityDrinksService.class);
    }

    /**
     * Returns the web client, creating it on first use
     *
     * @return singleton instance
     */
    public static VancityDrinksWebClient getInstance() {
        if (instance == null)
            instance = new VancityDrinksWebClient();
        return instance;
    }

    public VancityDrinksService getService() {
        return service;
    }

    public void register(String email, String password, final User.UserEvents onLoginListener) {
        Call<AccessToken> call = service.register(AccessToken.WEAK_ACCESS_TOKEN.getAccessToken(), new EmailPassword(email, password));
        call.enqueue(new Callback<AccessToken>() {
            @Override
            public void onResponse(Call<AccessToken> call, Response<AccessToken> response) {
                Log.d(TAG, "Got Response from register: " + response.code());
                // The token itself is not logged
                if (response.body() != null) {
                    Log.d(TAG, "Access token received");
                    onLoginListener.onLogin(User.getInstance());
                }
            }

            @Override
            public void onFailure(Call<AccessToken> call, Throwable t) {
                Log.d(TAG, "Register failed: " + t);
            }
        });
    }
}
