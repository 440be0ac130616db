/*
 * Holds the place name parts. MainActivity joins city and country for the heading, while region is
 * only kept and written back. A missing key reads as "", which would show as ", " beside the other
 * part.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Location implements JSONPopulator {

    private String city;
    private String country;
    private String region;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public void populate(JSONObject data) {
        city = data.optString("city");
        country = data.optString("country");
        region = data.optString("region");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            data.put("city", city);
            data.put("country", country);
            data.put("region", region);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
