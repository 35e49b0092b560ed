/*
 * Unlike Play services, getPlacePhotos never uses the client. It makes a blocking HTTP request
 * inside await().
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for Google Play services' GeoDataApi: a place's photos are listed from the place
 * details of Google's web API, whose base is the system property maps.api.url.
 */
public class GeoDataApi {

    static String webApiUrl() {
        return System.getProperty("maps.api.url", "https://maps.googleapis.com/maps/api/");
    }

    static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public PendingResult<PlacePhotoMetadataResult> getPlacePhotos(GoogleApiClient client, final String placeId) {
        return new PendingResult<PlacePhotoMetadataResult>() {
            @Override
            public PlacePhotoMetadataResult await() {
                // Unlike Play services' await(), nothing here refuses a call made on the main
                // thread.
                PlacePhotoMetadataBuffer buffer = new PlacePhotoMetadataBuffer();
                try {
                    String url = webApiUrl() + "place/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8");
                    JSONObject result = new JSONObject(new String(download(url), "UTF-8")).optJSONObject("result");
                    JSONArray photos = result == null ? null : result.optJSONArray("photos");
                    for (int i = 0; photos != null && i < photos.length(); i++) {
                        JSONObject photo = photos.getJSONObject(i);
                        JSONArray attributions = photo.optJSONArray("html_attributions");
                        buffer.add(new PlacePhotoMetadata(photo.getString("photo_reference"),
                                attributions == null ? "" : attributions.optString(0, "")));
                    }
                } catch (Exception e) {
                    // A failed request lists no photos, as Play services would.
                }
                return new PlacePhotoMetadataResult(buffer);
            }
        };
    }
}
