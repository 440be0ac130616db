package kr.co.braretro.technology.clock.widget.free;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context is what the process-wide managers keep, since they outlive any
 * receiver, service or activity.
 */
public class MainApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context get() {
        return mContext;
    }
}
