/*
 * Drives the main screen through the widget and checks what it shows: stored weather, a fetched
 * forecast, a photo background and how readable the forecast rows are over that photo. Most tests
 * place a widget on the shared Device and tap it through tapTemperature, which builds the
 * MainActivity that the tap started. They then give a location fix and wait for the fetch before
 * reading views. The over, contrast and luminance helpers turn colours into a contrast ratio, so
 * readability is asserted as a number. One test checks the Photos JSON round trip on its own, and
 * the last one taps the clock instead of the temperature.
 */
package kr.co.braretro.technology.clock.widget.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.braretro.technology.clock.widget.free.model.Photos;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Tapping the widget, and the main screen with its photo background. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own Device, shared by the
     * helpers below.
     */
    private final Device device = new Device();

    /**
     * Clicks the temperature view in the widget's hosted view and runs queued work. It then
     * asserts that the next started activity is MainActivity and builds it from that exact intent
     * with setup, so the screen gets whatever the tap put in the intent. If the tap started
     * nothing, getComponent is called on null and throws.
     */
    private MainActivity tapTemperature(int widgetId) {
        shadowOf(device.widgets).getViewFor(widgetId).findViewById(R.id.temp_view).performClick();
        device.idle();
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /**
     * The view under this id must be a TextView, or the cast throws.
     */
    private String text(MainActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingTheTemperatureOpensTheMainScreenWithTheStoredWeather() {
        // No location fix is given in this test, so whatever the screen shows has to come from the
        // store.
        device.storeChannel("Busan", 63, 32, "Sunny", "Thu, 17 Dec 2026 09:00 AM KST");
        MainActivity screen = tapTemperature(device.placeWidget(41));
        // Runs work the screen queued while starting, before any view is read.
        device.idle();

        assertEquals("Busan, Testland", text(screen, R.id.text_location));
        assertEquals("63\u00b0F", text(screen, R.id.text_temperature));
        assertEquals("Sunny", text(screen, R.id.text_condition));
        RecyclerView rows = screen.findViewById(R.id.recycler_forecast);
        // The stored channel gives two forecast rows. The second must read Tue with a 51° high and
        // a 41° low, with no unit letter, unlike the F on the current temperature.
        assertEquals(2, rows.getChildCount());
        assertEquals("Tue", ((TextView) rows.getChildAt(1).findViewById(R.id.text_day_of_week)).getText().toString());
        assertEquals("51\u00b0", ((TextView) rows.getChildAt(1).findViewById(R.id.text_high)).getText().toString());
        assertEquals("41\u00b0", ((TextView) rows.getChildAt(1).findViewById(R.id.text_low)).getText().toString());
    }

    @Test
    public void aFetchForASunnyPlaceEndsWithAPhotoBackground() {
        MainActivity screen = tapTemperature(device.placeWidget(42));
        // The fix comes after the screen is up, so the fetch the screen starts has a location to
        // use.
        device.fixLocation(37.56, 126.98);
        device.awaitFetch();

        assertEquals("Seoul, South Korea", text(screen, R.id.text_location));
        // Counts the adapter's items rather than child views, so the five forecasts count even
        // before the list lays them out.
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.recycler_forecast)).getAdapter().getItemCount());
        // The photo arrives after the weather, so waitFor keeps checking until the background is a
        // bitmap; false means it never became one.
        assertTrue(device.waitFor(() -> screen.findViewById(R.id.main_layout).getBackground() instanceof BitmapDrawable));
    }

    @Test
    public void theForecastRowsStayReadableOnALightPhoto() {
        MainActivity screen = tapTemperature(device.placeWidget(45));
        device.fixLocation(64.15, -21.94);
        device.awaitFetch();
        View main = screen.findViewById(R.id.main_layout);
        assertTrue(device.waitFor(() -> main.getBackground() instanceof BitmapDrawable));

        // The photo's top-left pixel is taken as the colour behind every row.
        int photo = ((BitmapDrawable) main.getBackground()).getBitmap().getPixel(0, 0);
        RecyclerView rows = screen.findViewById(R.id.recycler_forecast);
        // All five rows must exist as child views here, since each one is checked below.
        assertEquals(5, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            Drawable backing = row.getBackground();
            // A row without a background lets the photo show through: transparent has alpha 0, so
            // over returns the photo pixel unchanged. A row that has a backing must use a
            // ColorDrawable, or the cast fails.
            int behind = over(backing == null ? Color.TRANSPARENT : ((ColorDrawable) backing).getColor(), photo);
            for (int id : new int[] {R.id.text_day_of_week, R.id.text_high, R.id.text_low}) {
                // Each of the three texts needs a ratio of at least 4.5 against the colour behind
                // it.
                assertTrue(contrast(((TextView) row.findViewById(id)).getCurrentTextColor(), behind) >= 4.5);
            }
            Drawable icon = ((ImageView) row.findViewById(R.id.image_icon)).getDrawable();
            // The icon is sampled at (24, 24) and needs a ratio of only 3, the lower bar used here
            // for graphics.
            assertTrue(contrast(((BitmapDrawable) icon).getBitmap().getPixel(24, 24), behind) >= 3);
        }
    }

    /** The colour seen where top, with its alpha, lies over an opaque bottom. */
    private static int over(int top, int bottom) {
        // Mixes each channel by the top colour's alpha. Black at alpha 128 over white gives a =
        // 128/255 ≈ 0.502, so each channel becomes round(255 × 0.498) = 127. The result is always
        // opaque.
        float a = Color.alpha(top) / 255f;
        return Color.rgb(Math.round(Color.red(top) * a + Color.red(bottom) * (1 - a)),
                Math.round(Color.green(top) * a + Color.green(bottom) * (1 - a)),
                Math.round(Color.blue(top) * a + Color.blue(bottom) * (1 - a)));
    }

    /** The WCAG contrast ratio of two opaque colours. */
    private static double contrast(int one, int two) {
        // Adding 0.05 to both luminances keeps pure black from giving a zero divisor. White
        // against black gives 1.05 / 0.05 = 21, the highest ratio, and any colour against itself
        // gives 1.
        double a = luminance(one) + 0.05;
        double b = luminance(two) + 0.05;
        // Dividing the larger value by the smaller makes the order of the arguments irrelevant.
        return Math.max(a, b) / Math.min(a, b);
    }

    /**
     * Gives relative luminance, from 0 for black to 1 for white. Each sRGB channel is linearised
     * and then weighted, with green counting most and blue least. Alpha is ignored, so callers
     * must pass opaque colours.
     */
    private static double luminance(int color) {
        double sum = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            // A channel at or below 0.03928 of full scale lies on the straight part of the sRGB
            // curve and is divided by 12.92. Brighter channels go through the 2.4 power, so c = 1
            // adds exactly its weight.
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    @Test
    public void foundPhotosSurviveTheirJSON() throws Exception {
        Photos found = new Photos();
        // The org.json parser accepts the unquoted keys and single-quoted values used here.
        found.populate(new JSONObject("{page:1,total:1,photo:[{id:'51005',secret:'e7f8a9b0',server:'65535',title:'Snowy street'}]}"));
        Photos again = new Photos();
        // The second Photos is built only from what the first wrote out, so an id or server that
        // toJSON drops fails the asserts below.
        again.populate(found.toJSON());

        assertEquals(1, again.getPhotoArray().length);
        assertEquals("51005", again.getPhotoArray()[0].getId());
        assertEquals("65535", again.getPhotoArray()[0].getServer());
    }

    @Test
    public void aConditionWithNoPhotoKeepsThePlainBackground() {
        MainActivity screen = tapTemperature(device.placeWidget(43));
        device.fixLocation(35.68, 139.65);
        device.awaitFetch();

        assertEquals("Partly Cloudy", text(screen, R.id.text_condition));
        // The background stays plain, so there is no change to wait for. Instead the test waits
        // for the log line that marks the photo lookup as failed.
        assertTrue(device.waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("onBackgroundImageFailed"))));
        // The plain ColorDrawable can be taken as final only once that failure is known.
        assertTrue(screen.findViewById(R.id.main_layout).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void tappingTheTimeOpensTheInstalledClockApp() {
        // A clock activity with a main launcher filter is added to the package manager, so the
        // widget has an app to find.
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(clock);
        try {
            // addIntentFilterForActivity declares a checked exception. It is rethrown as an
            // AssertionError, so the test fails without needing a throws clause.
            shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(clock, launcher);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        int id = device.placeWidget(44);

        shadowOf(device.widgets).getViewFor(id).findViewById(R.id.time_view).performClick();
        device.idle();
        // The time tap must start exactly the registered clock component.
        assertEquals(clock, shadowOf(device.app).getNextStartedActivity().getComponent());
    }
}
