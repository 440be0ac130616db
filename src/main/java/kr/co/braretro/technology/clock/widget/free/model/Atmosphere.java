/*
 * Holds four integer readings of the atmosphere. optInt gives 0 for a missing or non-numeric
 * value, so after a round trip through toJSON a missing reading and a real 0 can no longer be told
 * apart.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Atmosphere implements JSONPopulator {

    private int humidity;
    private int pressure;
    private int rising;
    private int visibility;

    @Override
    public void populate(JSONObject data) {
        humidity = data.optInt("humidity");
        pressure = data.optInt("pressure");
        rising = data.optInt("rising");
        visibility = data.optInt("visibility");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            data.put("humidity", humidity);
            data.put("pressure", pressure);
            data.put("rising", rising);
            data.put("visibility", visibility);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
