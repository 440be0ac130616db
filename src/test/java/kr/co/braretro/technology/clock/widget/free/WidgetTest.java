/*
 * Checks the widget from placing to removal. It covers what the widget draws at first, redraws on
 * the time tick and the clock alarm without losing stored weather, the smaller layout for a
 * keyguard host, and cleanup when the last widget goes. The tests work through broadcasts and
 * saved alarm intents, as the system would, and read the results from the hosted views. The last
 * test places a widget again in the same process to see that the cleanup leaves new alarms usable.
 */
package kr.co.braretro.technology.clock.widget.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import kr.co.braretro.technology.clock.widget.free.service.WeatherUpdateService;
import kr.co.braretro.technology.clock.widget.free.service.WidgetUpdateService;
import kr.co.braretro.technology.clock.widget.free.util.DateTimeUtils;
import kr.co.braretro.technology.clock.widget.free.util.PreferHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Placing the widget, keeping time, the lock screen layout and removal. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Device device = new Device();

    @Test
    public void placedWidgetShowsTimeAndDateAndSetsBothAlarms() {
        int id = device.placeWidget(11);

        // The 12-hour clock is the default: two-digit hours up to 12 and minutes 00 to 59.
        assertTrue(device.text(id, R.id.time_view).matches("(0\\d|1[0-2]):[0-5]\\d"));
        assertTrue(device.text(id, R.id.am_pm).matches("AM|PM"));
        assertEquals(DateTimeUtils.getDateString(), device.text(id, R.id.date_view));
        // With no colour picked, the time text is white.
        assertEquals(Color.WHITE, device.view(id, R.id.time_view).getCurrentTextColor());
        // Intervals are in milliseconds: 30000 is the 30-second redraw and 10 × 60000 the
        // ten-minute weather fetch.
        assertEquals(30000, device.alarmFor(WidgetUpdateService.class).interval);
        assertEquals(10 * 60000, device.alarmFor(WeatherUpdateService.class).interval);
    }

    @Test
    public void timeTickAndClockAlarmRedrawAndKeepStoredWeather() {
        // weather stored by an earlier process
        device.storeChannel("Busan", 63, 0, "Unknown", "Thu, 17 Dec 2026 09:00 AM KST");
        int id = device.placeWidget(12);
        // The placed widget already shows the stored temperature before any fetch.
        assertEquals("63\u00b0F", device.text(id, R.id.temp_view));

        // A tick redraw must read the stored weather again rather than blank it.
        device.send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals("63\u00b0F", device.text(id, R.id.temp_view));
        assertEquals("Busan, Testland", device.text(id, R.id.location_view));
        // a code of 0 or below shows the unknown-weather icon
        ImageView icon = (ImageView) shadowOf(device.widgets).getViewFor(id).findViewById(R.id.weather_view);
        // The icon bitmap is identified by the resource it was created from.
        assertEquals(R.drawable.ic_condition3200,
                shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());

        // the 30-second alarm starts WidgetUpdateService, which asks for the redraw
        Intent started = shadowOf(device.alarmFor(WidgetUpdateService.class).operation).getSavedIntent();
        // Starts the service with flags 0 and start id 1, from the exact intent the alarm would
        // fire.
        Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1);
        // Runs queued work, so the redraw the service asks for is finished before the views are
        // read.
        device.idle();
        assertEquals("63\u00b0F", device.text(id, R.id.temp_view));
        assertEquals("Unknown", device.text(id, R.id.condition_view));
        assertEquals("Thu, 17 Dec 2026 09:00 AM KST", device.text(id, R.id.update_view));
    }

    @Test
    public void keyguardHostGetsTheSmallLayout() {
        int id = device.placeWidget(13);
        // The home-screen text size is the baseline for both changes below.
        float large = device.view(id, R.id.time_view).getTextSize();

        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
        // The options are both stored in the manager and sent in the broadcast, so the provider
        // sees the keyguard category from either source.
        device.widgets.updateAppWidgetOptions(id, options);
        device.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(device.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        float small = device.view(id, R.id.time_view).getTextSize();
        assertTrue(small < large);

        options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN);
        device.widgets.updateAppWidgetOptions(id, options);
        device.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(device.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        // Switching back to the home-screen category must restore the original size; 0.01 allows
        // for float rounding.
        assertEquals(large, device.view(id, R.id.time_view).getTextSize(), 0.01);
    }

    @Test
    public void removingTheLastWidgetForgetsItsIdCancelsAlarmsAndReceivers() {
        int id = device.placeWidget(14);
        // The id is stored in preferences so that the deletion can be seen clearing it.
        device.app.getSharedPreferences(PreferHelper.PREFS_NAME, 0).edit()
                .putInt(PreferHelper.PREF_APP_WIDGET_ID_KEY, id).commit();

        device.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(device.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // After the delete, the stored id reads back as 0.
        assertEquals(0, PreferHelper.loadAppWidgetId(device.app));

        // Deleting one widget leaves the alarms in place; only disabling, which comes when no
        // widget is left, cancels them.
        assertNotNull(device.alarmFor(WidgetUpdateService.class));
        device.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(device.provider));
        assertNull(device.alarmFor(WidgetUpdateService.class));
        assertNull(device.alarmFor(WeatherUpdateService.class));
        // Disabling also unregisters the time-tick and user-present receivers.
        assertTrue(shadowOf(device.app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
        assertTrue(shadowOf(device.app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).isEmpty());

        // a widget placed again in the same process gets alarms that can still start their services
        device.placeWidget(15);
        // The new alarms' pending intents must not be cancelled, or they could not start their
        // services.
        assertFalse(shadowOf(device.alarmFor(WidgetUpdateService.class).operation).isCanceled());
        assertFalse(shadowOf(device.alarmFor(WeatherUpdateService.class).operation).isCanceled());
    }
}
