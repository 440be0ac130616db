/*
 * Acts as an app widget configuration screen: it reads the widget ID from the launching intent and
 * shows the stored time format, temperature unit, text color and refresh interval as highlighted
 * button choices. Clicks change only the working fields and button backgrounds. Nothing is stored
 * until Done, which writes the four values through PreferHelper, redraws the widget via
 * WeatherWidgetProvider, returns RESULT_OK with the widget ID, starts location through
 * WeatherSyncManager and closes. Colors come from a ColorPickerDialog whose choice arrives in
 * onColorSelected; leaving any other way keeps the RESULT_CANCELED set in onCreate.
 */
package kr.co.braretro.technology.clock.widget.free.view;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.kobakei.ratethisapp.RateThisApp;

import kr.co.braretro.technology.clock.widget.free.R;
import kr.co.braretro.technology.clock.widget.free.WeatherWidgetProvider;
import kr.co.braretro.technology.clock.widget.free.data.WeatherSyncManager;
import kr.co.braretro.technology.clock.widget.free.util.PreferHelper;

/**
 * Implements the picker listener so chosen colors come back to this activity, plus the ad fragment
 * listener, whose callback is empty.
 */
public class WeatherWidgetConfigure extends AppCompatActivity implements ColorPickerDialogListener, AdFragment.OnAdFragmentListener {
  private static final String TAG = WeatherWidgetConfigure.class.getSimpleName();

  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * Passed to the color picker and echoed back as dialogId; with a single picker the callbacks do
   * not check it.
   */
  private static final int DIALOG_ID = 0;
  /**
   * Set to this activity in onCreate and handed to save as the context for the widget update.
   */
  Context mContext;
  private LinearLayout mainLayout;
  private RelativeLayout splashLayout;

  /**
   * Stays invalid when the launching intent carries no widget ID.
   */
  int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
  /**
   * Working copies of the settings: setupUI overwrites them from PreferHelper, the click handler
   * changes them, and save persists them.
   */
  int mTemperatureUnit = PreferHelper.TEMPERATURE_FMT_FAHRENHEIT;
  int mTimeFormat = PreferHelper.TIME_FORMAT_12;
  int mTextColor = Color.WHITE;
  // refresh interval index: 0 = 10 min, 1 = 20 min, 2 = 40 min, 3 = 1 hour
  int mUpdateTime = 0;
  WeatherSyncManager mWeatherSyncManager;
  /**
   * Buttons in toggle groups: the selected one gets the enable color and its siblings get the
   * disable color.
   */
  RelativeLayout btn_hour_12, btn_hour_24;
  RelativeLayout btn_temp_f, btn_temp_c;
  RelativeLayout btn_default_color, btn_select_color;
  RelativeLayout btn_10min, btn_20min, btn_40min, btn_hour;
  RelativeLayout btn_done;

  private LinearLayout bottomLayout;

