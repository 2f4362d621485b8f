/*
 * Downloads and checks the update APK for MainActivity, and holds the page's WebBridge.
 * downloadApk runs on the shared ThreadPool executor. download streams the body to a file while
 * posting progress, then getFileMd5 hashes the finished file. Each outcome goes back to the UI
 * thread as a message on MainActivity's handler. DataConfig.apkUrl and apkMd5 must be set before
 * the call.
 */
package helper.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.shell.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;
import shell.app.core.DataConfig;
import shell.app.core.bridge.WebBridge;
import shell.app.core.util.Logger;
import shell.app.core.util.SpUtil;
import shell.app.core.util.ThreadPool;

public class AppUtils {
    /** The page's WebBridge, once a page is loaded. */
    public static WebBridge bridge;

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Downloads DataConfig.apkUrl once storage permission is there, checks it against DataConfig.apkMd5,
     * and tells MainActivity's handler: 5 progress, 1 done (prefs APK_FILE_NAME / APK_FILE_MD5), 3 failed.
     */
    public static void downloadApk() {
        // Dereferenced at once, so MainActivity.instance must already be set when this is called.
        final MainActivity activity = MainActivity.instance;
        if (!activity.checkStoragePermission()) {
            return;      // onRequestPermissionsResult downloads once it is granted
        }
        ThreadPool.getInstance().getExecutor().execute(() -> {
            try {
                // Each download overwrites the same update.apk in the app's external files folder.
                File file = new File(activity.getExternalFilesDir(null), "update.apk");
                download(activity, DataConfig.apkUrl, file);
                String md5 = getFileMd5(file);
                // Case is ignored, so an upper-case hash in the config still matches. On a
                // mismatch the file is deleted before the error, so no unverified APK stays
                // behind.
                if (!md5.equalsIgnoreCase(DataConfig.apkMd5)) {
                    file.delete();
                    throw new IOException("MD5 " + md5 + " != " + DataConfig.apkMd5);
                }
                // Path and hash are saved only after the hash check passes.
                SpUtil.getInstance().putString("APK_FILE_NAME", file.getAbsolutePath());
                SpUtil.getInstance().putString("APK_FILE_MD5", md5);
                activity.handler.sendEmptyMessage(1);
            } catch (Exception e) {
                Logger.instance.log("downloadApk failed: " + e);
                String text = getString(activity, R.string.apk_download_fail) + " (" + e.getMessage() + ")";
                activity.handler.obtainMessage(3, text).sendToTarget();
            }
        });
    }

    /**
     * Throws IOException on any status other than 200, before the file is opened for writing.
     */
    private static void download(MainActivity activity, String apkUrl, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // Returns -1 when the server sends no length. The total > 0 check below then sends no
            // progress messages at all.
            long total = connection.getContentLengthLong();
            long current = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    // A message goes out only when the whole-number percent changes. With a total
                    // of 1,000,000, the first 8192-byte read gives 0 and posts, because
                    // lastPercent starts at -1. The second read gives 1 and posts again, and reads
                    // that stay inside one percent post nothing.
                    if (total > 0 && current * 100 / total != lastPercent) {
                        lastPercent = (int) (current * 100 / total);
                        // The Bundle carries raw byte counts under "total" and "current", not the
                        // percent.
                        Message msg = activity.handler.obtainMessage(5);
                        Bundle data = new Bundle();
                        data.putLong("total", total);
                        data.putLong("current", current);
                        msg.setData(data);
                        msg.sendToTarget();
                    }
                }
            }
        } finally {
            // Runs even when the status check or the copy throws, so the connection is always
            // released.
            connection.disconnect();
        }
    }

    /** The file's MD5 in lower-case hex, or "" when it can't be read. */
    public static String getFileMd5(File file) {
        // Reads in 8 KB chunks, so a large file is hashed without being held in memory.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits and prints negative bytes unsigned: 10 gives
                // "0a" and -1 gives "ff". The result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
