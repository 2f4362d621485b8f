/*
 * Checks how the platform config fetched at launch decides which game page opens. It covers the
 * page URL and its query, and a webUrlList offered in the spinner and remembered across launches.
 * It also covers a per-channel WebUrl override, a config without confighostList, and failover
 * across confighostList_release entries that ends in retry or reinstall dialogs. Each test first
 * edits the config or the saved preferences, then launches and waits for loadedUrl or a dialog.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import shell.app.core.DataConfig;

/** The platform config, and the game page it opens. */
public class ConfigTest extends AppTestBase {

    @Test
    public void oneWebUrlLoadsThePageWithTheQuery() throws Exception {
        setChannel(6000601);
        launch();
        await(() -> loadedUrl() != null);
        String url = loadedUrl();
        // The query is matched as one ordered string, so adding, removing or reordering any
        // parameter ahead of platformConfig breaks this check.
        assertTrue(url, url.startsWith(host + "/game/?"));
        assertTrue(url, url.contains("&isapp=true&RunType=1&plat_id=60006&channel_id=6000601&uuid="
                + prefs().getString("uuid", "?") + "&host=" + host + "/api&invite=AB12345&platformConfig="));
        // 16 is the length of "&platformConfig=", so the substring is everything after it, and
        // that value must therefore end the URL; it is Base64 of DataConfig.configData.
        String platformConfig = url.substring(url.indexOf("&platformConfig=") + 16);
        assertEquals(DataConfig.configData, new String(Base64.decode(platformConfig, Base64.DEFAULT)));
        assertNotNull(shadowOf(MainActivity.webView).getJavascriptInterface("AppBridge"));
    }

    @Test
    public void webUrlListIsChosenInTheSpinnerAndRemembered() throws Exception {
        JSONObject config = config();
        // With two URLs in webUrlList, the launch stops on the launch screen and shows the spinner
        // and the enter button instead of loading a page; the first entry is preselected.
        config.getJSONObject("data").put("webUrlList", new JSONArray().put(host + "/a/").put(host + "/b/"));
        writeConfig(config.toString());
        setChannel(6000601);
        MainActivity activity = launch();
        await(() -> activity.enterButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.urlSpinner.getVisibility());
        assertEquals(host + "/a/", activity.urlSpinner.getText().toString());

        activity.urlSpinner.performClick();
        // Item 1, the /b/ URL, is picked from the dialog the spinner shows when clicked; pressing
        // enter then loads that base.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        activity.enterButton.performClick();
        assertTrue(loadedUrl().startsWith(host + "/b/?"));
        // The query must be the one kept in activity.gameUrl, so only the base URL depends on the
        // spinner choice.
        assertTrue(loadedUrl().endsWith(activity.gameUrl.substring(activity.gameUrl.indexOf('?'))));
        assertNotNull(shadowOf(MainActivity.webView).getJavascriptInterface("AppBridge"));

        // The activity is destroyed and launched again; the spinner then starting at /b/ shows
        // that the choice is stored beyond the activity.
        controller.pause().stop().destroy();
        MainActivity next = launch();
        await(() -> next.enterButton.getVisibility() == View.VISIBLE);
        assertEquals(host + "/b/", next.urlSpinner.getText().toString());
    }

    @Test
    public void configWithoutHostListStillLoadsThePage() throws Exception {
        JSONObject config = config();
        // Removing confighostList from the config data must not stop the page; the test only needs
        // some URL to load.
        config.getJSONObject("data").remove("confighostList");
        writeConfig(config.toString());
        launch();
        await(() -> loadedUrl() != null);
    }

    @Test
    public void channelConfigOverridesWebUrl() throws Exception {
        JSONObject config = config();
        // Only channel 6000612's entry changes; AndroidVersionCode is lowered to 1 from the
        // version 2 this channel is otherwise offered, so the launch goes on to the page.
        config.getJSONObject("data").getJSONObject("ChannelConfig").getJSONObject("6000612")
                .put("WebUrl", host + "/vip/index.html").put("AndroidVersionCode", "1");
        writeConfig(config.toString());
        setChannel(6000612);
        launch();
        await(() -> loadedUrl() != null);
        // The base loaded is /vip/, not /vip/index.html: the file name is dropped and the query
        // follows the folder.
        assertTrue(loadedUrl().startsWith(host + "/vip/?"));
    }

    @Test
    public void failingConfigUrlFallsOverToTheNextThenAsksRetryOrReinstall() throws Exception {
        setChannel(6000601);
        // The first host prefixes the config path with /down, which the server's config pattern no
        // longer matches, so that host answers 404; the second host works, so a loaded page proves
        // failover to the next entry.
        prefs().edit().putString("confighostList_release", "[\"" + host + "/down\",\"" + host + "\"]").apply();
        launch();
        await(() -> loadedUrl() != null);

        // The second launch keeps only the failing host and sets OfficialWebsite, the address that
        // the negative button is expected to open.
        prefs().edit().putString("confighostList_release", "[\"" + host + "/down\"]")
                .putString("OfficialWebsite", host + "/update.apk").apply();
        // webView is static and would otherwise carry the first launch's WebView into the next
        // launch.
        MainActivity.webView = null;
        controller.pause().stop().destroy();
        MainActivity activity = launch();
        AlertDialog dialog = awaitDialog("Could not get the game configuration.");
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button is the reinstall choice: it starts an activity for a result whose
        // data is the OfficialWebsite URL.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(host + "/update.apk", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void withoutNetworkAFailureAsksToRetry() throws Exception {
        setChannel(6000601);
        prefs().edit().putString("confighostList_release", "[\"" + host + "/down\"]").apply();
        // With the network off, the same failing host gives a different message, which offers only
        // Retry.
        setNetwork(false);
        launch();
        AlertDialog dialog = awaitDialog("The network is unavailable, please retry later.");
        setNetwork(true);
        prefs().edit().putString("confighostList_release", "[\"" + host + "\"]").apply();
        // The network is restored and the host list is fixed before Retry is pressed, so the page
        // loading shows that Retry repeats the config request with the new list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> loadedUrl() != null);
    }
}
