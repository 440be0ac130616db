/*
 * Keeps the three strings a photo's source URL is made of, plus its title. optString also turns a
 * numeric id or server into its text form. For example, server "s", id "i" and secret "x" make the
 * URL path s/i_x_b.jpg.
 */
package kr.co.braretro.technology.clock.widget.free.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of the photo search: the fields its source URL is made of, and its title.
 */
public class Photo implements JSONPopulator {

    private String id;
    private String secret;
    private String server;
    private String title;

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }

    public String getServer() {
        return server;
    }

    @Override
    public void populate(JSONObject data) {
        id = data.optString("id");
        secret = data.optString("secret");
        server = data.optString("server");
        title = data.optString("title");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            data.put("id", id);
            data.put("secret", secret);
            data.put("server", server);
            data.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
