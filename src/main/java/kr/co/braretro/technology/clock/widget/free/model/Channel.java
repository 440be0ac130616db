/*
 * Builds the channel from one sub-object per key. populate makes a new part object for each key
 * every time it is called, so calling it again replaces all six parts instead of merging them.
 * toJSON reads every part, so it needs populate to have run first, because until then the part
 * fields are null.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weather feed's channel: toJSON writes the same keys populate reads, so a stored channel
 * reads back whole.
 */
public class Channel implements JSONPopulator {

    private Units units;
    private Location location;
    private Wind wind;
    private Atmosphere atmosphere;
    private Astronomy astronomy;
    private Item item;

    public Units getUnits() {
        return units;
    }

    public Location getLocation() {
        return location;
    }

    public Wind getWind() {
        return wind;
    }

    public Atmosphere getAtmosphere() {
        return atmosphere;
    }

    public Astronomy getAstronomy() {
        return astronomy;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Each part reads only its own sub-object, so the order of these steps does not matter.
     */
    @Override
    public void populate(JSONObject data) {
        units = new Units();
        units.populate(data.optJSONObject("units"));

        location = new Location();
        location.populate(data.optJSONObject("location"));

        wind = new Wind();
        wind.populate(data.optJSONObject("wind"));

        atmosphere = new Atmosphere();
        atmosphere.populate(data.optJSONObject("atmosphere"));

        astronomy = new Astronomy();
        astronomy.populate(data.optJSONObject("astronomy"));

        item = new Item();
        item.populate(data.optJSONObject("item"));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        // Only an invalid value makes put throw; in that case the keys already put stay in the
        // returned object.
        try {
            data.put("units", units.toJSON());
            data.put("location", location.toJSON());
            data.put("wind", wind.toJSON());
            data.put("atmosphere", atmosphere.toJSON());
            data.put("astronomy", astronomy.toJSON());
            data.put("item", item.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
