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
 * that places a fix in the seed's country whose box holds it, and the package monitor the
 * platform's share chooser registers, which Robolectric's package manager does not support.
 */
public final class DeviceShadows {

    private DeviceShadows() {
    }

    @Implements(android.location.Geocoder.class)
    public static class GeocoderService {
        /** The seed's countries: code, south, west, north, east; Malaysia's box holds the others, so it is last. */
        private static final Object[][] BOXES = { { "SG", 1.15, 103.6, 1.46, 104.1 }, { "BN", 4.0, 114.0, 5.1, 115.4 },
                { "MY", 0.85, 99.6, 7.4, 119.3 } };

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            for (Object[] box : BOXES) {
                // Bounds are inclusive, so a point on an edge belongs to that box.
                if (latitude >= (Double) box[1] && longitude >= (Double) box[2]
                        && latitude <= (Double) box[3] && longitude <= (Double) box[4]) {
                    // maxResults is ignored; at most one address, carrying only country code and
                    // coordinates.
                    Address address = new Address(Locale.US);
                    address.setCountryCode((String) box[0]);
                    address.setLatitude(latitude);
                    address.setLongitude(longitude);
                    return Collections.singletonList(address);
                }
            }
            // Outside every box the result is an empty list, not null.
            return Collections.emptyList();
        }
    }

    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class PackageMonitorService {
        /**
         * No-op, so registering succeeds and no package events are ever delivered.
         */
        @Implementation
        protected void register(Context context, UserHandle user, Handler handler) {
        }

        @Implementation
        protected void unregister() {
        }
    }
}
