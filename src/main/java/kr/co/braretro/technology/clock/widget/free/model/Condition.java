/*
 * Holds the current condition. The screen reads its temperature and text, and getCode exposes the
 * condition number. optInt truncates a fractional value such as "72.6" to 72. toJSON writes the
 * numbers back as real ints, which populate reads directly.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Condition implements JSONPopulator {

    private int code;
    private String date;
    private int temp;
    private String text;

    public int getCode() {
        return code;
    }

    public int getTemp() {
        return temp;
    }

    public String getText() {
        return text;
    }

    @Override
    public void populate(JSONObject data) {
        // The feed gives numbers as strings; optInt reads both.
        code = data.optInt("code");
        date = data.optString("date");
        temp = data.optInt("temp");
        text = data.optString("text");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            data.put("code", code);
            data.put("date", date);
            data.put("temp", temp);
            data.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
