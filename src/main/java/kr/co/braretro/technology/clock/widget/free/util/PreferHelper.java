/*
 * Stores the weather clock widget's settings and cached weather in one SharedPreferences file
 * named PREFS_NAME, through static accessors. Most accessors hand a fixed key and a fallback
 * default to PreferUtil; the widget-ID pair uses SharedPreferences directly. Keys are used exactly
 * as declared, with no widget ID appended, so every widget instance reads and writes the same
 * values. The weather Channel is cached as JSON text from its toJSON and rebuilt on read through
 * populate.
 */
package kr.co.braretro.technology.clock.widget.free.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import kr.co.braretro.technology.clock.widget.free.model.Channel;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferHelper {
  private static final String TAG = PreferHelper.class.getSimpleName();

  /**
   * Every accessor here passes this file name, so changing it leaves previously saved settings
   * behind under the old name.
   */
  public static final String PREFS_NAME = "kr.co.braretro.technology.clock.widget.WeatherWidget";
  /**
   * Used as the whole key despite the trailing underscore; loadAppWidgetId and removeAppwidgetId
   * never append an ID to it.
   */
  public static final String PREF_APP_WIDGET_ID_KEY = "APP_WIDGET_ID_";
  public static final String PREF_TEMP_UNIT_KEY = "TEMP_UNIT_";
  public static final String PREF_TEXT_COLOR_KEY = "TEXT_COLOR_";
  public static final String PREF_UPDATE_TIME_KEY = "UPDATE_TIME_";
  public static final String PREF_TIME_FORMAT_KEY = "TIME_FORMAT_";
  public static final String PREF_LATITUDE = "LATITUDE";
  public static final String PREF_LONGITUDE = "LONGITUDE";
  public static final String PREF_FORECAST_VIEW_KEY = "FORECAST_VIEW_";
  public static final String PREF_WOEID = "WOEID";
  public static final String PREF_PREMIUM = "premium";

  public static final String PREF_INITIAL_SETUP = "INITIAL_SETUP";

  /**
   * Private, so these two values can only be reached through their typed accessors below.
   */
  private static final String PREF_LAST_REQUEST_TIME = "LAST_REQUEST_TIME";
  private static final String PREF_WEATHER_CHANNEL = "WEATHER_CHANNEL";
  /**
   * The configure screen stores these codes for time format and temperature unit, so renumbering
   * them changes the meaning of values already saved.
   */
  public static final int TIME_FORMAT_12 = 0;
  public static final int TIME_FORMAT_24 = 1;
  public static final int TEMPERATURE_FMT_FAHRENHEIT = 0;
  public static final int TEMPERATURE_FMT_CELSIUS = 1;
  public static final int RESOLUTION_WVGA = 0;
  public static final int RESOLUTION_WXGA = 1;
  public static final int DATE_FORMAT_0 = 0;
  public static final int DATE_FORMAT_1 = 1;
  public static final float FONTSIZE_NORMAL = 1.0f;
  public static final float FONTSIZE_BIG = 1.3f;
  public static final float FONTSIZE_SMALL = 0.66f;

  public static boolean isPremium(Context context) {
    return PreferUtil.read(context, PREFS_NAME, PREF_PREMIUM, false);
  }

  public static void setPremium(Context context, boolean premium) {
    PreferUtil.write(context, PREFS_NAME, PREF_PREMIUM, premium);
  }

  public static void setTimeFormat(Context context, int timeFormat) {
    PreferUtil.write(context, PREFS_NAME, PREF_TIME_FORMAT_KEY, timeFormat);
  }

  public static int getTimeFormat(Context context) {
    // Falls back to the 12-hour code when nothing is saved.
    return PreferUtil.read(context, PREFS_NAME, PREF_TIME_FORMAT_KEY, TIME_FORMAT_12);
  }

  public static void setTemperatureUnit(Context context, int temperatureUnit) {
    PreferUtil.write(context, PREFS_NAME, PREF_TEMP_UNIT_KEY, temperatureUnit);
  }

  public static int getTemperatureUnit(Context context) {
    return PreferUtil.read(context, PREFS_NAME, PREF_TEMP_UNIT_KEY, TEMPERATURE_FMT_FAHRENHEIT);
  }

  public static void setTextColor(Context context, int textColor) {
    PreferUtil.write(context, PREFS_NAME, PREF_TEXT_COLOR_KEY, textColor);
  }

  public static int getTextColor(Context context) {
    // Defaults to opaque white, the exact value the configure screen treats as its default-color
    // choice.
    return PreferUtil.read(context, PREFS_NAME, PREF_TEXT_COLOR_KEY, Color.WHITE);
  }

  public static void setUpdateTime(Context context, int updateTime) {
    PreferUtil.write(context, PREFS_NAME, PREF_UPDATE_TIME_KEY, updateTime);
  }

  public static int getUpdateTime(Context context) {
    // Default 0 selects the first refresh-interval option on the configure screen.
    return PreferUtil.read(context, PREFS_NAME, PREF_UPDATE_TIME_KEY, 0);
  }

  public static void setForecastVisible(Context context, boolean forecastVisible) {
    PreferUtil.write(context, PREFS_NAME, PREF_FORECAST_VIEW_KEY, forecastVisible);
  }

  public static boolean getForecastVisible(Context context) {
    return PreferUtil.read(context, PREFS_NAME, PREF_FORECAST_VIEW_KEY, false);
  }

  /**
   * Returns 0 when no ID has been stored under the shared key.
   */
  public static int loadAppWidgetId(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return prefs.getInt(PREF_APP_WIDGET_ID_KEY, 0);
  }

  public static void removeAppwidgetId(Context context, int appWidgetId) {
    // commit() writes synchronously, so the calling thread waits until the entry is removed from
    // the file.
    SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    prefs.remove(PREF_APP_WIDGET_ID_KEY);
    prefs.commit();
  }

  public static void setLatitude(Context context, float latitude) {
    PreferUtil.write(context, PREFS_NAME, PREF_LATITUDE, latitude);
  }

  public static float getLatitude(Context context) {
    // Returns 0.0f when unset, which cannot be told apart from a stored coordinate of 0.
    return PreferUtil.read(context, PREFS_NAME, PREF_LATITUDE, 0.0f);
  }

  public static void setLongitude(Context context, float longitude) {
    PreferUtil.write(context, PREFS_NAME, PREF_LONGITUDE, longitude);
  }

  public static float getLongitude(Context context) {
    return PreferUtil.read(context, PREFS_NAME, PREF_LONGITUDE, 0.0f);
  }

  public static void setInitialSetup(Context context, boolean initialValue) {
    PreferUtil.write(context, PREFS_NAME, PREF_INITIAL_SETUP, initialValue);
  }

  public static boolean isInitialSetup(Context context) {
    // Reads false until setInitialSetup(true) has been stored.
    return PreferUtil.read(context, PREFS_NAME, PREF_INITIAL_SETUP, false);
  }

  public static void setWoeId(Context context, String woeId) {
    PreferUtil.write(context, PREFS_NAME, PREF_WOEID, woeId);
  }

  public static String getWoeId(Context context) {
    // Returns an empty string rather than null when nothing is stored, so callers test for
    // emptiness.
    return PreferUtil.read(context, PREFS_NAME, PREF_WOEID, "");
  }

  public static void setLastRequestTime(Context context, long requestTime) {
    PreferUtil.write(context, PREFS_NAME, PREF_LAST_REQUEST_TIME, requestTime);
  }

  public static long getLastRequestTime(Context context) {
    return PreferUtil.read(context, PREFS_NAME, PREF_LAST_REQUEST_TIME, 0L);
  }

  public static void setWeatherChannel(Context context, Channel weatherChannel) {
    // weatherChannel must be non-null, otherwise toJSON() throws NullPointerException before
    // anything is written.
    String weatherChannelString = weatherChannel.toJSON().toString();
    PreferUtil.write(context, PREFS_NAME, PREF_WEATHER_CHANNEL, weatherChannelString);
  }

  /**
   * Returns null when no channel is cached (the stored text is empty). Malformed stored text makes
   * the JSONObject constructor throw JSONException to the caller; otherwise a new Channel is
   * filled by populate.
   */
  public static Channel getWeatherChannel(Context context) throws JSONException {
    Channel channel = null;
    String weatherChannelString = PreferUtil.read(context, PREFS_NAME, PREF_WEATHER_CHANNEL, "");
    if (!TextUtils.isEmpty(weatherChannelString)) {
      JSONObject data = new JSONObject(weatherChannelString);
      if (data != null) {
        channel = new Channel();
        channel.populate(data);
      }
    }
    return channel;
  }
}
