/*
 * Holds the feed's unit labels as strings. Only the temperature label has a getter; the screen
 * puts it right after the degree sign. The other three labels are only carried through populate
 * and toJSON, so a stored channel keeps them.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Units implements JSONPopulator {

    private String distance;
    private String pressure;
    private String speed;
    private String temperature;

    public String getTemperature() {
        return temperature;
    }

    @Override
    public void populate(JSONObject data) {
        distance = data.optString("distance");
        pressure = data.optString("pressure");
        speed = data.optString("speed");
        temperature = data.optString("temperature");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            data.put("distance", distance);
            data.put("pressure", pressure);
            data.put("speed", speed);
            data.put("temperature", temperature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
