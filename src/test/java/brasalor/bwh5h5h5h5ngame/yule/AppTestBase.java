/*
 * Sets up each test's surroundings. It creates a temp folder holding a config and update.apk
 * copied from stubs, starts a PlatformServer on a free port serving that folder, and points the
 * app's config list at that host. It also sets a validated network and resets static state left by
 * earlier tests. Tests rewrite the served config with config() and writeConfig, launch
 * MainActivity with launch(), and wait with await or awaitDialog. These keep running the main
 * looper so that callbacks posted from HTTP threads get delivered. stopPlatform waits for the
 * shared pool to go idle before stopping the server.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import helper.common.AppUtils;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import platform.PlatformServer;
import shell.app.core.DataConfig;
import shell.app.core.util.ThreadPool;

/** Runs MainActivity against the platform stand-in, started on a free port with the config each test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Path root;
    protected HttpServer server;
    protected String host;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startPlatform() throws Exception {
        // A fresh folder per test keeps each test's configs and downloads apart.
        root = Files.createTempDirectory("platform");
        Files.createDirectories(root.resolve("config"));
        Files.copy(Paths.get("stubs/platform/update.apk"), root.resolve("update.apk"));
        // Each test starts from the stub config and may rewrite it before launching.
        writeConfig(new String(Files.readAllBytes(Paths.get("stubs/platform/config/60006.json"))));
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = PlatformServer.start(0, root);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // A one-element JSON array under the key DataConfig.getConfigUrls reads, so the app asks
        // only this server for its config.
        prefs().edit().putString("confighostList_release", "[\"" + host + "\"]").apply();
        setNetwork(true);
        // These statics outlive an activity. Resetting them keeps one test's WebView, bridge or
        // line list from leaking into the next.
        MainActivity.webView = null;
        AppUtils.bridge = null;
        DataConfig.webUrlList = null;
        Field cache = FileProvider.class.getDeclaredField("sCache");     // its roots are the last test's folders
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Lets the app's background work end inside this test, so that none of it reaches the next. */
    @After
    public void stopPlatform() throws InterruptedException {
        // Polls until no pool thread is running a task, draining the main looper between checks.
        await(() -> ((ThreadPoolExecutor) ThreadPool.getInstance().getExecutor()).getActiveCount() == 0);
        // Delivers whatever the last tasks posted before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    protected void writeConfig(String json) throws Exception {
        // Replaces the whole file, encoding the text with the platform's default charset.
        Files.write(root.resolve("config/60006.json"), json.getBytes());
    }

    /** The stand-in's config as it serves it now, to change and write back. */
    protected JSONObject config() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(root.resolve("config/60006.json"))));
    }

    protected static void copy(String text) {
        // Sets a plain-text primary clip, which DeviceUtil.getClipboardText reads back as item 0.
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("invite", text));
    }

    /** A channel and invite code from an earlier run. */
    protected static void setChannel(int channelId) {
        // channelId here takes precedence over the default channel in DataConfig.getChannelId.
        prefs().edit().putInt("channelId", channelId).putString("fatherQrCode", "AB12345").putBoolean("isFirst", false).apply();
    }

    protected static SharedPreferences prefs() {
        // Uses the same file name as SpUtil.PREFS_NAME, so the test and the app share these prefs.
        return RuntimeEnvironment.getApplication().getSharedPreferences("shell_app", Context.MODE_PRIVATE);
    }

    protected static void setNetwork(boolean validated) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Without validation the capabilities carry neither INTERNET nor VALIDATED, so the active
        // network reports no usable connection.
        if (validated) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // Replaces the capabilities of whatever network is currently active.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Starts MainActivity as the launcher does and lets its delayed config load begin. */
    protected MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, as a launch from
        // the home screen would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the paused main looper's clock by 600 ms, so messages posted with delays up to
        // that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller.get();
    }

    /** Runs the main looper until the condition holds, while HTTP answers arrive from other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Sleeps 10 ms between checks so background threads can post. After 10 s of wall-clock
        // time it fails the test.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only the messages already due; it does not move the looper clock forward.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static String loadedUrl() {
        // Null until MainActivity creates its WebView; otherwise the last URL passed to loadUrl,
        // as Robolectric's shadow records it.
        return MainActivity.webView == null ? null : shadowOf(MainActivity.webView).getLastLoadedUrl();
    }

    /** Waits for an open dialog whose text starts with this. */
    protected static AlertDialog awaitDialog(String text) throws InterruptedException {
        // Each pass re-reads the latest dialog, since it may change while waiting. The message is
        // matched with startsWith, so a test can pass only a fixed prefix of a longer text.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
