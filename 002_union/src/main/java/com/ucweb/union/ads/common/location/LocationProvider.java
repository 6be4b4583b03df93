/*
 * Singleton that captures the last known GPS coordinates once, at first creation, and exposes them
 * as strings; the Context passed to later getInstance calls is ignored.
 */
package com.ucweb.union.ads.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationProvider {

    private static LocationProvider instance;

    /**
     * Latitude and longitude stay empty when GPS is disabled, when no fix is cached, or when any
     * Throwable (such as one from a missing location permission) is thrown and printed.
     */
    private LocationProvider(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location currentGpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (currentGpsLocation != null) {
                    // Concatenating with "" turns the double into its decimal string, e.g. 12.5
                    // becomes "12.5".
                    latitude = currentGpsLocation.getLatitude() + "";
                    longitude = currentGpsLocation.getLongitude() + "";
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static LocationProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationProvider.class) {
                if (instance == null) {
                    instance = new LocationProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body despite sitting below it, so the values
     * the constructor sets are not overwritten.
     */
    public String latitude = "";
    public String longitude = "";
}
