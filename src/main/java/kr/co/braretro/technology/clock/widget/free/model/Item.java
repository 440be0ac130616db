/*
 * Converts a weather item between JSON and fields. populate reads pubDate, a nested condition
 * object and a forecast array, and toJSON writes the same three keys back. Two helpers carry the
 * forecast list each way: one builds a Forecast per array element, and the other turns the
 * non-null Forecasts back into a JSONArray.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item implements JSONPopulator {

    private String pubDate;
    private Condition condition;
    private Forecast[] forecastArray;

    public String getPubDate() {
        return pubDate;
    }

    public Condition getCondition() {
        return condition;
    }

    public Forecast[] getForecastArray() {
        return forecastArray;
    }

    @Override
    public void populate(JSONObject data) {
        // optString gives an empty string rather than throwing when the key is absent.
        pubDate = data.optString("pubDate");

        condition = new Condition();
        condition.populate(data.optJSONObject("condition"));

        JSONArray forecastData = data.optJSONArray("forecast");
        forecastArray = jsonArrayToForecastArray(forecastData);
    }

    Forecast[] jsonArrayToForecastArray(JSONArray jsonArray) {
        Forecast[] forecastArray = new Forecast[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            // Each slot gets a Forecast before populate, so an element that is not an object
            // leaves an unpopulated Forecast in place rather than a null gap.
            forecastArray[i] = new Forecast();
            try {
                forecastArray[i].populate(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return forecastArray;
    }

    JSONArray forecastToJsonArray(Forecast[] forecastArray) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;

        for (int i = 0; i < forecastArray.length; i++) {
            Forecast forecast = forecastArray[i];

            // Null slots are skipped, so the output array can be shorter than the input array.
            if (forecast != null) {
                jsonObject = forecast.toJSON();
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray;
    }

    @Override
    public JSONObject toJSON() {

        JSONObject data = new JSONObject();

        // A put failure is only logged, and the object is returned with whatever keys were written
        // before it.
        try {
            data.put("pubDate", pubDate);
            data.put("condition", condition.toJSON());
            data.put("forecast", forecastToJsonArray(forecastArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
