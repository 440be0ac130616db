package kr.co.braretro.technology.clock.widget.free.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import kr.co.braretro.technology.clock.widget.free.data.WeatherSyncManager;

/**
 * Started by the weather alarm: fetches the weather for the device's position again.
 */
public class WeatherUpdateService extends Service {

    private static final String TAG = WeatherUpdateService.class.getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The same lookup the configure screen's Done starts; the result reaches the widgets
        // through ACTION_UPDATE_WEATHER.
        WeatherSyncManager.getInstance().startLocation();
    }
}
