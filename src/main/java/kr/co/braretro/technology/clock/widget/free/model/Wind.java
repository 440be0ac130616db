/*
 * Holds the wind's chill, direction and speed as integers. Each one reads as 0 when missing, and
 * toJSON writes back whatever populate read.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Wind implements JSONPopulator {

    private int chill;
    private int direction;
    private int speed;

    @Override
    public void populate(JSONObject data) {
        chill = data.optInt("chill");
        direction = data.optInt("direction");
        speed = data.optInt("speed");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            data.put("chill", chill);
            data.put("direction", direction);
            data.put("speed", speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
