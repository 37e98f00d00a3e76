/*
 * Stand-in for Google Play services' LocationServices, written from its caller ShippingActivity.
 * Its fused provider gives no fix unless a test has set a mock location (see
 * FusedLocationProviderApi); mock mode and location hold for every client, as on a device.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

        private volatile boolean mockMode;
        private volatile Location mockLocation;

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // Gives null outside mock mode; Play services returns the device's last known location
            // instead.
            return mockMode ? mockLocation : null;
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener, Looper looper) {
            // Posts at most one update, the fix known now; Play services keeps delivering new
            // fixes until the updates are removed.
            final Location fix = getLastLocation(client);
            if (fix != null && request.getNumUpdates() > 0) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationChanged(fix);
                    }
                });
            }
            return new PendingResult<>(new Status(Status.SUCCESS));
        }

        @Override
        public PendingResult<Status> setMockMode(GoogleApiClient client, boolean isMockMode) {
            mockMode = isMockMode;
            if (!isMockMode) {
                mockLocation = null;
            }
            return new PendingResult<>(new Status(Status.SUCCESS));
        }

        @Override
        public PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) {
            if (!mockMode) {
                throw new IllegalStateException("mock mode is off");
            }
            mockLocation = location;
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    };

    private LocationServices() {
    }
}
