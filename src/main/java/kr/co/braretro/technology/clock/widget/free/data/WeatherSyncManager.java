/*
 * A process-wide singleton that turns a device location into weather for the clock widgets. A fix
 * from CoreLocationManager becomes a "lat,lon" string, and a WeatherSyncThread resolves that text
 * to a WOEID through a Yahoo place query, then fetches the forecast channel for that WOEID.
 * serviceSuccess checks the channel against the stored one by publication time, caches its parts
 * in fields, saves it through PreferHelper, broadcasts a widget weather update and notifies the
 * listener. The listener can also receive a random Flickr photo matching the current condition
 * text. The receiver registered at construction re-sends a generic widget update on user-present,
 * boot and package events.
 */
package kr.co.braretro.technology.clock.widget.free.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import kr.co.braretro.technology.clock.widget.free.MainApplication;
import kr.co.braretro.technology.clock.widget.free.location.CoreLocationManager;
import kr.co.braretro.technology.clock.widget.free.model.Astronomy;
import kr.co.braretro.technology.clock.widget.free.model.Atmosphere;
import kr.co.braretro.technology.clock.widget.free.model.Channel;
import kr.co.braretro.technology.clock.widget.free.model.Condition;
import kr.co.braretro.technology.clock.widget.free.model.Forecast;
import kr.co.braretro.technology.clock.widget.free.model.Item;
import kr.co.braretro.technology.clock.widget.free.model.Photo;
import kr.co.braretro.technology.clock.widget.free.model.Photos;
import kr.co.braretro.technology.clock.widget.free.model.Units;
import kr.co.braretro.technology.clock.widget.free.model.Wind;
import kr.co.braretro.technology.clock.widget.free.util.DateTimeUtils;
import kr.co.braretro.technology.clock.widget.free.util.FlickrApiHelper;
import kr.co.braretro.technology.clock.widget.free.util.HttpUtil;
import kr.co.braretro.technology.clock.widget.free.util.PreferHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WeatherSyncManager implements CoreLocationManager.OnLocationListener, FlickrApiHelper.OnFlickrHelperListener {
    private static final String TAG = WeatherSyncManager.class.getSimpleName();
    /**
     * Application context from MainApplication.get(), used for preferences, broadcasts and
     * receiver registration.
     */
    private Context mContext;

    /**
     * Yahoo application ID
     */
    private final static String YAHOO_APP_ID = "YOUR_YAHOO_APP_ID";


    /**
     * The fields from here through mCondition hold the last accepted channel and its parts.
     * serviceSuccess sets them together, and they stay null until the first success.
     */
    private ArrayList<Forecast> mForecasts;
    private Channel mChannel;
    /**
     * Set only by isValidUpdate when a fetched channel is older than the stored one, and never
     * cleared.
     */
    private Channel mPrevChannel;
    private Units mUnits;
    private Wind mWind;
    private Atmosphere mAtmosphere;
    private Astronomy mAstronomy;
    private Item mItem;
    private Condition mCondition;
    /**
     * May be null. Its callbacks are invoked on the sync thread, or on the Flickr helper's
     * callback path.
     */
    public WeatherSyncListener mListener;
    public CoreLocationManager mLocationManager;
    /**
     * Authority for the place query built in requestWoeIdXml; the forecast URL in getChannel
     * spells out the same host.
     */
    private static final String GEOPLANET_API_URL = "query.yahooapis.com";

    private Location mLocation;
    private WeatherSyncThread mWeatherSyncThread;

    /**
     * Written before onPostExecute(null) so the failure path has an exception to report; it is not
     * reset between runs.
     */
    private Exception error;

    /**
     * Raised when no weather information is found for a location.
     */
    private class LocationWeatherException extends Exception {
        LocationWeatherException(String detailMessage) {
            super(detailMessage);
        }
    }

    class WeatherSyncThread extends Thread {
        String location;

        WeatherSyncThread(String location) {
            this.location = location;
        }

        /**
         * Builds a YQL forecast query, e.g. "select * from weather.forecast where woeid in (123)
         * and u='c'", URL-encodes it and asks for JSON.
         */
        public Channel getChannel(String unit, String woeId) throws IOException, JSONException {
            // fetch the latest info from Yahoo! Weather

            String YQL = String.format("select * from weather.forecast where woeid in (%s) and u='" + unit + "'", woeId);

            String endpoint = String.format("https://query.yahooapis.com/v1/public/yql?q=%s&format=json", Uri.encode(YQL));


            // Now, we fetch the weather from Yahoo
            String result = HttpUtil.get(endpoint);

            // Parse the output as a JSON object
            JSONObject queryResults = new JSONObject(result).optJSONObject("query");

            // Extract the weather information
            int count = queryResults.optInt("count");
            // A zero count means the WOEID matched no forecast; returning null with error set
            // makes onPostExecute route to serviceFailure.
            if (count == 0) {
                error = new LocationWeatherException("No weather information found for " + location);
                return null;
            }

            // Populate weather
            Channel channel = new Channel();

            // Grab our initial array of results
            JSONObject channelJSON = queryResults.optJSONObject("results").optJSONObject("channel");
            // optJSONObject yields null when "results" or "channel" is absent, so a malformed
            // response fails here or inside populate and ends in run's catch.
            channel.populate(channelJSON);

            return channel;
        }

        @Override
        public synchronized void run() {
            String location = this.location;
            if (!TextUtils.isEmpty(location)) {

                int tempUnit = PreferHelper.getTemperatureUnit(mContext);

                // Any stored unit other than the Fahrenheit constant yields "c".
                String unit = tempUnit == PreferHelper.TEMPERATURE_FMT_FAHRENHEIT ? "f" : "c";

                try {
                    String xmlString = requestWoeIdXml(location);
                    String woeId = parseWoeId(xmlString);
                    // With an empty WOEID no place was found, which reaches the listener as a failure.
                    if (!TextUtils.isEmpty(woeId)) {
                        Channel channel = getChannel(unit, woeId);
                        onPostExecute(channel);
                    } else {
                        error = new LocationWeatherException("No place found for " + location);
                        onPostExecute(null);
                    }
                } catch (Exception exception) {
                    error = exception;
                    onPostExecute(null);
                }
            }
        }

        /**
         * Runs on the sync thread. A null channel with no error goes to serviceSuccess, which
         * ignores null.
         */
        protected void onPostExecute(Channel channel) {
            Log.d(TAG, "onPostExecute");
            if (channel == null && error != null) {
                serviceFailure(error);
            } else {
                serviceSuccess(channel);
            }
        }

    }

    public interface WeatherSyncListener {
        void serviceSuccess(Channel channel);

        void serviceFailure(Exception exception);

        void onBackgroundImageUrl(String imageUrl);

        void onBackgroundImageFailed();
    }

    /**
     * Registers the broadcast receivers as soon as the singleton is created.
     */
    private WeatherSyncManager() {
        mContext = MainApplication.get();
        mLocationManager = new CoreLocationManager(mContext, this);
        registerReceiver();
    }

    /**
     * Holder class: the instance is built on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class Singleton {
        private static final WeatherSyncManager instance = new WeatherSyncManager();
    }

    public static WeatherSyncManager getInstance() {
        return Singleton.instance;
    }

    public void setListener(WeatherSyncListener listener) {
        this.mListener = listener;
    }


    public Channel getChannel() {
        return mChannel;
    }

    public Units getUnits() {
        return mUnits;
    }

    public Wind getWind() {
        return mWind;
    }

    public Atmosphere getAtmosphere() {
        return mAtmosphere;
    }

    public Astronomy getAstronomy() {
        return mAstronomy;
    }

    public Item getItem() {
        return mItem;
    }

    public Condition getCondition() {
        return mCondition;
    }

    public ArrayList<Forecast> getForecasts() {
        return mForecasts;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * E.g. latitude 37.5 and longitude 127.0 give "37.5,127.0", which becomes the place-query
     * text.
     */
    public void requestData(Location location) {
        String locationParam = location.getLatitude() + "," + location.getLongitude();
        refreshWeather(locationParam);
    }

    public void startLocation() {
        Log.d(TAG, "startLocation");
        // stopLocation nulls the manager, so a new one is created for each restart.
        if (mLocationManager == null) {
            mLocationManager = new CoreLocationManager(mContext, this);
        }
        mLocationManager.startLocation();
    }

    public void stopLocation() {
        Log.d(TAG, "stopLocation");
        if (mLocationManager != null) {
            mLocationManager.stopLocation();
            mLocationManager = null;
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        Log.d(TAG, "onLocationUpdate");
        mLocation = location;
        PreferHelper.setLatitude(mContext, (float) location.getLatitude());
        PreferHelper.setLongitude(mContext, (float) location.getLongitude());
        if (mLocation != null) {
            // The first fix handled starts a fetch, records the request time and stops location
            // updates.
            long currentTimeMillis = DateTimeUtils.getCurrentTimeMillis();
            requestData(mLocation);
            prevTimeMillis = currentTimeMillis;
            stopLocation();
        }
    }

    long prevTimeMillis = 0;


    /**
     * Asks the widgets to update on user-present, boot and package events.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        static final String TAG = "BroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent broadCastIntent = new Intent(Constants.ACTION_WIDGET_UPDATE);
            mContext.sendBroadcast(broadCastIntent);
        }
    };


    public BroadcastReceiver registerReceiver() {
        Log.d(TAG, "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);

        // The same receiver is registered twice: once without a data scheme and once with the
        // "package" scheme.
        mContext.registerReceiver(mReceiver, filter);
        // Package events carry the package as data, so only a filter with its scheme matches them.
        IntentFilter packageFilter = new IntentFilter(filter);
        packageFilter.addDataScheme("package");
        mContext.registerReceiver(mReceiver, packageFilter);
        return mReceiver;
    }

    public void unregisterReceiver() {
        Log.d(TAG, "unregisterReceiver");

        // Nulling the field makes a second call a no-op.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The location is wrapped as text='(lat,lon)'. Uri.Builder encodes each query parameter, and
     * the raw response body is returned for parseWoeId to parse as XML.
     */
    public String requestWoeIdXml(String location) throws Exception {
        String queryString = "select * from geo.places where text='(" + location + ")'";
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("https").authority(GEOPLANET_API_URL).appendPath("v1").
                appendPath("public").appendPath("yql").
                appendQueryParameter("q", queryString).appendQueryParameter("diagnostics", "true").
                appendQueryParameter("env", "store://datatables.org/alltableswithkeys");

        String endpoint = builder.toString();


        // Fetch the place lookup result from Yahoo
        return HttpUtil.get(endpoint);

    }

    /**
     * Every place node overwrites woeId and saves it to preferences, so the last one wins. For
     * example, with three places the third WOEID is both returned and stored. With no places the
     * result is the empty string.
     */
    public String parseWoeId(String xml) {
        String woeId = "";
        XMLParser parser = new XMLParser();

        Document doc = parser.getDomElement(xml); // getting DOM element

        NodeList nl = doc.getElementsByTagName(parser.KEY_PLACE);
        // looping through all place nodes; the last WOEID found is kept
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            woeId = parser.getValue(e, parser.KEY_WOEID);

            PreferHelper.setWoeId(mContext, woeId);
        }
        return woeId;
    }

    /**
     * Copies the item's forecast array into a new list; a null item gives null rather than an
     * empty list.
     */
    public ArrayList<Forecast> extractForecasts(Item item) {
        ArrayList<Forecast> forecasts;
        if (item == null) {
            forecasts = null;
        } else {
            forecasts = new ArrayList<Forecast>();
            for (Forecast forecast : item.getForecastArray()) {
                forecasts.add(forecast);
            }
        }

        return forecasts;
    }

    /**
     * Compares the first 25 characters of each pubDate as "EEE, dd MMM yyyy hh:mm a". If the
     * stored channel reads 10:00 AM and the new one 9:00 AM on the same day, the update is
     * rejected and the stored channel is kept in mPrevChannel. Equal or later times pass. A
     * pubDate shorter than 25 characters throws, which run's catch turns into a failure.
     */
    public boolean isValidUpdate(Channel channel) {
        boolean validUpdate = true;
        Channel prevChannel = null;

        try {
            // A stored channel that cannot be read is logged and treated as absent, so the update
            // is accepted.
            prevChannel = PreferHelper.getWeatherChannel(mContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (prevChannel != null) {
            String prevPubDate = prevChannel.getItem().getPubDate();
            String pubDate = channel.getItem().getPubDate();
            if (!TextUtils.isEmpty(prevPubDate) && !TextUtils.isEmpty(pubDate)) {
                prevPubDate = prevPubDate.substring(0, 25);
                pubDate = pubDate.substring(0, 25);

                long prevTimeMillis = DateTimeUtils.dateStringToTimeMillis("EEE, dd MMM yyyy hh:mm a", prevPubDate);
                long currentTimeMillis = DateTimeUtils.dateStringToTimeMillis("EEE, dd MMM yyyy hh:mm a", pubDate);

                if (prevTimeMillis > currentTimeMillis) {
                    mPrevChannel = prevChannel;
                    validUpdate = false;
                }
            }
        }
        return validUpdate;
    }

    public void serviceSuccess(Channel channel) {
        if (channel != null) {
            if (!isValidUpdate(channel)) {
                if (mPrevChannel == null) {
                    serviceFailure(null);
                    return;
                } else {
                    // A stale channel is replaced by the newer stored one, which is then cached
                    // and saved again.
                    channel = mPrevChannel;
                }
            }

            mChannel = channel;
            mUnits = channel.getUnits();
            mWind = channel.getWind();
            mAtmosphere = channel.getAtmosphere();
            mAstronomy = channel.getAstronomy();
            mItem = channel.getItem();
            mCondition = mItem.getCondition();

            if (mForecasts == null) {
                mForecasts = new ArrayList<Forecast>();
            } else {
                mForecasts.clear();
            }
            // mForecasts ends up as the new list returned by extractForecasts, or null if the item
            // is null.
            mForecasts = extractForecasts(mItem);
            // The channel is persisted before the broadcast and the callback, so the next
            // isValidUpdate compares against it.
            PreferHelper.setWeatherChannel(mContext, channel);
            Intent intent = new Intent(Constants.ACTION_WIDGET_WEATHER_UPDATE);
            mContext.sendBroadcast(intent);
            if (mListener != null) {
                mListener.serviceSuccess(channel);
            }
        }
    }

    public void serviceFailure(Exception exception) {
        if (mListener != null) {
            mListener.serviceFailure(exception);
        }
    }

    /**
     * Each call starts a new thread; earlier threads keep running, and the field keeps only the
     * latest.
     */
    public void refreshWeather(String location) {
        mWeatherSyncThread = new WeatherSyncThread(location);
        mWeatherSyncThread.start();
    }

    public void requestWeatherBackground() {
        // Needs a condition from an accepted sync; before that, nothing is requested and no
        // callback fires.
        if (mCondition != null) {
            FlickrApiHelper.search(this, mCondition.getText());
        }
    }

    @Override
    public void onSearchSuccess(Photos photos) {
        Random random = new Random();
        Photo[] photoArray = photos.getPhotoArray();
        // An empty photo array makes nextInt(0) throw IllegalArgumentException.
        int randomIndex = random.nextInt(photoArray.length);
        String photoUrl = FlickrApiHelper.makePhotoURL(photoArray[randomIndex]);
        if (!TextUtils.isEmpty(photoUrl)) {
            if (mListener != null) {
                mListener.onBackgroundImageUrl(photoUrl);
            }
        }
    }

    @Override
    public void onSearchFailed(String rsp) {
        if (mListener != null) {
            mListener.onBackgroundImageFailed();
        }
    }


}
