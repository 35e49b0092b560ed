/*
 * Login dialog with two paths: register with the typed e-mail and password through the backend
 * client, or log in with the Facebook token already held on the phone. Both paths share one
 * callback, which shows a toast and closes the dialog. AccessToken here is Facebook's class, not
 * the backend model of the same name.
 */
package com.quabevik.app.custombackend.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.quabevik.app.R;
import com.quabevik.app.custombackend.User;
import com.quabevik.app.custombackend.VancityDrinksWebClient;

/**
 * Login dialog: register with an e-mail and a password, or log in with the Facebook user that is
 * signed in on the phone.
 */
public class LoginFragment extends DialogFragment {

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment, container, false);
        final EditText email = (EditText) v.findViewById(R.id.login_email);
        final EditText password = (EditText) v.findViewById(R.id.login_password);
        // Shared by both buttons, so either way of logging in ends the same way.
        final User.UserEvents onLogin = new User.UserEvents() {
            @Override
            public void onLogin(User user) {
                // getContext is null once the fragment is detached, so the toast is skipped then
                // rather than failing.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "You are logged in", Toast.LENGTH_LONG).show();
                }
                // Allows state loss because the login answer can arrive after the activity has
                // saved its state, when a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        };

        v.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are passed as typed, including empty strings; no check is made here.
                VancityDrinksWebClient.getInstance().register(email.getText().toString(), password.getText().toString(), onLogin);
            }
        });

        v.findViewById(R.id.facebook_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
                // No current Facebook token means no Facebook sign-in on the phone, so the login
                // is not started.
                if (fbAccessToken == null) {
                    Toast.makeText(getContext(), "Sign in to Facebook first", Toast.LENGTH_LONG).show();
                    return;
                }
                User.getInstance().startLogin(onLogin, fbAccessToken);
            }
        });
        return v;
    }
}
