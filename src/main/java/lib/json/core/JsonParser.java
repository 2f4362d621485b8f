package lib.json.core;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /** Throws JSONException when the text is not a JSON object. */
    public static JsonData parseObject(String text) throws JSONException {
        return new JsonData(new JSONObject(text));
    }
}
