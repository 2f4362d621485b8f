/*
 * Supplies device identity and clipboard text. getDeviceId prefers the system ANDROID_ID and falls
 * back to getUuid, a random UUID made on first use and stored in prefs under "uuid". context is
 * set by AppInitializer, which must run before getDeviceId.
 */
package shell.app.core.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {
    static Context context;

    /** This install's id, made once and kept in prefs. */
    public static String getUuid() {
        String uuid = SpUtil.getInstance().getPrefs().getString("uuid", "");
        // No stored value means a first run or cleared prefs, so a fresh random id is made and
        // saved. Later calls read it back.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SpUtil.getInstance().putString("uuid", uuid);
        }
        return uuid;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? getUuid() : androidId;
    }

    public static String getClipboardText(Context context) {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clip item is read. coerceToText turns non-text items such as a URI into
        // text, and having no clip gives "".
        return clip == null || clip.getItemCount() == 0 ? "" : String.valueOf(clip.getItemAt(0).coerceToText(context));
    }
}
