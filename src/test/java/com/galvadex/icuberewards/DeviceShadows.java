package com.galvadex.icuberewards;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's part that Robolectric lacks (named in robolectric.properties): a geocoder service
 * that places every fix in Malaysia, and the package monitor the platform's share chooser
 * registers, which Robolectric's package manager does not support.
 */
public final class DeviceShadows {

    private DeviceShadows() {
    }

    @Implements(android.location.Geocoder.class)
    public static class GeocoderService {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryCode("MY");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class PackageMonitorService {
        @Implementation
        protected void register(Context context, UserHandle user, Handler handler) {
        }

        @Implementation
        protected void unregister() {
        }
    }
}
