package lib.http.kit.request;

/**
 * Answers of an HttpTask, on the main thread.
 */
public interface HttpCallback {
    /**
     * For HttpTask, o is the response body as a String.
     */
    void onSuccess(Object o);

    void onFailure(Throwable throwable);
}
