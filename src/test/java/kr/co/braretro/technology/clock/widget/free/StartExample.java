/*
 * Runs the app end to end in a single Robolectric test and prints what each step shows instead of
 * asserting. The steps are: placing the widget, changing its choices on the configure screen, a
 * location fix that brings the weather, and tapping the temperature to open the main screen. Each
 * step builds on the one before, since the configure choices and the fetched weather are what the
 * later prints show. The widget and printLit helpers read text back from the hosted widget views
 * and from the configure layout.
 */
package kr.co.braretro.technology.clock.widget.free;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.braretro.technology.clock.widget.free.view.WeatherWidgetConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as a home screen and a device would, and prints what a
 * person sees after each step. Needs the replacement server: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private final Device device = new Device();

    @Test
    public void run() {
        // Every later step uses this id, both in the configure intent and in the widget reads.
        int id = device.placeWidget(1);
        widget("The widget is placed", id);

        // The configure screen reads the widget id from this extra.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WeatherWidgetConfigure screen = Robolectric.buildActivity(WeatherWidgetConfigure.class, configure).setup().get();
        System.out.println("\n== The configure screen opens; lit choices:");
        // A button counts as lit when its background equals the enable colour, so the same walk
        // works before and after the taps.
        printLit(screen.findViewById(R.id.mainLayout), screen.getResources().getColor(R.color.enable));
        for (int button : new int[] {R.id.btn_hour_24, R.id.btn_temp_c, R.id.btn_20min}) {
            screen.findViewById(button).performClick();
        }
        System.out.println("-- tapped 24h, \u00b0C, 20 min; lit now:");
        printLit(screen.findViewById(R.id.mainLayout), screen.getResources().getColor(R.color.enable));
        screen.findViewById(R.id.btn_done).performClick();
        device.idle();
        // -1 is Activity.RESULT_OK; any other code prints as CANCELED.
        System.out.println("-- tapped Done: result " + (shadowOf(screen).getResultCode() == -1 ? "OK" : "CANCELED")
                + " for widget " + shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
                + ", screen closing: " + screen.isFinishing());
        widget("The widget after Done", id);

        // The fix comes after Done, so the weather arrives in the configured widget.
        device.fixLocation(37.56, 126.98);
        device.awaitFetch();
        widget("A network fix near Seoul; the weather arrives", id);

        shadowOf(device.widgets).getViewFor(id).findViewById(R.id.temp_view).performClick();
        device.idle();
        Intent started = shadowOf(device.app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // The main screen starts its own fetch, so it needs a second fix and a second wait.
        device.fixLocation(37.56, 126.98);
        device.awaitFetch();
        // The result is not checked; if the photo never came, the last line prints the background
        // as plain.
        device.waitFor(() -> main.findViewById(R.id.main_layout).getBackground() instanceof BitmapDrawable);
        System.out.println("\n== Tapped the temperature: " + started.getComponent().getShortClassName() + " opens");
        View layout = main.findViewById(R.id.main_layout);
        System.out.println(text(layout, R.id.text_location) + " | " + text(layout, R.id.text_temperature) + " | "
                + text(layout, R.id.text_condition));
        RecyclerView rows = main.findViewById(R.id.recycler_forecast);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + text(row, R.id.text_day_of_week) + "  high " + text(row, R.id.text_high)
                    + "  low " + text(row, R.id.text_low));
        }
        System.out.println("background: " + (layout.getBackground() instanceof BitmapDrawable
                ? "a photo of the condition" : "plain"));
    }

    /**
     * Prints one line of the widget's hosted texts, from the time through to the update text.
     */
    private void widget(String step, int id) {
        System.out.println("\n== " + step + ":");
        System.out.println(device.text(id, R.id.time_view) + " " + device.text(id, R.id.am_pm) + " | "
                + device.text(id, R.id.date_view) + " | " + device.text(id, R.id.location_view) + " | "
                + device.text(id, R.id.temp_view) + " " + device.text(id, R.id.condition_view) + " | updated "
                + device.text(id, R.id.update_view));
    }

    /**
     * Walks the view tree depth first. A child is printed as lit when its background is a
     * ColorDrawable of the enable colour and it is not Done; its first child must then be a
     * TextView, whose text is printed. Other ViewGroups are searched further, except
     * RelativeLayouts, which are skipped whole.
     */
    private static void printLit(ViewGroup group, int enable) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) child.getBackground()).getColor() == enable
                    && child.getId() != R.id.btn_done) {
                System.out.println("  [" + ((TextView) ((ViewGroup) child).getChildAt(0)).getText() + "]");
            } else if (child instanceof ViewGroup && !(child instanceof RelativeLayout)) {
                printLit((ViewGroup) child, enable);
            }
        }
    }

    /**
     * Throws if the id is missing under parent or does not belong to a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
