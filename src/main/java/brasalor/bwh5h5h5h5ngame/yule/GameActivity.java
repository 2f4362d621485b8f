/*
 * Opens the page named by the intent's "url" extra in a WebView that fills the screen, with
 * JavaScript and DOM storage turned on.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a third-party game, the intent's "url", in its own WebView.
 */
public class GameActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes links the page follows load inside this WebView instead of
        // in another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
