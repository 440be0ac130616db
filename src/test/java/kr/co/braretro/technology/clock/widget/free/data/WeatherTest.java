/*
 * Checks weather fetches against the replacement server. Covered are a fetch after Done and a
 * location fix, and an alarm-started fetch in Celsius. Failures cover an unknown place, a woeid
 * without weather and a refused connection, and a later-dated stored channel must be kept. The
 * class registers itself as the WeatherSyncManager listener before each test and records every
 * callback in heard, so each test can count and inspect what the manager reported.
 */
package kr.co.braretro.technology.clock.widget.free.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.braretro.technology.clock.widget.free.Device;
import kr.co.braretro.technology.clock.widget.free.R;
import kr.co.braretro.technology.clock.widget.free.WeatherWidgetProvider;
import kr.co.braretro.technology.clock.widget.free.model.Channel;
import kr.co.braretro.technology.clock.widget.free.service.WeatherUpdateService;
import kr.co.braretro.technology.clock.widget.free.util.PreferHelper;
import kr.co.braretro.technology.clock.widget.free.view.WeatherWidgetConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Fetching the weather, from the replacement server in stubs/ (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest implements WeatherSyncManager.WeatherSyncListener {

    /**
     * Coordinates for which the server returns a place and its weather.
     */
    private static final double SEOUL_LAT = 37.56;
    private static final double SEOUL_LON = 126.98;

    private final Device device = new Device();
    /**
     * The list is synchronized, so callbacks from any thread are added one at a time, in arrival
     * order.
     */
    private final List<Object> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void listen() {
        WeatherSyncManager.getInstance().setListener(this);
    }

    @Test
    public void doneAndANetworkFixBringTheWeatherToTheWidget() {
        int id = device.placeWidget(31);
        // No action is set on this intent; the screen needs only the id extra.
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Robolectric.buildActivity(WeatherWidgetConfigure.class, configure).setup().get()
                .findViewById(R.id.btn_done).performClick();

        // The fix comes after Done, which starts the location request that receives it.
        device.fixLocation(SEOUL_LAT, SEOUL_LON);
        device.awaitFetch();

        Channel stored = device.storedChannel();
        // Both the woeid from the place lookup and the fix's longitude end up stored.
        assertEquals("1132599", PreferHelper.getWoeId(device.app));
        assertEquals(SEOUL_LON, PreferHelper.getLongitude(device.app), 0.001);
        assertEquals("41\u00b0F", device.text(id, R.id.temp_view));
        assertEquals("Sunny", device.text(id, R.id.condition_view));
        assertEquals("Seoul, South Korea", device.text(id, R.id.location_view));
        // The update text is the stored item's publish date, shown as stored.
        assertEquals(stored.getItem().getPubDate(), device.text(id, R.id.update_view));
        ImageView icon = (ImageView) shadowOf(device.widgets).getViewFor(id).findViewById(R.id.weather_view);
        // Sunny comes with condition code 32, which is shown as ic_condition32.
        assertEquals(R.drawable.ic_condition32,
                shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        // The manager's in-memory channel and the stored one must serialise the same.
        assertEquals(WeatherSyncManager.getInstance().getChannel().toJSON().toString(), stored.toJSON().toString());
        assertEquals(5, WeatherSyncManager.getInstance().getForecasts().size());

        // a new process: a new provider instance redraws from what is stored
        new WeatherWidgetProvider().onReceive(device.app, new Intent(
                "kr.co.braretro.technology.clock.widget.ACTION_UPDATE_WIDGET"));
        // Drawn from storage alone, the temperature is unchanged.
        assertEquals("41\u00b0F", device.text(id, R.id.temp_view));
        // Redrawing leaves the stored channel as it was.
        assertEquals(stored.toJSON().toString(), device.storedChannel().toJSON().toString());
    }

    @Test
    public void weatherAlarmFetchesAgainInTheChosenUnit() {
        int id = device.placeWidget(32);
        // The unit is set before the alarm fires, so this fetch asks for Celsius.
        PreferHelper.setTemperatureUnit(device.app, PreferHelper.TEMPERATURE_FMT_CELSIUS);

        // Runs the intent the alarm would fire, so the service starts as the system would start
        // it.
        Intent started = shadowOf(device.alarmFor(WeatherUpdateService.class).operation).getSavedIntent();
        Robolectric.buildService(WeatherUpdateService.class, started).create().startCommand(0, 1);
        device.fixLocation(SEOUL_LAT, SEOUL_LON);
        device.awaitFetch();

        assertEquals("C", device.storedChannel().getUnits().getTemperature());
        assertEquals("5\u00b0C", device.text(id, R.id.temp_view));
        // The first forecast's low is -1, so negative values come through intact.
        assertEquals(-1, device.storedChannel().getItem().getForecastArray()[0].getLow());
    }

    @Test
    public void aFixFarFromEveryPlaceReachesServiceFailureAndStoresNothing() {
        int id = device.placeWidget(33);
        // This test has no Done step, so the location request is started directly.
        WeatherSyncManager.getInstance().startLocation();
        // The server knows no place near (0, 0), so the place lookup fails.
        device.fixLocation(0, 0);
        device.awaitFetch();

        // Nothing is stored, so the widget temperature stays empty, and exactly one callback, a
        // failure, arrives.
        assertNull(device.storedChannel());
        assertEquals("", device.text(id, R.id.temp_view));
        assertEquals(1, heard.size());
        assertTrue(heard.get(0) instanceof Exception);
    }

    @Test
    public void aWoeIdWithoutWeatherReachesServiceFailureOnce() throws Exception {
        WeatherSyncManager manager = WeatherSyncManager.getInstance();
        // WeatherSyncThread is an inner class, so it is built on the manager instance with
        // manager.new.
        WeatherSyncManager.WeatherSyncThread fetch = manager.new WeatherSyncThread("0,0");
        // as run() does once the place lookup has given a woeid
        fetch.onPostExecute(fetch.getChannel("f", "1"));

        // Exactly one failure is reported, and nothing is stored.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0) instanceof Exception);
        assertNull(device.storedChannel());
    }

    @Test
    public void anUnreachableServerReachesServiceFailureAndKeepsTheStoredWeather() {
        device.storeChannel("Busan", 63, 32, "Sunny", "Thu, 17 Dec 2026 09:00 AM KST");
        int id = device.placeWidget(34);
        // The default proxy selector is shared by the whole JVM, so it is restored in finally even
        // if the fetch throws.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // nothing listens on port 1: every connection is refused
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Left empty; the refused connection still reaches the fetch as an exception.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            WeatherSyncManager.getInstance().startLocation();
            device.fixLocation(SEOUL_LAT, SEOUL_LON);
            device.awaitFetch();
        } finally {
            ProxySelector.setDefault(before);
        }

        assertEquals(1, heard.size());
        // The refused connection is reported as an IOException.
        assertTrue(heard.get(0) instanceof IOException);
        // The channel stored before the fetch is kept and is still drawn.
        assertEquals("Busan", device.storedChannel().getLocation().getCity());
        assertEquals("63\u00b0F", device.text(id, R.id.temp_view));
    }

    @Test
    public void anOlderPublishDateKeepsTheStoredChannel() {
        // The stored publish date lies after the server's, so the fetched channel counts as the
        // older one.
        device.storeChannel("Busan", 63, 32, "Sunny", "Fri, 01 Jan 2100 10:00 AM UTC");
        int id = device.placeWidget(35);
        WeatherSyncManager.getInstance().startLocation();
        device.fixLocation(SEOUL_LAT, SEOUL_LON);
        device.awaitFetch();

        assertEquals("Busan", device.storedChannel().getLocation().getCity());
        assertEquals("Busan, Testland", device.text(id, R.id.location_view));
        // The listener still hears success, but with the stored channel rather than the fetched
        // one.
        assertEquals("Busan", ((Channel) heard.get(0)).getLocation().getCity());
    }

    /**
     * Each callback appends to heard, for the tests to count and inspect.
     */
    @Override
    public void serviceSuccess(Channel channel) {
        heard.add(channel);
    }

    @Override
    public void serviceFailure(Exception exception) {
        heard.add(exception);
    }

    @Override
    public void onBackgroundImageUrl(String imageUrl) {
        // Photo URLs and photo failures are recorded too, so they count toward heard.size().
        heard.add(imageUrl);
    }

    @Override
    public void onBackgroundImageFailed() {
        heard.add("failed");
    }
}
