/*
 * Sets the WebView up for the page when constructed: JavaScript and DOM storage on, each
 * navigation kept inside, a ChromeClient for file choosing and full-screen video, and this object
 * exposed to page scripts. The app talks back through onEvent, which calls window.onAppEvent only
 * if the page defined it. ChromeClient works through MainActivity's shared fields:
 * filePathCallback, which it sets before starting a chooser with request code 7, and the static
 * videoContainer.
 */
package shell.app.core.bridge;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

/**
 * Joins the game page and the app: the page calls window.AppBridge.openGame(url) for a third-party game,
 * and receives the app's events in window.onAppEvent(name).
 */
public class WebBridge {
    /**
     * Name of the window object the page calls into; changing it breaks the page's
     * window.AppBridge calls.
     */
    public static final String JS_NAME = "AppBridge";

    private final MainActivity activity;
    private final WebView webView;

    public WebBridge(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;       // pages open inside the WebView
            }
        });
        webView.setWebChromeClient(new ChromeClient());
        webView.addJavascriptInterface(this, JS_NAME);
    }

    public void onEvent(BridgeEvent event) {
        // The quoted name is an enum constant, so it is only ever ANDROID_BACK, APP_PAUSE or
        // APP_RESUME. The && guard stops pages without onAppEvent from throwing. The null callback
        // drops the result.
        webView.evaluateJavascript("window.onAppEvent && window.onAppEvent('" + event.name() + "')", null);
    }

    /** The page asks for a third-party game: MainActivity's handler message 6 opens it in GameActivity. */
    @JavascriptInterface
    public void openGame(String url) {
        // JavaScript interface methods run on a WebView background thread, so the URL goes through
        // the handler to be acted on on the main thread.
        activity.handler.obtainMessage(6, url).sendToTarget();
    }

    class ChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback;

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // A chooser still waiting on an earlier callback is answered with null first, so the
            // page is not left hanging.
            if (activity.filePathCallback != null) {
                activity.filePathCallback.onReceiveValue(null);
            }
            activity.filePathCallback = callback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // Returning true tells the WebView this chooser is handled and the callback will be
            // called.
            activity.startActivityForResult(intent, 7);
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Kept so onHideCustomView can tell the WebView that the full-screen view is gone.
            customViewCallback = callback;
            MainActivity.videoContainer.addView(view);
            MainActivity.videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Clears and hides the container, then nulls the callback so a second hide does not
            // call it again.
            MainActivity.videoContainer.removeAllViews();
            MainActivity.videoContainer.setVisibility(View.GONE);
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        }
    }
}
