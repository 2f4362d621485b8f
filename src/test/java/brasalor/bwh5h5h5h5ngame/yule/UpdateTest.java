/*
 * Checks the update flow that channel 6000612's config offers. It covers the update question and
 * the storage permission with request code 1. It also covers the download, its MD5 check and the
 * install intent. Finally it covers cancelling, a wrong MD5, and a stored package checked at
 * launch. The downloaded file's path and MD5 are kept in preferences as APK_FILE_NAME and
 * APK_FILE_MD5.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/** Channel 6000612's config offers version 2 with the stand-in's package. */
public class UpdateTest extends AppTestBase {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Launches on channel 6000612, waits for the update question and presses the given
     * DialogInterface button.
     */
    private MainActivity launchAndAnswerUpdate(int button) throws Exception {
        setChannel(6000612);
        MainActivity activity = launch();
        awaitDialog("A new version is available. Update now?").getButton(button).performClick();
        return activity;
    }

    /**
     * The install is started for a result, so the first such intent marks the end of the download.
     */
    private static Intent awaitInstall(MainActivity activity) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void okDownloadsChecksAndInstallsThePackage() throws Exception {
        // Permission is granted before launch, so pressing OK starts the download without asking
        // for it first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Intent install = awaitInstall(launchAndAnswerUpdate(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package is handed over as a content URI under the apk path, not as a file path.
        assertEquals("content://com.mmvxw3gybanjkloevgb7iwmnmfi8svg6d.vjv1cfv.provider/apk/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(prefs().getString("APK_FILE_NAME", "")).isFile());
        // The stored MD5 must equal the server's MD5 of update.apk, the same value the config's
        // ${apkMd5} carries.
        assertEquals(PlatformServer.md5(root.resolve("update.apk")), prefs().getString("APK_FILE_MD5", ""));
    }

    @Test
    public void withoutPermissionItAsksAndGrantingStartsTheDownload() throws Exception {
        MainActivity activity = launchAndAnswerUpdate(DialogInterface.BUTTON_POSITIVE);
        // Without the permission, OK asks for it with code 1; the grant is then simulated and the
        // result is passed in by hand, with 0 being PERMISSION_GRANTED.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{0});
        awaitInstall(activity);
    }

    @Test
    public void wrongMd5EndsInRetryDialogWhoseCancelOpensThePage() throws Exception {
        JSONObject config = config();
        // AndroidApkMD5 "0123" cannot match the download, so the check fails and the failure
        // dialog appears.
        config.getJSONObject("data").getJSONObject("ChannelConfig").getJSONObject("6000612").put("AndroidApkMD5", "0123");
        writeConfig(config.toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        launchAndAnswerUpdate(DialogInterface.BUTTON_POSITIVE);
        // The negative button gives up on the update, and the page loads instead.
        awaitDialog("Downloading the update failed.").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> loadedUrl() != null);
    }

    @Test
    public void cancelOpensThePage() throws Exception {
        launchAndAnswerUpdate(DialogInterface.BUTTON_NEGATIVE);
        await(() -> loadedUrl() != null);
    }

    @Test
    public void storedPackageWithWrongMd5IsDeletedOnConfigLoad() throws Exception {
        // A stored file whose recorded MD5 does not match is deleted when the config loads on a
        // channel without an update; the test waits until the file is gone.
        File stored = File.createTempFile("old", ".apk");
        prefs().edit().putString("APK_FILE_NAME", stored.getPath()).putString("APK_FILE_MD5", "0123").apply();
        setChannel(6000601);
        launch();
        await(() -> !stored.exists());
    }
}
