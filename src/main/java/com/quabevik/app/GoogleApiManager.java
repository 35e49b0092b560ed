/*
 * Connects a Google API client for location and place data on behalf of one activity, then walks
 * the user through location permission and location services before reading the last known
 * position. The hosting activity drives it: onStart and onStop connect and disconnect the client,
 * and permission results are handed to onRequestPermissionsResult. Subclasses learn the outcome
 * through onConnectionEstablished, onUserLocated and onLocationDenied. A map given to addMap gets
 * its my-location layer switched on once permission is held.
 */
package com.quabevik.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public abstract class GoogleApiManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final int LOCATION_SETTINGS_ACTIVITY = 4203;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult; any
     * other code is only logged.
     */
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 69;
    /**
     * Preference key that becomes false once the user declines to enable location services; a
     * missing value counts as true.
     */
    private static final String USER_WANTS_LOCATION = "user_location_pref";
    private static final String TAG = "My_GoogleApiManager";

    private AppCompatActivity activity;
    private GoogleApiClient googleApiClient;
    /**
     * Counts reconnect attempts after connection failures; it is never reset, so the limit in
     * onConnectionFailed spans the whole life of this instance.
     */
    private int retrys = 0;
    private Location lastLocation;
    private GoogleMap map;
    /**
     * Keeps onUserLocated to a single call per instance; it is cleared only after a non-null
     * location has been delivered.
     */
    private boolean notifyListener = true;

    public GoogleApiManager(AppCompatActivity activity) {
        this.activity = activity;
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .build();
        }
    }

    /**
     * Without permission the layer stays off here, and onPermissionGranted turns it on later if a
     * map has been set by then.
     */
    public void addMap(GoogleMap googleMap) {
        this.map = googleMap;
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }
    }

    public void onStart() {
        googleApiClient.connect();
    }

    public void onStop() {
        googleApiClient.disconnect();
    }

    /**
     * The rationale dialog comes first when the platform says one is due, for example after an
     * earlier refusal, and the system request is then sent only when the user taps OK.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            showExplanation("Want directions?", activity.getString(R.string.app_name) + " needs your location to give you directions to bars",
                    android.Manifest.permission.ACCESS_FINE_LOCATION, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        } else {
            requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this.activity,
                new String[]{permissionName},
                permissionRequestCode);
    }


    /**
     * Only grantResults[0] is read, because exactly one permission is requested; an empty array
     * counts as a denial.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult() called");
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
                Log.d(TAG, "Correct request code");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Yay! Permission granted");
                    onPermissionGranted();
                } else {
                    Log.d(TAG, "Uh oh grantResults.length = " + grantResults.length);
                    onLocationDenied();
                }
                break;
            }
            default:
                Log.d(TAG, "Incorrect request code");
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Whatever the permission state, onConnectionEstablished fires right after this branch, so
        // it can run before the user has answered a permission or settings dialog.
        if (ContextCompat.checkSelfPermission(this.activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            requestLocationPermission();
        }
        onConnectionEstablished();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Reconnects while retrys is 0 to 4, which gives five attempts; from the sixth failure on,
        // each failure is reported through Analytics instead.
        if (retrys < 5) {
            googleApiClient.connect();
            retrys++;
        } else {
            Analytics.sendErrorEvent("GoogleApiClient connection fail", connectionResult.getErrorMessage());
        }
    }

    /**
     * Location is read only when GPS or network location is on; otherwise the user is asked to
     * turn it on, and this call delivers no location.
     */
    private void onPermissionGranted() {
        if (!isLocationServicesEnabled()) {
            askUserToEnableLocationServices();
        } else {
            try {
                // getLastLocation can return null when no fix is cached; onUserLocated is then
                // skipped and notifyListener stays true for a later attempt.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (this.map != null) {
                    this.map.setMyLocationEnabled(true);
                }
            } catch (SecurityException ex) {
                Log.wtf(TAG, "There should never be a security exception!");
            }
            if (notifyListener && lastLocation != null) {
                onUserLocated(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                notifyListener = false;
            }
        }
    }

    /**
     * Returns null until a last location has been read; each call builds a new LatLng.
     */
    public LatLng getUserLocation() {
        return lastLocation == null ? null : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    private void askUserToEnableLocationServices() {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                activity.getString(R.string.preferences_filename), Context.MODE_PRIVATE);

        // A stored false means the user chose No Thanks before, so the dialog is skipped and the
        // denial is reported at once.
        if (!sharedPref.getBoolean(USER_WANTS_LOCATION, true)) {
            onLocationDenied();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage("Your location services are turned off. We can show you better bars with location services on!");
            // Opens the system location settings; this path calls none of the abstract callbacks.
            dialog.setPositiveButton("Enable Location", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sharedPref = activity.getSharedPreferences(
                            activity.getString(R.string.preferences_filename), Context.MODE_PRIVATE);
                    // commit writes synchronously, so the preference is stored before
                    // onLocationDenied runs.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean(USER_WANTS_LOCATION, false);
                    editor.commit();
                    onLocationDenied();
                }
            });
            dialog.show();
        }
    }

    private boolean isLocationServicesEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_enabled || network_enabled;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Called at most once per instance, with the first non-null last location.
     */
    public abstract void onUserLocated(LatLng latLng);

    public abstract void onConnectionEstablished();

    public abstract void onLocationDenied();
}
