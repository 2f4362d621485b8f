/*
 * Drives the app by hand and prints what it shows, with no assertions. It clears prefs, puts the
 * "clipboard" system property on the clipboard, grants storage permission and launches
 * MainActivity. It then performs each comma-separated step from the "actions" property and prints
 * the screen after each. Steps press dialog buttons or the enter, back and service buttons, pause
 * or resume the activity, or ask the bridge to open a game page.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import helper.common.AppUtils;
import shell.app.core.DataConfig;

/** The README's start: MainActivity against the stand-in at the app's own config url (see README). */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        prefs().edit().clear().apply();
        // Filled before launch, so the text is already on the clipboard when the app starts.
        copy(System.getProperty("clipboard", ""));
        // Granted up front so downloadApk's permission check can pass without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        print(activity, "start");
        for (String action : System.getProperty("actions", "").split(",")) {
            // Read before each step; "ok" and "cancel" assume the latest dialog is an AlertDialog
            // with that button.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            switch (action) {
                case "ok": dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); break;
                case "cancel": dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); break;
                case "enter": activity.enterButton.performClick(); break;
                case "back": activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); break;
                case "service": activity.serviceButton.performClick(); break;
                case "pause": controller.pause(); break;
                case "resume": controller.resume(); break;
                // Needs AppUtils.bridge, which is set only after an "enter" step. The page name is
                // appended to the config's webUrl.
                case "game": AppUtils.bridge.openGame(DataConfig.webUrl + "third-party.html"); break;
                // Unknown names are skipped without printing, including the single empty step that
                // an unset property splits into.
                default: continue;
            }
            print(activity, action);
        }
    }

    private static void print(MainActivity activity, String step) throws InterruptedException {
        // Gives background work three seconds while await keeps draining the main looper, then
        // prints.
        long end = System.currentTimeMillis() + 3000;
        // await fails only after ten seconds, so this three-second wait always returns.
        await(() -> System.currentTimeMillis() > end);
        System.out.println("== after " + step);
        printTexts(activity.getWindow().getDecorView());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        System.out.println("webView: " + loadedUrl());
        if (MainActivity.webView != null) {
            System.out.println("last JavaScript: " + shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
        }
        // Drains each intent started since the last print, so each one is printed once.
        for (android.content.Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + intent.toUri(0));
        }
    }

    private static void printTexts(View view) {
        // Views that are not visible are skipped along with all their children, so only what a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
