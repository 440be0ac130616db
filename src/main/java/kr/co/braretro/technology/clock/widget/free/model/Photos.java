/*
 * Holds one page of a photo listing: the paging counters and an array of Photo objects. populate
 * fills every field from a JSON object, and toJSON writes the same keys back, with the photos kept
 * in their original order.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photos implements JSONPopulator {

    int page;
    int pages;
    int perpage;
    int total;
    Photo[] photoArray;

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getPerpage() {
        return perpage;
    }

    public int getTotal() {
        return total;
    }

    public Photo[] getPhotoArray() {
        return photoArray;
    }

    @Override
    public void populate(JSONObject data) {
        // optInt gives 0 for a missing or non-numeric key, so any absent paging value reads as 0.
        page = data.optInt("page");
        pages = data.optInt("pages");
        perpage = data.optInt("perpage");
        total = data.optInt("total");

        JSONArray photoData = data.optJSONArray("photo");
        photoArray = new Photo[photoData.length()];

        for (int i = 0; i < photoData.length(); i++) {
            // A Photo is created before populate, so an element that is not an object stays an
            // empty Photo, and the array keeps the input length.
            photoArray[i] = new Photo();
            try {
                photoArray[i].populate(photoData.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            data.put("page", page);
            data.put("pages", pages);
            data.put("perpage", perpage);
            data.put("total", total);
            JSONArray photoData = new JSONArray();
            for (Photo photo : photoArray) {
                photoData.put(photo.toJSON());
            }
            data.put("photo", photoData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
