/*
 * Gets one location fix, saves it along with the country it falls in, then stops. On creation the
 * service asks LocationManager for a single update from the network provider and one from GPS.
 * Whichever listener is called first removes itself, writes the fix fields through
 * LocationProviderFunctions and geocodes the coordinates on a worker thread, saving the country
 * code before calling stopSelf. If the other provider answers before the service is destroyed, its
 * values overwrite the first. onDestroy removes both listeners.
 */
package com.galvadex.icuberewards.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class LocationIntentService extends Service {
    private static final String TAG = "LocationIntentService";
    private LocationManager mLocationManager = null;
    /**
     * Index 0 listens to GPS and index 1 to the network provider; onCreate depends on this order.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };
    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The system does not restart the service if it is killed before a fix arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        initializeLocationManager();
        try {
            // A null looper delivers the callback on the calling thread's looper, here the main
            // thread; a missing permission or provider only skips that provider, so the other
            // request is still made.
            mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mLocationListeners[1], null);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }
        try {
            mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mLocationListeners[0], null);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist, " + ex.getMessage());
        }
    }

    /**
     * Returns the country code of the first geocoded address, or "" when the lookup fails or finds
     * no address; the code taken from Address can itself be null. The lookup may wait on the
     * network, which is why it is called from a worker thread.
     */
    public String getCountry(double lat, double lon) {
        String country="";
        Geocoder myLocation = new Geocoder(this);
        List<Address> addresses = null;
        try {
            addresses = myLocation.getFromLocation(lat, lon, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addresses != null) {
            try {
                // An empty list throws here; the exception is swallowed, leaving the empty string.
                Address address = addresses.get(0);
                country = address.getCountryCode();
            } catch (Exception e) {
            }
        }
        return country;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not run; removing a listener that has already removed itself
        // is harmless, and any failure is only logged.
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private class LocationListener implements android.location.LocationListener {
        public LocationListener(String provider) {
            Log.e(TAG, "LocationListener " + provider);
        }

        @Override
        public void onLocationChanged(final Location location) {
            Log.d(TAG, "onLocationChanged: " + location);
            // Removes the listener before saving, so this provider delivers only this one fix.
            mLocationManager.removeUpdates(this);
            LocationProviderFunctions.setAccuracy(LocationIntentService.this, location.getAccuracy());
            LocationProviderFunctions.setAltitude(LocationIntentService.this, location.getAltitude());
            LocationProviderFunctions.setBearing(LocationIntentService.this, location.getBearing());
            LocationProviderFunctions.setLatitude(LocationIntentService.this, location.getLatitude());
            LocationProviderFunctions.setLongitude(LocationIntentService.this, location.getLongitude());
            LocationProviderFunctions.setProvider(LocationIntentService.this, location.getProvider());
            LocationProviderFunctions.setSpeed(LocationIntentService.this, location.getSpeed());
            LocationProviderFunctions.setTime(LocationIntentService.this, location.getTime());
            // Geocoding may block on the network, so it runs on a worker thread, not on this
            // main-thread callback; the service stops once the country is saved.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocationProviderFunctions.setLocCountry(LocationIntentService.this,
                            getCountry(location.getLatitude(),location.getLongitude()));
                    stopSelf();
                }
            }).start();
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + provider);
        }
    }
}
