/*
 * Each time it is started, pushes a new RemoteViews of the weather_widget layout to every
 * WeatherWidgetProvider widget, then broadcasts Constants.ACTION_WIDGET_UPDATE. onBind returns
 * null, so clients cannot bind to it.
 */
package kr.co.braretro.technology.clock.widget.free.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import kr.co.braretro.technology.clock.widget.free.R;
import kr.co.braretro.technology.clock.widget.free.WeatherWidgetProvider;
import kr.co.braretro.technology.clock.widget.free.data.Constants;

public class WidgetUpdateService extends Service {

    private static final String TAG = WidgetUpdateService.class.getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Context context = getApplicationContext();

        // The RemoteViews has no setter calls, so the widgets show the layout's defaults until
        // something fills them in.
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.weather_widget);
        ComponentName thisWidget = new ComponentName(context, WeatherWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, views);

        // The broadcast is sent only after updateAppWidget, so the reset layout is in place before
        // the update action goes out.
        Intent broadCastIntent = new Intent(Constants.ACTION_WIDGET_UPDATE);
        context.sendBroadcast(broadCastIntent);
    }
}
