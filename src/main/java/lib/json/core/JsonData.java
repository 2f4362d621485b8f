package lib.json.core;

import org.json.JSONObject;

/**
 * A parsed JSON object; a missing key reads as null.
 */
public class JsonData {
    private final JSONObject object;

    JsonData(JSONObject object) {
        this.object = object;
    }

    public String getString(String key) {
        return object.has(key) && !object.isNull(key) ? object.opt(key).toString() : null;
    }
}
