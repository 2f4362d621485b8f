package lib.http.kit.request;

import java.util.Map;

/**
 * A GET request: params are added to the url's query.
 */
public class HttpRequest {
    public String url;
    /**
     * A raw Map whose keys and values are written with String.valueOf.
     */
    public Map params;
}