  /**
   * Swaps in the splash view and dims the system bars with the low-profile flag on API 11 and
   * above. Unlike hideActionBar, it calls the action bar without a null check, so the theme must
   * supply one.
   */
  public void hideLayout() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      int uiOptions =
        View.SYSTEM_UI_FLAG_LOW_PROFILE;
      getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    getSupportActionBar().hide();
    mainLayout.setVisibility(View.INVISIBLE);
    splashLayout.setVisibility(View.VISIBLE);

  }

  /**
   * Reverses hideLayout: it clears the system UI flags, shows the action bar and swaps the main
   * layout back in.
   */
  public void showLayout() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;

      getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    getSupportActionBar().show();
    splashLayout.setVisibility(View.INVISIBLE);
    mainLayout.setVisibility(View.VISIBLE);

  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    mContext = this;

    mWeatherSyncManager = WeatherSyncManager.getInstance();

    // Set first, so that backing out or finishing early tells the host to cancel the widget
    // placement; only save replaces it with RESULT_OK.
    setResult(RESULT_CANCELED);
    // The layout must be inflated before setupUI, because its findViewById calls would otherwise
    // return null.
    setContentView(R.layout.weather_widget_configure);
    hideActionBar();
    setupUI();

  }

  private void hideActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
  }

  View.OnClickListener mOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Option cases set the matching field and recolor every button in that group, so the
      // highlights match what Done will save.
      switch (v.getId()) {
        case R.id.btn_hour_12:
          btn_hour_12.setBackgroundColor(getResources().getColor(R.color.enable));
          btn_hour_24.setBackgroundColor(getResources().getColor(R.color.disable));
          mTimeFormat = PreferHelper.TIME_FORMAT_12;
          break;
        case R.id.btn_hour_24:
          btn_hour_12.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_hour_24.setBackgroundColor(getResources().getColor(R.color.enable));
          mTimeFormat = PreferHelper.TIME_FORMAT_24;
          break;
        case R.id.btn_temp_f:
          btn_temp_f.setBackgroundColor(getResources().getColor(R.color.enable));
          btn_temp_c.setBackgroundColor(getResources().getColor(R.color.disable));
          mTemperatureUnit = PreferHelper.TEMPERATURE_FMT_FAHRENHEIT;
          break;
        case R.id.btn_temp_c:
          btn_temp_f.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_temp_c.setBackgroundColor(getResources().getColor(R.color.enable));
          mTemperatureUnit = PreferHelper.TEMPERATURE_FMT_CELSIUS;
          break;
        case R.id.btn_default_color:
          // Resets the color to opaque white, the same value getTextColor falls back to, and
          // paints the custom swatch white to match.
          mTextColor = Color.WHITE;
          btn_default_color.setBackgroundColor(getResources().getColor(R.color.enable));
          btn_select_color.setBackgroundColor(Color.WHITE);
          break;
        case R.id.btn_select_color:
          // The default highlight is cleared before the picker opens. mTextColor changes only in
          // onColorSelected, so dismissing the picker keeps the previous color. The picker starts
          // at the current color and offers an alpha slider.
          btn_default_color.setBackgroundColor(getResources().getColor(R.color.disable));
          ColorPickerDialog.newBuilder()
            .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
            .setAllowPresets(false)
            .setDialogId(DIALOG_ID)
            .setColor(mTextColor)
            .setShowAlphaSlider(true)
            .show(WeatherWidgetConfigure.this);
          break;
        case R.id.btn_10min:
          btn_10min.setBackgroundColor(getResources().getColor(R.color.enable));
          btn_20min.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_40min.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_hour.setBackgroundColor(getResources().getColor(R.color.disable));
          // These indices must match the case labels in setupUI's switch, which restores the
          // highlight from the stored index.
          mUpdateTime = 0;
          break;
        case R.id.btn_20min:
          btn_10min.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_20min.setBackgroundColor(getResources().getColor(R.color.enable));
          btn_40min.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_hour.setBackgroundColor(getResources().getColor(R.color.disable));
          mUpdateTime = 1;
          break;
        case R.id.btn_40min:
          btn_10min.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_20min.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_40min.setBackgroundColor(getResources().getColor(R.color.enable));
          btn_hour.setBackgroundColor(getResources().getColor(R.color.disable));
          mUpdateTime = 2;
          break;
        case R.id.btn_hour:
          btn_10min.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_20min.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_40min.setBackgroundColor(getResources().getColor(R.color.disable));
          btn_hour.setBackgroundColor(getResources().getColor(R.color.enable));
          mUpdateTime = 3;
          break;
        case R.id.btn_done:
          // save must run before execute, because the result set in save reaches the host only if
          // it is set before execute calls finish().
          save(mContext, mTimeFormat, mTemperatureUnit, mTextColor, mUpdateTime);
          execute();
          // Disabling the button stops a second tap from saving and starting location again while
          // the activity closes.
          btn_done.setEnabled(false);
          break;
      }
    }
  };

  /**
   * Binds every option button to the shared listener, reads the target widget ID, then loads the
   * stored settings and paints the matching highlights.
   */
  public void setupUI() {

    mainLayout = findViewById(R.id.mainLayout);
    splashLayout = findViewById(R.id.splashLayout);

    btn_hour_12 = findViewById(R.id.btn_hour_12);
    btn_hour_12.setOnClickListener(mOnClickListener);

    btn_hour_24 = findViewById(R.id.btn_hour_24);
    btn_hour_24.setOnClickListener(mOnClickListener);

    btn_temp_f = findViewById(R.id.btn_temp_f);
    btn_temp_f.setOnClickListener(mOnClickListener);

    btn_temp_c = findViewById(R.id.btn_temp_c);
    btn_temp_c.setOnClickListener(mOnClickListener);

    btn_default_color = findViewById(R.id.btn_default_color);
    btn_default_color.setOnClickListener(mOnClickListener);

    btn_select_color = findViewById(R.id.btn_select_color);
    btn_select_color.setOnClickListener(mOnClickListener);

    btn_10min = findViewById(R.id.btn_10min);
    btn_10min.setOnClickListener(mOnClickListener);

    btn_20min = findViewById(R.id.btn_20min);
    btn_20min.setOnClickListener(mOnClickListener);

    btn_40min = findViewById(R.id.btn_40min);
    btn_40min.setOnClickListener(mOnClickListener);

    btn_hour = findViewById(R.id.btn_hour);
    btn_hour.setOnClickListener(mOnClickListener);

    btn_done = findViewById(R.id.btn_done);
    btn_done.setOnClickListener(mOnClickListener);

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // A missing extra leaves the ID at INVALID_APPWIDGET_ID.
      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      // finish() does not return from this method, so the rest of setupUI still runs and paints
      // the buttons before the activity closes with RESULT_CANCELED.
      finish();
    }

    mTimeFormat = PreferHelper.getTimeFormat(this);
    mTemperatureUnit = PreferHelper.getTemperatureUnit(this);
    mTextColor = PreferHelper.getTextColor(this);
    mUpdateTime = PreferHelper.getUpdateTime(this);
    if (mTimeFormat == PreferHelper.TIME_FORMAT_12) {
      btn_hour_12.setBackgroundColor(getResources().getColor(R.color.enable));
      btn_hour_24.setBackgroundColor(getResources().getColor(R.color.disable));

    } else {
      btn_hour_12.setBackgroundColor(getResources().getColor(R.color.disable));
      btn_hour_24.setBackgroundColor(getResources().getColor(R.color.enable));
    }

    if (mTemperatureUnit == PreferHelper.TEMPERATURE_FMT_FAHRENHEIT) {
      btn_temp_f.setBackgroundColor(getResources().getColor(R.color.enable));
      btn_temp_c.setBackgroundColor(getResources().getColor(R.color.disable));
    } else {
      btn_temp_f.setBackgroundColor(getResources().getColor(R.color.disable));
      btn_temp_c.setBackgroundColor(getResources().getColor(R.color.enable));
    }

    // Only exactly opaque white counts as the default. Any other color, including white with
    // reduced alpha from the picker, leaves the default button unhighlighted, and the swatch shows
    // the color either way.
    if (mTextColor == Color.WHITE) {
      btn_default_color.setBackgroundColor(getResources().getColor(R.color.enable));
      btn_select_color.setBackgroundColor(mTextColor);

    } else {
      btn_default_color.setBackgroundColor(getResources().getColor(R.color.disable));
      btn_select_color.setBackgroundColor(mTextColor);
    }

    // Values outside 0–3 match no case and leave all four interval buttons with their layout
    // backgrounds.
    switch (mUpdateTime) {
      case 0:
        btn_10min.setBackgroundColor(getResources().getColor(R.color.enable));
        btn_20min.setBackgroundColor(getResources().getColor(R.color.disable));
        btn_40min.setBackgroundColor(getResources().getColor(R.color.disable));
        btn_hour.setBackgroundColor(getResources().getColor(R.color.disable));
        break;

      case 1:
        btn_10min.setBackgroundColor(getResources().getColor(R.color.disable));
        btn_20min.setBackgroundColor(getResources().getColor(R.color.enable));
        btn_40min.setBackgroundColor(getResources().getColor(R.color.disable));
        btn_hour.setBackgroundColor(getResources().getColor(R.color.disable));
        break;

      case 2:
        btn_10min.setBackgroundColor(getResources().getColor(R.color.disable));
        btn_20min.setBackgroundColor(getResources().getColor(R.color.disable));
        btn_40min.setBackgroundColor(getResources().getColor(R.color.enable));
        btn_hour.setBackgroundColor(getResources().getColor(R.color.disable));
        break;
      case 3:
        btn_10min.setBackgroundColor(getResources().getColor(R.color.disable));
        btn_20min.setBackgroundColor(getResources().getColor(R.color.disable));
        btn_40min.setBackgroundColor(getResources().getColor(R.color.disable));
        btn_hour.setBackgroundColor(getResources().getColor(R.color.enable));
        break;
    }
  }

  public void onPause() {
    super.onPause();

  }

  public void onResume() {
    super.onResume();

  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d(TAG, "onStart");
    // Registers this start with RateThisApp before asking it to show its rating dialog if its
    // conditions are met.
    RateThisApp.onStart(this);
    RateThisApp.showRateDialogIfNeeded(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.d(TAG, "onStop");
  }

  /**
   * Persists the four settings under the shared preference keys, pushes them straight to the
   * widget named by mAppWidgetId, and sets RESULT_OK. Preferences are written through this
   * activity, while the widget update uses the context argument.
   */
  public void save(Context context, int timeFormat, int temperatureUnit, int textColor, int updateTime) {
    Log.d(TAG, "save timeFormat: " + timeFormat + ", temperatureUnit: " + temperatureUnit + ", textColor: "
            + textColor + ", updateTime: " + updateTime);
    PreferHelper.setTimeFormat(this, timeFormat);
    PreferHelper.setTemperatureUnit(this, temperatureUnit);
    PreferHelper.setTextColor(this, textColor);
    PreferHelper.setUpdateTime(this, updateTime);
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    // Passes the new values directly, so the widget is redrawn with them before the screen closes.
    WeatherWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId, timeFormat, temperatureUnit, textColor, updateTime);

    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    // The result intent carries EXTRA_APPWIDGET_ID so the host can match the result to the widget
    // being configured.
    setResult(RESULT_OK, resultValue);
  }

  /**
   * Starts location through the shared sync manager instance, then closes the screen, which
   * delivers the result set earlier.
   */
  public void execute() {
    Log.d(TAG, "execute");
    mWeatherSyncManager = WeatherSyncManager.getInstance();
    mWeatherSyncManager.startLocation();

    finish();

  }

  @Override
  public void onColorSelected(int dialogId, @ColorInt int color) {
    // Only the field and swatch change here; the color is stored only when Done is tapped.
    mTextColor = color;
    btn_select_color.setBackgroundColor(color);
  }

  @Override
  public void onDialogDismissed(int dialogId) {

  }

  @Override
  public void onAdEvent(int event, int errorCode) {

  }
}
