/*
 * Checks that the widget reacts to system broadcasts: user present makes it redraw with the
 * current time format, and the connectivity broadcast has a registered ConnectionReceiver.
 */
package kr.co.braretro.technology.clock.widget.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import kr.co.braretro.technology.clock.widget.free.receiver.ConnectionReceiver;
import kr.co.braretro.technology.clock.widget.free.util.PreferHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Network and system events. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

    private final Device device = new Device();

    @Test
    public void userPresentRedrawsTheWidgetAndConnectivityReachesItsReceiver() {
        int id = device.placeWidget(51);
        // The widget starts on the 12-hour clock, so the switch to 24 hours shows as the AM/PM
        // text emptying.
        assertTrue(device.text(id, R.id.am_pm).matches("AM|PM"));

        PreferHelper.setTimeFormat(device.app, PreferHelper.TIME_FORMAT_24);
        // Changing the preference alone does not redraw, so an empty AM/PM after this broadcast
        // shows that the widget redrew.
        device.send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals("", device.text(id, R.id.am_pm));

        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(device.app).getReceiversForIntent(connectivity).stream()
                .anyMatch(receiver -> receiver instanceof ConnectionReceiver));
        // Delivered only to check that it throws nothing; nothing after it is asserted.
        device.send(connectivity);
    }
}
