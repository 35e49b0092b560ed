package com.quabevik.app.asynctasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.PlacePhotoMetadata;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.Places;

/**
 * Gets the first photo of a place id at the given size through Places.GeoDataApi. The result is
 * null when the place has no photo.
 */
public abstract class PhotoTask extends AsyncTask<String, Void, PhotoTask.AttributedPhoto> {

    private final int width;
    private final int height;
    private final GoogleApiClient client;

    public PhotoTask(int width, int height, GoogleApiClient client) {
        this.width = width;
        this.height = height;
        this.client = client;
    }

    @Override
    protected AttributedPhoto doInBackground(String... placeIds) {
        PlacePhotoMetadataBuffer photos = Places.GeoDataApi.getPlacePhotos(client, placeIds[0]).await().getPhotoMetadata();
        AttributedPhoto attributedPhoto = null;
        if (photos.getCount() > 0) {
            PlacePhotoMetadata photo = photos.get(0);
            Bitmap bitmap = photo.getScaledPhoto(client, width, height).await().getBitmap();
            attributedPhoto = new AttributedPhoto(photo.getAttributions(), bitmap);
        }
        photos.release();
        return attributedPhoto;
    }

    /**
     * A photo with the attribution that must be shown beside it.
     */
    public static class AttributedPhoto {
        public final CharSequence attribution;
        public final Bitmap bitmap;

        public AttributedPhoto(CharSequence attribution, Bitmap bitmap) {
            this.attribution = attribution;
            this.bitmap = bitmap;
        }
    }
}
