/*
 * Unlike Play services, getScaledPhoto ignores the client. It downloads the photo inside await(),
 * with no main-thread check.
 */
package com.google.android.gms.location.places;

import android.graphics.BitmapFactory;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.net.URLEncoder;

/**
 * Stand-in for Google Play services' PlacePhotoMetadata: one photo of a place, fetched at a size
 * from the photo request of Google's web API.
 */
public class PlacePhotoMetadata {
    private final String reference;
    private final CharSequence attributions;

    PlacePhotoMetadata(String reference, CharSequence attributions) {
        this.reference = reference;
        this.attributions = attributions;
    }

    public CharSequence getAttributions() {
        return attributions;
    }

    public PendingResult<PlacePhotoResult> getScaledPhoto(GoogleApiClient client, final int width, final int height) {
        return new PendingResult<PlacePhotoResult>() {
            @Override
            public PlacePhotoResult await() {
                try {
                    byte[] png = GeoDataApi.download(GeoDataApi.webApiUrl() + "place/photo?photoreference="
                            + URLEncoder.encode(reference, "UTF-8") + "&maxwidth=" + width + "&maxheight=" + height);
                    return new PlacePhotoResult(BitmapFactory.decodeByteArray(png, 0, png.length));
                } catch (Exception e) {
                    return new PlacePhotoResult(null);
                }
            }
        };
    }
}
