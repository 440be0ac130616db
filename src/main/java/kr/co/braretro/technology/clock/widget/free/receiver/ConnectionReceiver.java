/*
 * Tracks connectivity broadcasts with a three-value state field and calls onConnected when a
 * broadcast arrives while the state is STATE_NONE. It acts only on CONNECTIVITY_ACTION intents
 * where both Wi-Fi and mobile info are present. The state then moves to the network that is
 * connected, and it goes back to STATE_NONE only when that same network reports disconnecting or
 * disconnected. Each broadcast also stores the WeatherSyncManager singleton and the context.
 */
package kr.co.braretro.technology.clock.widget.free.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import kr.co.braretro.technology.clock.widget.free.data.TimeSyncManager;
import kr.co.braretro.technology.clock.widget.free.data.WeatherSyncManager;

public class ConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionReceiver";

    public WeatherSyncManager mWeatherSyncManager;

    /***
     * State Check
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_WIFI_CONNECTED = 1;
    private static final int STATE_MOBILE_CONNECTED = 2;
    /**
     * The state is carried from one onReceive call to the next on this instance and records which
     * network the last connection was seen on.
     */
    private int state = STATE_NONE;

    private Context mContext;

    public void onConnected() {
        Log.d(TAG, "onConnected");

        TimeSyncManager.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive context=" + context + ", intent=" + intent);
        mWeatherSyncManager = WeatherSyncManager.getInstance();
        mContext = context;

        // Network Check
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager != null) {
                NetworkInfo wifiInfo = manager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = manager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // getNetworkInfo returns null for a network type the device lacks, so on a device
                // missing either radio every broadcast is ignored here.
                if ((wifiInfo != null && mobileInfo != null)) {
                    if (state == STATE_NONE) {
                        // Wi-Fi is checked first, so when both networks are connected the state
                        // becomes STATE_WIFI_CONNECTED.
                        if (wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
                            state = STATE_WIFI_CONNECTED;
                            Log.d("CBR", "Wi-Fi STATE_WIFI_CONNECTED!");
                        } else if (mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
                            state = STATE_MOBILE_CONNECTED;
                            Log.d("CBR", "3G/4G STATE_MOBILE_CONNECTED!");
                        }

                        // This call sits outside the two checks above, so it runs on every
                        // broadcast seen in STATE_NONE, even when neither network is connected and
                        // the state stays STATE_NONE.
                        onConnected();
                    } else if (state == STATE_WIFI_CONNECTED) {
                        if ((wifiInfo.getState() == NetworkInfo.State.DISCONNECTED)
                                || (wifiInfo.getState() == NetworkInfo.State.DISCONNECTING)) {
                            state = STATE_NONE;
                            Log.d("CBR", "Wi-Fi Disconnected!");
                        }
                    } else if (state == STATE_MOBILE_CONNECTED) {
                        if ((mobileInfo.getState() == NetworkInfo.State.DISCONNECTED)
                                || (mobileInfo.getState() == NetworkInfo.State.DISCONNECTING)) {
                            state = STATE_NONE;
                            Log.d("CBR", "3G/4G Disconnected!");
                        }
                    }
                }
            }
        }
    }
}
