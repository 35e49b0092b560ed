/*
 * Holds the single app user and logs it in to the backend with a Facebook token. startLogin sends
 * the token through the shared VancityDrinksWebClient service. The call is enqueued, so startLogin
 * returns at once and the listener is called later from the Retrofit callback.
 */
package com.quabevik.app.custombackend;

import android.util.Log;

import com.facebook.AccessToken;
import com.quabevik.app.custombackend.models.FacebookAccessToken;
import com.quabevik.app.models.Venue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class User {
    private static final String TAG = "My_User";

    public interface UserEvents {
        void onLogin(User user);
    }

    private static User instance;

    public static User getInstance() {
        // The User is created on the first call, and every later call returns that same object.
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    // Is the user able to edit the given venue? True or False?
    public boolean canEdit(Venue venue) {
        return false;
    }

    public void startLogin(final UserEvents onLoginListener, AccessToken fbAccessToken) {
        // The Authorization header carries the value of WEAK_ACCESS_TOKEN, while the Facebook
        // token string travels in the JSON body.
        Call<com.quabevik.app.custombackend.models.AccessToken> call = VancityDrinksWebClient.getInstance().getService().loginWithFacebook(
                com.quabevik.app.custombackend.models.AccessToken.WEAK_ACCESS_TOKEN.getAccessToken(),
                new FacebookAccessToken(fbAccessToken.getToken()));
        call.enqueue(new Callback<com.quabevik.app.custombackend.models.AccessToken>() {
            @Override
            public void onResponse(Call<com.quabevik.app.custombackend.models.AccessToken> call,
                                   Response<com.quabevik.app.custombackend.models.AccessToken> response) {
                Log.d(TAG, "Got Response from login:");
                // The token itself is not logged
                if (response.body() != null) {
                    Log.d(TAG, "Access token received");
                    onLoginListener.onLogin(User.this);
                }
            }

            @Override
            public void onFailure(Call<com.quabevik.app.custombackend.models.AccessToken> call, Throwable t) {
                Log.d(TAG, "Login failed: " + t);
            }
        });
    }
}
