/*
 * Singleton that forwards system time broadcasts and schedules two repeating service alarms. The
 * first getInstance() call builds the instance, which registers a receiver for time ticks, time
 * changes and time zone changes on the application context. Each broadcast goes to the current
 * OnTimeChangeListener, or, when none is set, is turned into an ACTION_WIDGET_UPDATE broadcast.
 * Separately, setWidgetUpdateAlarm and setWeatherUpdateAlarm start WidgetUpdateService and
 * WeatherUpdateService on repeating alarms, and removeWidgetUpdateAlarm and
 * releaseWeatherUpdateAlarm cancel them and drop the cached PendingIntent so the next set call
 * builds a new one.
 */
package kr.co.braretro.technology.clock.widget.free.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import kr.co.braretro.technology.clock.widget.free.MainApplication;
import kr.co.braretro.technology.clock.widget.free.service.WeatherUpdateService;
import kr.co.braretro.technology.clock.widget.free.service.WidgetUpdateService;

public class TimeSyncManager {

    static final String TAG = TimeSyncManager.class.getSimpleName();

    /**
     * In milliseconds: 30000 ms fires the widget update every 30 seconds.
     */
    private static final int WIDGET_UPDATE_INTERVAL = 30000;

    private PendingIntent mWeatherUpdateIntent;
    public Context mContext;

    private static AlarmManager mWidgetUpdateAlarmManager;
    private AlarmManager mWeatherUpdateAlarmManager;

    private PendingIntent mWidgetUpdatePendingIntent;

    public interface OnTimeChangeListener{
        public void onTimeChanged();
    }

    /**
     * Only one listener is held at a time; a new one replaces the old one, and null brings back
     * the broadcast fallback.
     */
    public OnTimeChangeListener mListener;

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        mListener = listener;
    }

    /**
     * The holder class is initialized by the JVM on first access, which creates the instance
     * lazily and only once, even across threads.
     */
    public static TimeSyncManager getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private final static TimeSyncManager instance = new TimeSyncManager();
    }

    /**
     * Instance field initializers run before this body, so mTimeInfoReceiver is already assigned
     * when registerReceiver() uses it.
     */
    private TimeSyncManager() {
        Log.d(TAG, "TimeSyncManager");

        mContext = MainApplication.get();
        registerReceiver();
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, which is why a
        // Context registration is used here.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        mContext.registerReceiver(mTimeInfoReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        if (mTimeInfoReceiver != null) {
            mContext.unregisterReceiver(mTimeInfoReceiver);
        }
    }

    /**
     * Runs for every tick, which comes once a minute, as well as for clock and time zone changes.
     */
    BroadcastReceiver mTimeInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onTimeChanged();
            } else {
                Log.e(TAG, "mListener is null");

                // Refetches the application context before sending the fallback broadcast.
                mContext = MainApplication.get();
                Intent broadCastIntent = new Intent(Constants.ACTION_WIDGET_UPDATE);
                mContext.sendBroadcast(broadCastIntent);
            }
        }
    };

    public void setWidgetUpdateAlarm() {
        Context context = MainApplication.get();
        mWidgetUpdateAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WidgetUpdateService.class);

        // The PendingIntent is created once and reused until the alarm is removed, so later calls
        // replace the same alarm rather than adding another.
        if (mWidgetUpdatePendingIntent == null) {
            mWidgetUpdatePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // ELAPSED_REALTIME counts from boot, ignores wall-clock changes and does not wake the
        // device, and a start time of "now" makes the first update fire at once.
        mWidgetUpdateAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), WIDGET_UPDATE_INTERVAL, mWidgetUpdatePendingIntent);
    }

    /**
     * Both parts are needed: cancel() on the PendingIntent voids it, and AlarmManager.cancel
     * removes the scheduled alarm. Nulling the field makes the next set call create a fresh
     * PendingIntent.
     */
    public void removeWidgetUpdateAlarm() {
        if (mWidgetUpdateAlarmManager != null && mWidgetUpdatePendingIntent != null) {
            mWidgetUpdatePendingIntent.cancel();
            mWidgetUpdateAlarmManager.cancel(mWidgetUpdatePendingIntent);
            mWidgetUpdatePendingIntent = null;
        }
    }

    /**
     * Maps a setting index to milliseconds: 0 to 10, 1 to 20, 2 to 40 and 3 to 60 minutes. Any
     * other value keeps the 10-minute default, so 2 gives 40 * 60000 = 2,400,000 ms and 7 gives
     * 600,000 ms.
     */
    public int getInterval(int updateTime) {
        int updateCycle = 10;  // default
        int minute = 60000;     //minute

        switch (updateTime){
            case 0:
                updateCycle = 10;
                break;
            case 1:
                updateCycle = 20;
                break;
            case 2:
                updateCycle = 40;
                break;
            case 3:
                updateCycle = 60;
                break;
            default:
                break;
        }
        return updateCycle * minute;
    }

    public void setWeatherUpdateAlarm(int updateTime) {
        mContext = MainApplication.get();

        int interval = getInterval(updateTime);
        mWeatherUpdateAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, WeatherUpdateService.class);

        if (mWeatherUpdateIntent == null) {
            mWeatherUpdateIntent= PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Like the widget alarm, the first weather update fires at once, and calling this again
        // with a new setting replaces the interval on the same PendingIntent.
        mWeatherUpdateAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, mWeatherUpdateIntent);
    }

    /**
     * Does nothing if the weather alarm was never set or is already released, so calling it again
     * is harmless.
     */
    public void releaseWeatherUpdateAlarm() {
        if (mWeatherUpdateAlarmManager != null && mWeatherUpdateIntent != null) {
            mWeatherUpdateIntent.cancel();
            mWeatherUpdateAlarmManager.cancel(mWeatherUpdateIntent);
            mWeatherUpdateIntent = null;
        }
    }
}
