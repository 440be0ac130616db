/*
 * Test driver that stands in for the launcher and the device. Its constructor resets the managers'
 * statics by reflection, because Robolectric keeps them between tests. Tests then place widgets,
 * send broadcasts, feed location fixes and read the widget's text views. Each of these steps runs
 * the main looper afterwards, so receivers and posted work have finished before the test checks
 * anything. awaitFetch and waitFor bridge to the background threads.
 */
package kr.co.braretro.technology.clock.widget.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import kr.co.braretro.technology.clock.widget.free.data.TimeSyncManager;
import kr.co.braretro.technology.clock.widget.free.data.WeatherSyncManager;
import kr.co.braretro.technology.clock.widget.free.location.CoreLocationManager;
import kr.co.braretro.technology.clock.widget.free.model.Channel;
import kr.co.braretro.technology.clock.widget.free.util.PreferHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Plays the home screen's and the device's part: binds widget ids, sends the broadcasts Android
 * sends, gives location fixes, and reads what the widget shows.
 */
public class Device {

    /**
     * Each Device is bound to the current test's application, and the other fields are derived
     * from it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    public final ComponentName provider = new ComponentName(app, WeatherWidgetProvider.class);
    public final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    public Device() {
        newProcess();
        // as on a device, each update replaces the widget's views whole
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        // fixLocation simulates its fixes on this provider.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Robolectric gives each test a new application but keeps the statics of the test before, so
     * the process-wide managers are started afresh here, as a new process would start them.
     */
    private void newProcess() {
        // Returns the instance left over from an earlier test, which is why its fields are
        // rewritten below.
        WeatherSyncManager weather = WeatherSyncManager.getInstance();
        // its receiver field is cleared when unregistered: a new process has it again
        Object receiver = get(weather, "mReceiver");
        // Keeps the first receiver ever seen in a static field. For example, test 1 finds one and
        // stores it; test 2 finds null after an unregister and puts the stored one back.
        weatherReceiver = receiver != null ? receiver : weatherReceiver;
        // Nulls every non-primitive, non-final field except the receiver, including statics, as a
        // new process would have them.
        fresh(weather, "mReceiver");
        set(weather, "mReceiver", weatherReceiver);
        set(weather, "mContext", app);
        // The location manager is rebuilt on the new application, so it does not keep a reference
        // to the previous test's context.
        weather.mLocationManager = new CoreLocationManager(app, weather);
        // Registers only when no receiver for this action exists yet in the new application, so
        // the receivers are never registered twice.
        if (shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).isEmpty()) {
            weather.registerReceiver();
        }

        TimeSyncManager time = TimeSyncManager.getInstance();
        fresh(time, "mTimeInfoReceiver");
        // Same reset for the time manager; its context field is set directly, without reflection.
        time.mContext = app;
        if (shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty()) {
            time.registerReceiver();
        }
        set(null, WeatherWidgetProvider.class, "mContext", null);
    }

    /**
     * Static, so it survives from one Device and application to the next.
     */
    private static Object weatherReceiver;

    /**
     * Looks only at the object's own class, not its superclasses; a missing field fails the test
     * with an AssertionError.
     */
    private static Object get(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Primitives cannot hold null and final fields cannot be written, so both are skipped. Static
     * fields are written with a null target.
     */
    private static void fresh(Object object, String keep) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (!field.getName().equals(keep) && !field.getType().isPrimitive()
                    && (field.getModifiers() & Modifier.FINAL) == 0) {
                set(Modifier.isStatic(field.getModifiers()) ? null : object, object.getClass(), field.getName(), null);
            }
        }
    }

    private static void set(Object object, String name, Object value) {
        set(object, object.getClass(), name, value);
    }

    /**
     * The class is passed separately so that a static field can be set with no instance at hand,
     * as done for WeatherWidgetProvider.
     */
    private static void set(Object object, Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void idle() {
        // Runs every task queued on the main looper, including broadcast deliveries and
        // runOnUiThread posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void send(Intent intent) {
        // sendBroadcast only queues the broadcast; idle delivers it before returning.
        app.sendBroadcast(intent);
        idle();
    }

    /** What a launcher does when a widget is dropped on the home screen. */
    public int placeWidget(int id) {
        // The id is bound first so that the update broadcast's id belongs to the provider. ENABLED
        // then UPDATE is the order a launcher sends for a first widget.
        shadowOf(widgets).bindAppWidgetId(id, provider);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    public TextView view(int widgetId, int viewId) {
        return (TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(viewId);
    }

    public String text(int widgetId, int viewId) {
        return view(widgetId, viewId).getText().toString();
    }

    public void fixLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix gets the current time, as a real fix would carry.
        location.setTime(System.currentTimeMillis());
        // Hands the fix to the listeners registered on the provider; idle then runs their
        // main-thread work.
        shadowOf(locations).simulateLocation(location);
        idle();
    }

    /** Waits for the weather fetch that a location fix started, then delivers its broadcasts. */
    public void awaitFetch() {
        try {
            // Reads the manager's private fetch thread; when no fetch has started it is null, and
            // only idle runs.
            Thread fetch = (Thread) get(WeatherSyncManager.getInstance(), "mWeatherSyncThread");
            if (fetch != null) {
                // Waits at most 15 s. If the thread is still running after that, the method goes
                // on and the test sees whatever has arrived.
                fetch.join(15000);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The fetch's results are queued on the main looper, so idle delivers them here.
        idle();
    }

    /** Runs the main looper until the app's background work makes done true, for 15 s at most. */
    public boolean waitFor(BooleanSupplier done) {
        // Polls every 50 ms until the deadline. For example, work that finishes after 120 ms is
        // seen on about the third pass.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Returns false at the deadline instead of throwing, so the test can assert on the result.
        return false;
    }

    public Channel storedChannel() {
        try {
            // A parse error in the stored text fails the test instead of returning.
            return PreferHelper.getWeatherChannel(app);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores weather as a fetch before would have stored it. */
    public void storeChannel(String city, int temp, int code, String text, String pubDate) {
        try {
            Channel channel = new Channel();
            // Builds the JSON with unquoted keys and single-quoted values, which org.json's
            // lenient parser accepts. A city or text that contains a single quote would break the
            // text. The first forecast row reuses the given code; the second row's values are
            // fixed.
            channel.populate(new org.json.JSONObject("{units:{temperature:F},location:{city:'" + city
                    + "',country:Testland},wind:{},atmosphere:{},astronomy:{},item:{pubDate:'" + pubDate
                    + "',condition:{code:" + code + ",temp:" + temp + ",text:'" + text
                    + "'},forecast:[{day:Mon,code:" + code + ",high:50,low:40},{day:Tue,code:32,high:51,low:41}]}}"));
            // Stored through the same helper that MainActivity reads from.
            PreferHelper.setWeatherChannel(app, channel);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The repeating alarm that starts the given service, or null. */
    public ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Returns the first scheduled alarm whose saved intent targets the service's class name;
        // intents without a component are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }
}
