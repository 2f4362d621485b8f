/*
 * Joins the line shown in MainActivity.urlSpinner with everything from '?' onward in
 * activity.gameUrl, and stores the line under WEBURL. It then hides both controls, loads the
 * result in the shared static WebView and replaces AppUtils.bridge with a new WebBridge on that
 * view.
 */
package shell.app.core;

import android.view.View;

import helper.common.AppUtils;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;
import shell.app.core.bridge.WebBridge;
import shell.app.core.util.SpUtil;

/**
 * Enter: loads the line chosen in the spinner with the query that message 2 built, and remembers the line.
 */
public class EnterClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public EnterClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String line = activity.urlSpinner.getText().toString();
        String query = activity.gameUrl.substring(activity.gameUrl.indexOf('?'));
        SpUtil.getInstance().putString("WEBURL", line);
        activity.enterButton.setVisibility(View.INVISIBLE);
        activity.urlSpinner.setVisibility(View.INVISIBLE);
        MainActivity.webView.loadUrl(line + query);
        // Each new bridge re-applies the WebView settings and clients and re-adds the JavaScript
        // interface.
        AppUtils.bridge = new WebBridge(activity, MainActivity.webView);
    }
}
