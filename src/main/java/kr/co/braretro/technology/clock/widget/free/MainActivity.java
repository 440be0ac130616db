/*
 * Shows the weather on the main screen. onCreate fills the views from the stored channel at once,
 * then registers the activity as the sync manager's listener and starts a location lookup. The
 * lookup's answer comes back through serviceSuccess or serviceFailure. Every view change is posted
 * with runOnUiThread, because views may only be touched on the main thread. After a success the
 * activity asks for a photo of the condition, downloads it in onBackgroundImageUrl and sets it as
 * the layout's background. onDestroy drops the listener, so the singleton stops calling a finished
 * screen.
 */
package kr.co.braretro.technology.clock.widget.free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import kr.co.braretro.technology.clock.widget.free.adapter.ForecastItemAdapter;
import kr.co.braretro.technology.clock.widget.free.data.WeatherSyncManager;
import kr.co.braretro.technology.clock.widget.free.model.Channel;
import kr.co.braretro.technology.clock.widget.free.model.Forecast;
import kr.co.braretro.technology.clock.widget.free.util.PreferHelper;

import org.json.JSONException;

/**
 * The main screen, opened from the widget: the current weather, the forecast rows and a photo of
 * the current condition as background. The sync manager's callbacks arrive on background threads.
 */
public class MainActivity extends AppCompatActivity implements WeatherSyncManager.WeatherSyncListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * The process-wide singleton, shared with the widget side; this activity is its listener from
     * onCreate until onDestroy.
     */
    private WeatherSyncManager mWeatherSyncManager;
    private View mMainLayout;
    private TextView mTextLocation;
    private TextView mTextTemperature;
    private TextView mTextCondition;
    private ForecastItemAdapter mForecastItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mMainLayout = findViewById(R.id.main_layout);
        mTextLocation = findViewById(R.id.text_location);
        mTextTemperature = findViewById(R.id.text_temperature);
        mTextCondition = findViewById(R.id.text_condition);

        RecyclerView recyclerView = findViewById(R.id.recycler_forecast);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty, so the list shows no rows until showChannel hands the adapter a forecast
        // list.
        mForecastItemAdapter = new ForecastItemAdapter(new ArrayList<Forecast>());
        recyclerView.setAdapter(mForecastItemAdapter);

        mWeatherSyncManager = WeatherSyncManager.getInstance();
        mWeatherSyncManager.setListener(this);

        // The stored weather first, then a fresh fetch for the device's position.
        try {
            Channel channel = PreferHelper.getWeatherChannel(this);
            // With nothing stored or readable, the views keep the layout's own text until
            // serviceSuccess fills them.
            if (channel != null) {
                showChannel(channel, mWeatherSyncManager.extractForecasts(channel.getItem()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWeatherSyncManager.startLocation();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared only while it is still this instance, so another MainActivity
        // that registered itself later keeps getting callbacks.
        if (mWeatherSyncManager.mListener == this) {
            mWeatherSyncManager.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Must run on the main thread. For example, temp 72 with unit F shows as "72°F", and the place
     * shows as "City, Country".
     */
    private void showChannel(Channel channel, ArrayList<Forecast> forecasts) {
        mTextLocation.setText(channel.getLocation().getCity() + ", " + channel.getLocation().getCountry());
        mTextTemperature.setText(channel.getItem().getCondition().getTemp() + "\u00b0" + channel.getUnits().getTemperature());
        mTextCondition.setText(channel.getItem().getCondition().getText());
        // The forecast list comes in separately from the channel: extracted from the stored item
        // at start, or taken from the manager after a fetch.
        mForecastItemAdapter.setForecasts(forecasts);
        mForecastItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void serviceSuccess(final Channel channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showChannel(channel, mWeatherSyncManager.getForecasts());
            }
        });
        // Runs on the callback's thread after the view update has been posted, so the text shows
        // without waiting for the photo.
        mWeatherSyncManager.requestWeatherBackground();
    }

    @Override
    public void serviceFailure(Exception exception) {
        // On failure the views keep what they show; only a short toast tells the user.
        Log.e(TAG, "serviceFailure: " + exception);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, R.string.weather_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackgroundImageUrl(String imageUrl) {
        // Already on the search's thread, so the photo is loaded here.
        try {
            InputStream inputStream = new URL(imageUrl).openStream();
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // decodeStream gives null when the bytes are not a decodable image, and that case
            // takes the same path as a failed download.
            if (bitmap == null) {
                onBackgroundImageFailed();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bitmap was decoded off the main thread; only setting the background is
                    // posted to the main thread.
                    mMainLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            });
        } catch (Exception e) {
            // Any error here, whether a malformed URL or a network or decode failure, ends in
            // onBackgroundImageFailed.
            Log.e(TAG, "onBackgroundImageUrl: " + e);
            onBackgroundImageFailed();
        }
    }

    @Override
    public void onBackgroundImageFailed() {
        // The layout's plain background stays.
        Log.d(TAG, "onBackgroundImageFailed");
    }
}
