package kr.co.braretro.technology.clock.widget.free.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import kr.co.braretro.technology.clock.widget.free.R;

public class CoreLocationManager {

    private final static String TAG = "CoreLocationManager";
    /**
     * Static, so every instance shares one manager; each constructor call replaces it for all
     * instances.
     */
    private static LocationManager mLocationManager = null;
    private static Location mLocation = null;

    private Handler mHandler = null;
    private Context mContext = null;

    private OnLocationListener mListener;

    private static final float TEN_METERS = 10;
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int TEN_SECONDS = 1000 * 10;

    public CoreLocationManager(Context context, OnLocationListener listener) {
        mContext = context;
        mListener = listener;

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocation() {
        Log.d(TAG, "startLocation()");

        // Only the network provider is used. The result is null when that provider is disabled or
        // has no cached fix, and then only listener callbacks deliver a location.
        Location location = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER, R.string.not_support_network);
        if (location != null) {
            updateLocation(location);
        }
    }

    public void stopLocation() {
        if (mLocationManager != null) {
            // Must be the same listener object that was registered, which is why it is a single
            // final field.
            mLocationManager.removeUpdates(listener);
        }
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * The fix is stored in the shared static field before the callback runs. mListener comes from
     * the constructor and must be non-null.
     */
    public void updateLocation(Location location) {
        mLocation = location;
        mListener.onLocationUpdate(location);
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected Location getBetterLocation(Location location, Location currentBestLocation) {

        if (currentBestLocation != null) {

            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Example: a fix 150000 ms newer than the current best exceeds 120000 ms and wins
            // outright, whatever its accuracy.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            if (isSignificantlyNewer) {
                return location;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                return currentBestLocation;
            }

            // Accuracy is in meters and is truncated to int. A fix 0.5 m worse gives 0, so it
            // counts as neither more nor less accurate.
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            // Check if the old and new location are from the same provider
            boolean isFromSameProvider = isSameProvider(location.getProvider(),
                    currentBestLocation.getProvider());

            // Determine location quality using a combination of timeliness and accuracy
            if (isMoreAccurate) {
                return location;
            } else if (isNewer && !isLessAccurate) {
                return location;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                return location;
            }
            return currentBestLocation;
        }
        // A new location is always better than no location
        return location;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private Location requestUpdatesFromProvider(final String provider, final int errorResId) {
        Location location = null;

        if (mLocationManager.isProviderEnabled(provider)) {
            // Arguments are minTime 0 ms and minDistance 1000 m, so callbacks come only after
            // about 1 km of movement. Nothing is registered while the provider is disabled.
            mLocationManager.requestLocationUpdates(provider, 0, 1000, listener);
            // The cached fix is returned at once so the caller need not wait for the first
            // callback. It may be null or old.
            location = mLocationManager.getLastKnownLocation(provider);
        }

        return location;
    }

    public interface OnLocationListener {
        void onLocationUpdate(Location location);
    }
}
