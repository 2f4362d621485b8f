/*
 * Checks the launch screen before any config arrives, fullscreen in landscape, and the first run
 * taking a channel JSON from the clipboard. A JSON naming platform 60006 and one of its channels
 * is taken once, together with an install report. Empty text, plain text and another platform's
 * JSON change nothing.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.shell.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The launch screen, and the first run's channel from the clipboard with its install report. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsVersionAndHidesWhatTheConfigShows() {
        // Built without setting a channel or waiting, so the test sees the screen before the
        // config decides what to show; INVISIBLE keeps the views' layout space, unlike GONE.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        assertEquals("Enter game", ((Button) activity.findViewById(R.id.bt_getvalue)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.float_btn_kefu).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nice_spinner).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bt_getvalue).getVisibility());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape copy of the current configuration is passed in directly; the window must set
        // FLAG_FULLSCREEN and clear FLAG_FORCE_NOT_FULLSCREEN, because the second flag overrides
        // the first.
        activity.onConfigurationChanged(landscape);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Test
    public void firstRunTakesChannelFromClipboardAndReportsInstall() {
        copy("{\"pid\":\"60006\",\"channel\":\"6000612\",\"code\":\"AB12345\"}");
        launch();
        assertEquals(6000612, prefs().getInt("channelId", -1));
        assertEquals("AB12345", prefs().getString("fatherQrCode", ""));
        assertFalse(prefs().getBoolean("isFirst", true));
        // The install report is detected only through this log line, so changing that message
        // breaks the check.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("App Install reported")));

        // A second launch with another channel on the clipboard must keep 6000612, because isFirst
        // is now false.
        copy("{\"pid\":\"60006\",\"channel\":\"6000699\",\"code\":\"ZZ99999\"}");
        controller.pause().stop().destroy();
        launch();
        assertEquals(6000612, prefs().getInt("channelId", -1));
    }

    @Test
    public void clipboardThatIsNotTheChannelChangesNothing() {
        // Each case is launched and destroyed in turn on the same preferences, so a case that
        // wrongly stored a channel would also fail every case after it.
        for (String text : new String[]{"", "hello", "{\"pid\":\"70007\",\"channel\":\"7000712\",\"code\":\"AB12345\"}"}) {
            copy(text);
            launch();
            assertFalse(prefs().contains("channelId"));
            assertFalse(prefs().contains("fatherQrCode"));
            assertTrue(prefs().getBoolean("isFirst", true));
            controller.pause().stop().destroy();
        }
    }
}
