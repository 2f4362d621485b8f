/*
 * Checks with Robolectric how MainActivity and its page talk to each other. Back, pause and resume
 * reach the page as JavaScript. The AppBridge interface starts GameActivity. A file chooser's
 * result goes back through a ValueCallback. The floating service button tells a tap from a drag.
 * Most tests first call loadPage, so the shared static MainActivity.webView has loaded a URL
 * before anything is checked.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

import shell.app.core.bridge.WebBridge;

/** The page bridge, the third-party game and the customer-service button. */
public class BridgeTest extends AppTestBase {

    /**
     * Channel 6000601 is set before launch, and the wait for a non-null loadedUrl makes sure every
     * bridge check below runs against a page that has already loaded.
     */
    private MainActivity loadPage() throws Exception {
        setChannel(6000601);
        MainActivity activity = launch();
        await(() -> loadedUrl() != null);
        return activity;
    }

    /**
     * Only the script most recently evaluated on the shared webView is kept, so each assertion can
     * see just the latest event sent to the page.
     */
    private static String lastJavascript() {
        return shadowOf(MainActivity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void backPauseAndResumeReachThePage() throws Exception {
        MainActivity activity = loadPage();
        // True means the activity consumes back instead of finishing; the key is passed on to the
        // page as 'ANDROID_BACK' instead.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(lastJavascript().contains("'ANDROID_BACK'"));
        // Pause and resume are checked one at a time, each right after its own call, because the
        // shadow keeps only the last script.
        controller.pause();
        assertTrue(lastJavascript().contains("'APP_PAUSE'"));
        controller.resume();
        assertTrue(lastJavascript().contains("'APP_RESUME'"));
    }

    @Test
    public void backPauseAndResumeBeforeThePageDoNotCrash() {
        // Built directly rather than through loadPage, so no page has loaded yet; the test passes
        // as long as back is still consumed and pause and resume throw nothing.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        controller.pause().resume();
    }

    @Test
    public void pageOpensThirdPartyGameInGameActivity() throws Exception {
        MainActivity activity = loadPage();
        // The bridge is looked up under the name AppBridge, the object that page scripts would
        // call, and is invoked here straight from Java.
        WebBridge bridge = (WebBridge) shadowOf(MainActivity.webView).getJavascriptInterface("AppBridge");
        bridge.openGame(host + "/game/third-party.html");
        // The start may not happen at once, so the test waits with peek, which leaves the intent
        // queued, and only then takes it with get.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The captured intent is fed to a fresh GameActivity, which shows that the game URL
        // travels in the intent and is loaded by that activity's own webView.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        assertEquals(host + "/game/third-party.html", shadowOf(game.webView).getLastLoadedUrl());
    }

    @Test
    public void pickedFileOrNoneGoesBackToThePage() throws Exception {
        MainActivity activity = loadPage();
        // A one-slot array lets the lambda hand its argument out; received[0] ends up holding
        // either the chosen URIs or null.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        Uri picked = Uri.parse("content://files/picture.png");

        shadowOf(MainActivity.webView).getWebChromeClient().onShowFileChooser(MainActivity.webView, callback, null);
        // The chooser is started for a result with request code 7, and both results below are
        // delivered with that same code.
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received[0][0]);

        // A second chooser is opened so that the cancel has a pending callback; with
        // RESULT_CANCELED and no intent, null must reach it and replace the earlier array.
        shadowOf(MainActivity.webView).getWebChromeClient().onShowFileChooser(MainActivity.webView, callback, null);
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    /**
     * Only x changes between calls, so the gestures below move horizontally while y stays at 10;
     * the event goes through dispatchTouchEvent, as a real touch would.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void floatButtonTapOpensServiceButDragDoesNot() throws Exception {
        MainActivity activity = loadPage();
        View button = activity.serviceButton;
        assertEquals(View.VISIBLE, button.getVisibility());

        // A 50-pixel move from x=10 to x=60 counts as a drag, so releasing the button must not
        // start any activity.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_MOVE, 60);
        touch(button, MotionEvent.ACTION_UP, 60);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Down and up at the same x=10 count as a tap, which must open host + /game/service.html.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        assertEquals(host + "/game/service.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
