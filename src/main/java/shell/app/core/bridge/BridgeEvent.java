package shell.app.core.bridge;

/**
 * Events the app sends to the page through WebBridge.onEvent.
 */
public enum BridgeEvent {
    /**
     * Sent by name(), so renaming a constant changes what the page receives.
     */
    ANDROID_BACK,
    APP_PAUSE,
    APP_RESUME
}
