/*
 * Gathers values shared across the widget code: target codes for the home and lock screens,
 * broadcast action strings, integer codes for ad events, and device ID strings. The static members
 * are read directly from the class. The last three fields belong to each instance, so a Constants
 * object can also hold one widget's id, minimum height and target.
 */
package kr.co.braretro.technology.clock.widget.free.data;

public class Constants {

    /**
     * The two target codes are distinct ints, so they can be compared with ==.
     */
    public static final int TARGET_HOME_SCREEN = 0;
    public static final int TARGET_LOCK_SCREEN = 1;

    public static final String ACTION_WIDGET_LAUNCH = "kr.co.braretro.technology.clock.widget.ACTION_LAUNCH";
    public static final String ACTION_WIDGET_CLICK = "kr.co.braretro.technology.clock.widget.CLICK";
    /**
     * TimeSyncManager broadcasts this action when a time broadcast arrives and no listener is set.
     */
    public static final String ACTION_WIDGET_UPDATE = "kr.co.braretro.technology.clock.widget.ACTION_UPDATE_WIDGET";
    public static final String ACTION_WIDGET_WEATHER_UPDATE = "kr.co.braretro.technology.clock.widget.ACTION_UPDATE_WEATHER";

    /**
     * Five distinct codes, 0 through 4, so one int can say which ad event happened.
     */
    public static final int ON_AD_OPEND = 0;
    public static final int ON_AD_CLOSED = 1;
    public static final int ON_AD_LEFT_APPLICATION = 2;
    public static final int ON_AD_FAILED_TO_LOAD = 3;
    public static final int ON_AD_LOADED = 4;

    public  static final String MY_NEXUS4_2_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER_1";
    public  static final String MY_NEXUS4_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER_2";
    public  static final String MY_NEXUS5_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER_3";
    public  static final String MY_GALAXY2_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER_4";
    public  static final String MY_NEXUS5X_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER_5";

    /**
     * Unlike everything above, these are per-object fields, and appWidgetId starts at 0 until it
     * is set.
     */
    public int appWidgetId = 0;
    public int minHeightDp;

    public int target;
}
