/*
 * Drives a home and lock-screen widget that shows the clock, the date and cached weather.
 * Broadcasts arrive in onReceive. The platform update action registers the sync receivers and
 * schedules the clock and weather alarms through TimeSyncManager. The custom update action and
 * time-change callbacks redraw the widget, and the weather-update action first reloads the stored
 * channel. Each redraw goes refreshAppWidget → isLargeLayout → buildLayout → updateAppWidget,
 * which fills the date and time, weather, location and tap intents into one RemoteViews. Weather
 * values are cached in instance fields, while the context is a static field shared by every
 * instance and by the static settings method.
 */
package kr.co.braretro.technology.clock.widget.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import kr.co.braretro.technology.clock.widget.free.data.Constants;
import kr.co.braretro.technology.clock.widget.free.data.ResourceManager;
import kr.co.braretro.technology.clock.widget.free.data.TimeSyncManager;
import kr.co.braretro.technology.clock.widget.free.data.WeatherSyncManager;
import kr.co.braretro.technology.clock.widget.free.model.Channel;
import kr.co.braretro.technology.clock.widget.free.model.Condition;
import kr.co.braretro.technology.clock.widget.free.model.Forecast;
import kr.co.braretro.technology.clock.widget.free.model.Item;
import kr.co.braretro.technology.clock.widget.free.model.Location;
import kr.co.braretro.technology.clock.widget.free.util.DateTimeUtils;
import kr.co.braretro.technology.clock.widget.free.util.PreferHelper;

import org.json.JSONException;

public class WeatherWidgetProvider extends AppWidgetProvider implements TimeSyncManager.OnTimeChangeListener {

	private static final String TAG = "WeatherWidgetProvider";
    
	// 시계
    private static final String[] CLOCK_PACKAGES = new String[] {
		"ch.bitspin.timely", //
		"com.google.android.deskclock", //
		"com.android.deskclock", //
		"com.htc.android.worldclock", //
		"com.motorola.blur.alarmclock", //
		"com.sonyericsson.alarm", //
		"com.sec.android.app.clockpackage"};

    // 날씨 
    private static final String[] WEATHER_PACKAGES = new String[] { //
    	"com.yahoo.mobile.client.android.weather", //
    	"com.weather.Weather", //
    	"com.accuweather.android", //
    	"com.aws.android", //
    	"com.devexpert.weather", //
    	"com.google.android.apps.genie.geniewidget", //
    	"com.android.apps.genie.geniewidget", //
    	"com.sec.android.widgetapp.ap.hero.kweather"};
    
    
    // 날씨 매니저
    private WeatherSyncManager mWeatherSyncManager;
    
    // 시간 매니저
    private TimeSyncManager mTimeSyncManager;
    
    // 컨텍스트 
    private static Context mContext;
    
    // 날씨 채널
    private Channel mChannel;
    
    // 날씨 위치
    private Location mLocation;
    
    // 날씨 항목
    private Item mItem;

    // 날씨 조건
    private Condition mCondition;
    
    // 예측 조건
	private ArrayList<Forecast> mForecastArray;
	
	// 현재 날씨 코드
	private int mCode = 3200;
 
	// 국가
    private String mCountry = "";
    
    // 도시
    private String mCity = "";

    // 날씨 조건
    private String mConditionString = "";
    
    // 온도 단위
    private String mTempUnit = "";
    
    // 온도
    private String mTemperatureString = "";
    
    // 업데이트 시간
    private String mUpdateDate = "";
    
    // 날씨 아이콘
    private Bitmap mWeatherIcon;
    
    // 예보 아이콘
    private Bitmap mFWeatherIcon;

	/**
	 * Written by isLargeLayout on each call and read right after by the caller that passes it to
	 * buildLayout; as one field, it only holds the result for the last widget id checked.
	 */
	public boolean mIsLargeLayout = true;
	
