package kr.co.braretro.technology.clock.widget.free.util;

import android.net.Uri;
import android.util.Log;

import kr.co.braretro.technology.clock.widget.free.model.Photo;
import kr.co.braretro.technology.clock.widget.free.model.Photos;

import org.json.JSONObject;

/**
 * Searches the photo service for a text and builds a found photo's source URL.
 */
public class FlickrApiHelper {

    private static final String TAG = FlickrApiHelper.class.getSimpleName();

    /**
     * Flickr API key
     */
    private final static String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";

    private static final String FLICKR_API_URL = "api.flickr.com";
    private static final String FLICKR_PHOTO_URL = "https://live.staticflickr.com/";

    public interface OnFlickrHelperListener {
        void onSearchSuccess(Photos photos);

        void onSearchFailed(String rsp);
    }

    /**
     * Runs the search on a new thread, so the listener is called on that thread. A failed call,
     * or an answer without a photo, reaches onSearchFailed with the answer text.
     */
    public static void search(final OnFlickrHelperListener listener, final String text) {
        new Thread() {
            @Override
            public void run() {
                String rsp = "";
                Photos photos = null;
                try {
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme("https").authority(FLICKR_API_URL).appendPath("services").appendPath("rest").
                            appendQueryParameter("method", "flickr.photos.search").
                            appendQueryParameter("api_key", FLICKR_API_KEY).
                            appendQueryParameter("text", text).
                            appendQueryParameter("format", "json").
                            appendQueryParameter("nojsoncallback", "1");

                    rsp = HttpUtil.get(builder.toString());

                    photos = new Photos();
                    photos.populate(new JSONObject(rsp).getJSONObject("photos"));
                } catch (Exception e) {
                    Log.e(TAG, "search: " + e);
                    photos = null;
                }

                if (photos != null && photos.getPhotoArray().length > 0) {
                    listener.onSearchSuccess(photos);
                } else {
                    listener.onSearchFailed(rsp);
                }
            }
        }.start();
    }

    /**
     * The photo's source URL, large size: https://live.staticflickr.com/{server}/{id}_{secret}_b.jpg
     */
    public static String makePhotoURL(Photo photo) {
        return FLICKR_PHOTO_URL + photo.getServer() + "/" + photo.getId() + "_" + photo.getSecret() + "_b.jpg";
    }
}
