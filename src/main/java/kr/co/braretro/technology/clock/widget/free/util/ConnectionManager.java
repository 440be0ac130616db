package kr.co.braretro.technology.clock.widget.free.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionManager {

    private final static String TAG = "ConnectionManager";

    private ConnectivityManager manager;

    public ConnectionManager(Context c) {
        manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * getNetworkInfo returns null for a network type the device lacks, such as mobile on Wi-Fi-only
     * devices; such a network counts as not connected.
     */
    boolean isConnected() {
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
            Log.d(TAG, "Network connect success");
            return true;
        }

        Log.d(TAG, "Network connect fail");

        return false;
    }
}
