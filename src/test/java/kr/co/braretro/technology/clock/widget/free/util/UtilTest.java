/*
 * Checks the DateTimeUtils date strings for month ends and timestamps, and ConnectionManager on a
 * device with Wi-Fi but no mobile network.
 */
package kr.co.braretro.technology.clock.widget.free.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The date strings and the network check that the widget rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void dateStringsReadTheirOwnMonthAndA24HourClock() {
        // two Februaries of different lengths: a count from the current month can't give both
        assertEquals("20240229235959", DateTimeUtils.getLastDate("202402"));
        assertEquals("20230228235959", DateTimeUtils.getLastDate("202302"));
        // An hour of 12 must stay 12, as on a 24-hour clock. The timestamp is in seconds, so the
        // millisecond time is divided by 1000.
        assertEquals(DateTimeUtils.getTimeInMillis(2026, 12, 17, 12, 30, 0) / 1000,
                DateTimeUtils.dateStringToUnixTimeStamp("20261217123000"));
    }

    @Test
    public void aWifiOnlyDeviceIsConnectedThroughItsWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no mobile network info at all, so isConnected has to find the Wi-Fi network.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertTrue(new ConnectionManager(app).isConnected());
    }
}
