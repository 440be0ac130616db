/*
 * Holds one forecast day: the day label, the high, the low and a condition code. The date and the
 * text are kept and written back by toJSON but have no getters. A missing number reads as 0 and a
 * missing string as "", so a row with no data still populates without an error.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Forecast implements JSONPopulator {

    private int code;
    private String date;
    private String day;
    private int high;
    private int low;
    private String text;

    public int getCode() {
        return code;
    }

    public String getDay() {
        return day;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    @Override
    public void populate(JSONObject data) {
        code = data.optInt("code");
        date = data.optString("date");
        day = data.optString("day");
        high = data.optInt("high");
        low = data.optInt("low");
        text = data.optString("text");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            data.put("code", code);
            data.put("date", date);
            data.put("day", day);
            data.put("high", high);
            data.put("low", low);
            data.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