    /**
     * Loads the stored channel through PreferHelper and, when one is present, copies its item,
     * publish date and location into fields. It then derives condition, forecasts and icon in that
     * order; setWeatherIcon reads the mCode that setWeatherCondition sets.
     */
    void refreshWeatherData() {

    	Log.d(TAG, "refreshWeatherData()");

		// On a JSONException the trace is printed and mChannel keeps its previous value, so the
		// weather shown before stays in the fields.
		try {
			mChannel = PreferHelper.getWeatherChannel(mContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(mChannel != null) {
			mItem = mChannel.getItem();
			mUpdateDate = mItem.getPubDate();
			mLocation = mChannel.getLocation();
			setWeatherCondition();
			setForecastCondition();
	        setWeatherIcon();
		}
    }
    
    /**
     * 날씨 조건 설정
     */
    public void setWeatherCondition() {
    	// Relies on mItem, mLocation and mChannel being non-null, which holds when it is reached
    	// from refreshWeatherData after they are set.
    	mCondition = mItem.getCondition();
    	mCity = mLocation.getCity();
    	mCountry = mLocation.getCountry();
    	mConditionString = mCondition.getText();
    	mTempUnit = mChannel.getUnits().getTemperature();
    	mTemperatureString = String.valueOf(mCondition.getTemp());
    	mCode = mCondition.getCode();
        // Codes of zero or below fall back to 3200, which setWeatherIcon maps to the bundled
        // default drawable; e.g. a stored code of -1 ends up drawing ic_condition3200.
        if (mCode <= 0){
        	mCode = 3200;
        }
    }
    
    /** 
     * 예보 하기 변수 설정
     */
    public void setForecastCondition() {
    	// Forecasts come from the WeatherSyncManager singleton rather than from the stored
    	// channel, so they reflect whatever that manager currently holds.
    	mWeatherSyncManager = WeatherSyncManager.getInstance();
    	mForecastArray = mWeatherSyncManager.getForecasts();
    	if(mForecastArray != null && mForecastArray.size() <= 0) {
    	}
    }
    
    /**
     * 날씨 아이콘 설정
     */
    public void setWeatherIcon() {
    	// 3200 takes the default drawable directly; any other code is turned into a drawable id by
    	// ResourceManager.getIcon.
    	if (mCode == 3200) {
    		mWeatherIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_condition3200);
    	} else {
    		mWeatherIcon = BitmapFactory.decodeResource(mContext.getResources(), ResourceManager.getIcon(mCode));    		
    	}
    }

    /**
     * 날씨 위젯 초기화
     * @param context
     */
    public void initWidget(Context context) {

		Log.d(TAG, "initWidget()");

    	// Kept in the static field so later callbacks such as onTimeChanged, which receive no
    	// context, can still reach resources and preferences.
    	mContext = context;

		// Register Broadcast Receiver
		registerReceiver();

		// 기본 날씨 아이콘
        mWeatherIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_condition3200);
        
        // Sets this provider's component state without killing the app process; the component is
        // named by literal package and class strings, so those must match the real names.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
        		new ComponentName(
        				"kr.co.braretro.technology.clock.widget.free",
        				"kr.co.braretro.technology.clock.widget.free.WeatherWidgetProvider"),
        		PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        		PackageManager.DONT_KILL_APP);

    }
    
    /**
     * 위젯 비활성화 시 컴포넌트 상태 설정
     * @param context
     */
    public void disableWidget(Context context) {

		Log.d(TAG, "disableWidget()");

        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
        		new ComponentName(
        				"kr.co.braretro.technology.clock.widget.free",
        				"kr.co.braretro.technology.clock.widget.free.WeatherWidgetProvider"),
        				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        				PackageManager.DONT_KILL_APP);
    }

    /**
     * Widget deleted
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		Log.e(TAG, "onDeleted() appWidgetIds=" + appWidgetIds);

		// A host with id 0 is created only to release each deleted id, after the id's preference
		// entry has been removed.
		AppWidgetHost host = new AppWidgetHost(context, 0);
		for (int appWidgetId : appWidgetIds) {
			PreferHelper.removeAppwidgetId(context, appWidgetId);

			host.deleteAppWidgetId(appWidgetId);
			Log.e(TAG, "onDeleted(), deleteAppWidgetId id is : " + appWidgetId);
		}

		// The remaining ids are queried afterwards only to log how many instances are left.
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class));
		if (ids != null && ids.length != 0)
			Log.d(TAG, "Widget deleted, " + ids.length + " remaining.");
		else
			Log.d(TAG, "Widget deleted, none remaining");
	}

    /**
     * Widget enabled 
     */
    @Override
    public void onEnabled(Context context) {

    	Log.d(TAG, "onEnabled");
    	
    	// Called when the first instance of this widget is placed: registers the sync receivers,
    	// sets the default icon and enables the component.
    	initWidget(context);

    }
    
    /**
     * Widget disabled
     */
    @Override
    public void onDisabled(Context context) {
    	
    	super.onDisabled(context);
    	
		// Alarms and receivers are torn down before the component setting is written.
		unregisterReceiver();

		disableWidget(context);
    }

    /**
     * Register Broadcast receiver
     */
    public void registerReceiver() {
    	
    	// 날씨 동기화 매니저
        mWeatherSyncManager = WeatherSyncManager.getInstance();
		mWeatherSyncManager.registerReceiver();
        
        // 시간 동기화 매니저
        mTimeSyncManager = TimeSyncManager.getInstance();
        // Registering this provider as listener lets TimeSyncManager call onTimeChanged, which
        // redraws using the static context.
        mTimeSyncManager.setOnTimeChangeListener(this);
        mTimeSyncManager.registerReceiver();
    }
    
    /**
     * unregister Broadcast receiver
     */
    public void unregisterReceiver() {

    	// 날씨 동기화 매니저
	    mWeatherSyncManager = WeatherSyncManager.getInstance();

	    // 시간 동기화 매니저
		mTimeSyncManager = TimeSyncManager.getInstance();
		
		// Each singleton is checked before use; the update alarms are released before the time
		// receiver is unregistered.
		if(mTimeSyncManager != null) {
			mTimeSyncManager.releaseWeatherUpdateAlarm();
			mTimeSyncManager.removeWidgetUpdateAlarm();
			mTimeSyncManager.unregisterReceiver();
		}

		if(mWeatherSyncManager != null) {
			mWeatherSyncManager.unregisterReceiver();
		}
    }

    /**
     * Receive broadcast sent by others
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    	// The base class dispatches the platform widget actions to onUpdate, onDeleted, onEnabled,
    	// onDisabled and onAppWidgetOptionsChanged; the branches below add further work for the
    	// same action.
    	super.onReceive(context, intent); 
        
        // Set on every broadcast so the static context is current before any branch or listener
        // callback needs it.
        mContext = context;

        String action = intent.getAction();
        
		// For the platform update action, super has already drawn the widgets through onUpdate;
		// this branch then registers receivers and schedules the clock alarm and the weather alarm
		// using the period read from preferences.
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
        	
			// Register Broadcast Receiver
			registerReceiver();

			// 날씨 갱신 주기
        	int updateTime = PreferHelper.getUpdateTime(context);

        	// 시간 동기화 매니저
        	mTimeSyncManager = TimeSyncManager.getInstance();
        	
            // 시계 갱신 알람 설정
        	mTimeSyncManager.setWidgetUpdateAlarm();
            
            // 날씨 업데이트
        	mTimeSyncManager.setWeatherUpdateAlarm(updateTime);
        	
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
        	
        } else if (action.equals(Constants.ACTION_WIDGET_UPDATE)) {

        	// 시간 동기화 매니저
        	mTimeSyncManager = TimeSyncManager.getInstance();
        	
    		// 시간 변경 시 위젯 갱신
        	mTimeSyncManager.setOnTimeChangeListener(this);
    		// The custom update action, sent for example by the static updateAppWidget after
    		// settings change, redraws every instance using the cached weather.
    		refreshAppWidget(context);

        } else if (action.equals(Constants.ACTION_WIDGET_WEATHER_UPDATE)) {
        	
        	// 날씨 데이터 갱신 
        	refreshWeatherData();
        	// Weather is reloaded from preferences before the redraw, so new data reaches the
        	// views in the same pass.
        	refreshAppWidget(context);
	    
        } else if (action.equals(Constants.ACTION_WIDGET_LAUNCH)) {
        	
        	// 앱 메인 화면 실행
        	launchActivity(context);
        }
    }

    public void launchActivity(Context context) {
    	
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required because the start comes from a receiver context rather than an
        // activity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);    	
    }

	/**
	 * 시간 변경 시 위젯 갱신
	 */
	@Override
	public void onTimeChanged() {		
		// Uses the static context because the listener callback passes none.
		refreshAppWidget(mContext);		
	}
    
    /**
     * Asks the manager for all instance ids of this provider class and, for each, picks the
     * layout, builds it and pushes it; with no instances the loop does nothing.
     */
    public void refreshAppWidget(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context); 
        ComponentName thisWidget = new ComponentName(context, getClass());
		int[] appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
	        // 위젯 크기 속성 변경 체크
	        isLargeLayout(context, widgetManager, appWidgetIds[i]);
			// mIsLargeLayout was just set by isLargeLayout for this same id, so the two calls must
			// stay in this order.
			RemoteViews updateViews = buildLayout(context, widgetManager, appWidgetIds[i], mIsLargeLayout);	    		
			widgetManager.updateAppWidget(appWidgetId, updateViews);
		}
    }
    
    /**
     * 위젯 UI 정의
     * @param context
     * @param appWidgetManager
     * @param appWidgetId
     * @param isLargeLayout
     * @return
     */
    public RemoteViews buildLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLargeLayout) {

    	appWidgetId = PreferHelper.loadAppWidgetId(context);

		RemoteViews updateViews;
        // The full layout serves home-screen instances and the small one the lock screen, as
        // decided by isLargeLayout.
        if (isLargeLayout) {
            updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        } else {
        	updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget_small);
        }
        updateAppWidget(context, appWidgetManager, appWidgetId, isLargeLayout, updateViews);
        return updateViews;
    }
    
    /**
     * 위젯 UI 갱신
     * @param context
     * @param appWidgetManager
     * @param appWidgetId
     * @param isLargeLayout
     * @param updateViews
     */
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLargeLayout, RemoteViews updateViews) {

    	mContext = context;

    	// Fills the given views in place: time and date, weather, location, then tap intents.
    	updateDateTimeViews(context, updateViews);
    	
		updateWeatherViews(context, updateViews);
		
		updateLocationViews(context, updateViews);
    	
		// Runs last so that, when a clock app is found, its intent replaces the launch intent on
		// date_view, because the later click action for a view is the one that applies.
		updatePendingIntent(context, updateViews);
	}
    
    public void updateDateTimeViews(Context context, RemoteViews updateViews) {
    	
    	// Colour and format are read from preferences on every redraw, so a settings change
    	// appears on the next redraw without any other state.
    	int textColor = PreferHelper.getTextColor(context);
    	int timeFormat = PreferHelper.getTimeFormat(context);
		// Both strings start in 12-hour form but are written to views only inside a branch, so a
		// format value matching neither constant leaves time_view and am_pm as they are and only
		// the date is drawn.
		String timeString = DateTimeUtils.getTimeString(PreferHelper.TIME_FORMAT_12);
		String am_pm_string = DateTimeUtils.getNoonString(PreferHelper.TIME_FORMAT_12);
		if (timeFormat == PreferHelper.TIME_FORMAT_12) {
			timeString = DateTimeUtils.getTimeString(PreferHelper.TIME_FORMAT_12);
			
			// 현재 시간
			updateViews.setTextViewText(R.id.time_view, timeString);
			updateViews.setTextColor(R.id.time_view, textColor);
			
			am_pm_string = DateTimeUtils.getNoonString(PreferHelper.TIME_FORMAT_12);
			updateViews.setTextViewText(R.id.am_pm, am_pm_string);

			updateViews.setTextColor(R.id.am_pm, textColor);
		} else if (timeFormat == PreferHelper.TIME_FORMAT_24) {
			
			timeString = DateTimeUtils.getTimeString(PreferHelper.TIME_FORMAT_24);
			
			// 현재 시간
			updateViews.setTextViewText(R.id.time_view, timeString);
			updateViews.setTextColor(R.id.time_view, textColor);
			
			am_pm_string = DateTimeUtils.getNoonString(PreferHelper.TIME_FORMAT_24);
			updateViews.setTextViewText(R.id.am_pm, am_pm_string);
			
			updateViews.setTextColor(R.id.am_pm, textColor);
		}
		
		// 현재 날짜
		updateViews.setTextViewText(R.id.date_view, DateTimeUtils.getDateString());
		updateViews.setTextColor(R.id.date_view, textColor);    	
    }
    
    public void updateLocationViews(Context context, RemoteViews updateViews) {
    	
    	int textColor = PreferHelper.getTextColor(context);
    	String locationString = mCity + ", " + mCountry;
    	updateViews.setTextColor(R.id.location_view, textColor);    	
		updateViews.setTextViewText(R.id.location_view, locationString);
    }
    
    public void updateWeatherViews(Context context, RemoteViews updateViews) {

    	int textColor = PreferHelper.getTextColor(context);
    	// A new instance has no channel yet: the stored one is loaded first, so this build fills
    	// the weather views whenever a channel is stored.
    	if(mChannel == null) {
    		refreshWeatherData();
    	}
    	if(mChannel != null) {
        	// Temperature is re-read from mCondition on each build, so the suffix is added once
        	// per redraw instead of piling up on the field; e.g. a temp of 21 with the Celsius
        	// setting shows "21°C". The number is not converted, only the suffix follows the
        	// preference, and other unit values show the bare number.
        	mTemperatureString = String.valueOf(mCondition.getTemp());
        	int temperatureUnit = PreferHelper.getTemperatureUnit(mContext);

        	if(temperatureUnit == PreferHelper.TEMPERATURE_FMT_FAHRENHEIT) {
        		mTemperatureString = mTemperatureString + "\u00b0F";
        	} else if(temperatureUnit == PreferHelper.TEMPERATURE_FMT_CELSIUS) {
        		mTemperatureString = mTemperatureString + "\u00b0C";
        	}
        	
        	updateViews.setTextViewText(R.id.temp_view, mTemperatureString);
			updateViews.setTextColor(R.id.temp_view, textColor);

			// High and low texts are cleared and the forecast areas hidden, so this method never
			// draws forecasts.
			updateViews.setTextViewText(R.id.temp_hi_view, "");
			updateViews.setTextViewText(R.id.temp_low_view, "");
			updateViews.setViewVisibility(R.id.forecast_view, View.INVISIBLE);
			updateViews.setViewVisibility(R.id.ftemp_frame, View.INVISIBLE);
        	
        	updateViews.setTextViewText(R.id.condition_view, mConditionString);
        	
        	if (mWeatherIcon != null)
        		updateViews.setBitmap(R.id.weather_view, "setImageBitmap", mWeatherIcon);

			updateViews.setTextColor(R.id.condition_view, textColor);
			// update_view shows the item's publish date string exactly as stored.
			updateViews.setTextViewText(R.id.update_view, mUpdateDate);    		
    	}

    }
    
    public void updatePendingIntent(Context context, RemoteViews updateViews) {
    	
		// set pending intent for Weather application
		Intent app_launch_intent = new Intent(Constants.ACTION_WIDGET_LAUNCH);
		// The tap broadcast returns to onReceive as ACTION_WIDGET_LAUNCH, which opens
		// MainActivity.
		PendingIntent launchIntent = PendingIntent.getBroadcast(context, 0, app_launch_intent, 0);
		updateViews.setOnClickPendingIntent(R.id.weather_view, launchIntent);
		updateViews.setOnClickPendingIntent(R.id.condition_view, launchIntent);
		updateViews.setOnClickPendingIntent(R.id.temp_view, launchIntent);
		updateViews.setOnClickPendingIntent(R.id.location_view, launchIntent);
		updateViews.setOnClickPendingIntent(R.id.date_view, launchIntent);

		// set pending intent for Clock application
		Intent clock_launch_intent = getDefaultClockIntent(context);
		// With no known clock installed, the time views get no tap action and date_view keeps the
		// launch intent.
		if(clock_launch_intent != null) {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clock_launch_intent, 0);
			updateViews.setOnClickPendingIntent(R.id.am_pm, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.time_view, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.date_view, pendingIntent);
		}
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Builds and pushes a layout for each id the platform passes, then calls super.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
        	isLargeLayout(context, appWidgetManager, appWidgetIds[i]);
			RemoteViews remoteViews = buildLayout(context, appWidgetManager, appWidgetIds[i], mIsLargeLayout);
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    /**
     * Saves the four settings, reschedules the weather alarm with the new period and broadcasts
     * ACTION_WIDGET_UPDATE so onReceive redraws every instance with them; being static, it touches
     * only the shared context field and no instance state.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
    		int timeformat, int temperatureUnit, int textColor, int updateTime) {
    	
    	mContext = context;
    	
    	// 기본 시간 매니저 설정
    	TimeSyncManager timeSyncManager = TimeSyncManager.getInstance();
    	
    	// 설정 저장
    	PreferHelper.setTimeFormat(context, timeformat);
    	PreferHelper.setTemperatureUnit(context, temperatureUnit);
    	PreferHelper.setTextColor(context, textColor);
    	PreferHelper.setUpdateTime(context, updateTime);
    	
    	// 날씨 업데이트
    	if(timeSyncManager != null) {    		
        	timeSyncManager.setWeatherUpdateAlarm(updateTime);
    	}
    	
    	Intent broadCastIntent = new Intent(Constants.ACTION_WIDGET_UPDATE);
    	context.sendBroadcast(broadCastIntent);
    }
    
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // determine the layout
        mIsLargeLayout = isLargeLayout(context, appWidgetManager, appWidgetId);

        // rebuild our layout
        RemoteViews updateViews = buildLayout(context, appWidgetManager, appWidgetId, mIsLargeLayout);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

	public boolean isLargeLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
        // handle the new layout
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	mIsLargeLayout = true;
            return mIsLargeLayout;
        }
        
        // determine the layout
        Constants cfg = new Constants();
        cfg.appWidgetId = appWidgetId;
        cfg.target = Constants.TARGET_HOME_SCREEN;
        cfg.minHeightDp = Integer.MAX_VALUE;
        Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
    
        // A missing options bundle keeps the home-screen target and so the full layout.
        if(newOptions != null) {
            cfg.minHeightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            
            // handle the keyguard layout
            cfg.target = (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) ? Constants.TARGET_LOCK_SCREEN : Constants.TARGET_HOME_SCREEN;
        }    	
        
        // Only the keyguard category selects the small layout; the height read above does not
        // affect the result.
        if (cfg.target == Constants.TARGET_LOCK_SCREEN) {
        	mIsLargeLayout = false;
            return mIsLargeLayout;
        } else {
            mIsLargeLayout = true;

            return mIsLargeLayout;
    	}
    }
    
    /**
     * Tries each clock package in array order; getPackageInfo throws NameNotFoundException for a
     * missing one, which moves on to the next. The first installed package returns its launch
     * intent, which can itself be null if that package has no launcher activity; null is returned
     * when none is installed.
     */
    public static Intent getDefaultClockIntent(Context context) {
    	
        PackageManager pm = context.getPackageManager();
        for (final String packageName : CLOCK_PACKAGES) {
            try {
                pm.getPackageInfo(packageName, 0);
                return pm.getLaunchIntentForPackage(packageName);
            } catch (PackageManager.NameNotFoundException e) { }
        }
        
        return null;
    }
    
    /**
     * Same probing as getDefaultClockIntent, over the weather package list.
     */
    public static Intent getDefaultWeatherIntent(Context context) {
    	
        PackageManager pm = context.getPackageManager();
        for (final String packageName : WEATHER_PACKAGES) {
            try {
                pm.getPackageInfo(packageName, 0);
                return pm.getLaunchIntentForPackage(packageName);
            } catch (PackageManager.NameNotFoundException e) { }
        }
        
        return null;
    }
}
