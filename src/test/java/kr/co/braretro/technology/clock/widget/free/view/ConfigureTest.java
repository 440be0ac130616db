/*
 * Checks the configure screen. It covers which buttons start lit from the stored choices, and that
 * Done stores the new choices, reschedules the weather alarm, redraws the widget and returns the
 * id with RESULT_OK. It also checks that a picked colour reaches the widget text and that opening
 * without an id cancels. Each tap is a performClick followed by device.idle, so queued work
 * finishes before the next check.
 */
package kr.co.braretro.technology.clock.widget.free.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import kr.co.braretro.technology.clock.widget.free.Device;
import kr.co.braretro.technology.clock.widget.free.R;
import kr.co.braretro.technology.clock.widget.free.service.WeatherUpdateService;
import kr.co.braretro.technology.clock.widget.free.util.PreferHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Configuring the widget. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    private final Device device = new Device();

    /**
     * An id of 0 means no extra at all, which is how the cancel test opens the screen.
     */
    private WeatherWidgetConfigure open(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        if (widgetId != 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        return Robolectric.buildActivity(WeatherWidgetConfigure.class, intent).setup().get();
    }

    /**
     * Buttons show their state through their background colour; any other drawable fails the cast.
     */
    private int background(Activity activity, int buttonId) {
        return ((ColorDrawable) activity.findViewById(buttonId).getBackground()).getColor();
    }

    private void tap(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        device.idle();
    }

    @Test
    public void doneStoresChoicesReschedulesRedrawsAndReturnsTheId() {
        int id = device.placeWidget(21);
        // A stored update choice of 3 must light the hour button when the screen opens.
        PreferHelper.setUpdateTime(device.app, 3);
        WeatherWidgetConfigure screen = open(id);
        int enable = screen.getResources().getColor(R.color.enable);
        int disable = screen.getResources().getColor(R.color.disable);
        // By default the 12-hour clock, Fahrenheit and the default colour are lit.
        assertEquals(enable, background(screen, R.id.btn_hour_12));
        assertEquals(disable, background(screen, R.id.btn_hour_24));
        assertEquals(enable, background(screen, R.id.btn_temp_f));
        assertEquals(enable, background(screen, R.id.btn_default_color));
        assertEquals(enable, background(screen, R.id.btn_hour));
        assertEquals(disable, background(screen, R.id.btn_10min));

        tap(screen, R.id.btn_hour_24);
        tap(screen, R.id.btn_temp_c);
        tap(screen, R.id.btn_40min);
        // The update choices are exclusive: lighting 40 minutes dims the hour button.
        assertEquals(enable, background(screen, R.id.btn_40min));
        assertEquals(disable, background(screen, R.id.btn_hour));
        tap(screen, R.id.btn_done);

        assertEquals(PreferHelper.TIME_FORMAT_24, PreferHelper.getTimeFormat(device.app));
        assertEquals(PreferHelper.TEMPERATURE_FMT_CELSIUS, PreferHelper.getTemperatureUnit(device.app));
        // 40 minutes is stored as choice 2, and the alarm interval becomes 40 × 60000 ms.
        assertEquals(2, PreferHelper.getUpdateTime(device.app));
        assertEquals(40 * 60000, device.alarmFor(WeatherUpdateService.class).interval);
        // On the 24-hour clock the hours run 00 to 23 and AM/PM is empty.
        assertTrue(device.text(id, R.id.time_view).matches("([01]\\d|2[0-3]):[0-5]\\d"));
        assertEquals("", device.text(id, R.id.am_pm));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Done also starts network location updates, which the weather fetch uses.
        assertFalse(shadowOf(device.locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pickedColourColoursEveryWidgetText() {
        int id = device.placeWidget(22);
        WeatherWidgetConfigure screen = open(id);

        tap(screen, R.id.btn_select_color);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hex field in the colour picker library's dialog.
        EditText hex = dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        hex.requestFocus();
        // An ARGB hex value, applied when OK is pressed.
        hex.setText("FF00C853");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle();
        // The select button's background shows the picked colour.
        assertEquals(0xFF00C853, background(screen, R.id.btn_select_color));
        tap(screen, R.id.btn_done);

        // The colour must reach all four texts, not only the time.
        for (int view : new int[] {R.id.time_view, R.id.am_pm, R.id.date_view, R.id.location_view}) {
            assertEquals(0xFF00C853, device.view(id, view).getCurrentTextColor());
        }
        assertEquals(0xFF00C853, PreferHelper.getTextColor(device.app));
    }

    @Test
    public void openedWithoutAWidgetIdItClosesCancelled() {
        // Without a widget id, the screen closes at once with RESULT_CANCELED.
        WeatherWidgetConfigure screen = open(0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
