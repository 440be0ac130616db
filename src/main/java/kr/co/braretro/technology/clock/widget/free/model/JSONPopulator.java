package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONObject;

/**
 * A model read from, and written back to, the JSON of the weather feed or the photo search.
 */
public interface JSONPopulator {
    void populate(JSONObject data);

    JSONObject toJSON();
}
