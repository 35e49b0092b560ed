package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' Places entry point. Its GeoDataApi asks Google's web API
 * (the system property maps.api.url) for what the Play services app would fetch.
 */
public class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
