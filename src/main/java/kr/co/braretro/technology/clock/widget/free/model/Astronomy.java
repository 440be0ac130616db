/*
 * Holds the sunrise and sunset times as plain strings. optString gives "" for a missing key, so a
 * channel without astronomy data still writes both keys back, as empty strings.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Astronomy implements JSONPopulator {

    private String sunrise;
    private String sunset;

    @Override
    public void populate(JSONObject data) {
        sunrise = data.optString("sunrise");
        sunset = data.optString("sunset");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            data.put("sunrise", sunrise);
            data.put("sunset", sunset);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
