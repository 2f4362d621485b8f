package shell.app.core;

import android.content.Context;
import android.text.TextUtils;

import com.shell.client.R;

import org.json.JSONArray;

import shell.app.core.util.SpUtil;

/**
 * The platform config that MainActivity loads, and the settings it starts from.
 */
public class DataConfig {
    /**
     * The application context, set by AppInitializer. The getters below need it set.
     */
    public static Context context;
    public static String configData;
    public static String webUrl;
    public static JSONArray webUrlList;
    public static String apkUrl;
    public static String apkMd5;
    public static String serviceUrl;
    public static boolean needUpdate = false;

    /** Prefs channelId (from the clipboard), else the default channel setting. */
    public static int getChannelId() {
        return SpUtil.getInstance().getPrefs().getInt("channelId", context.getResources().getInteger(R.integer.default_channel_id));
    }

    /** The list the last config stored in prefs confighostList_release, else the default setting. */
    public static String[] getConfigUrls() {
        // A stored list that is empty, isn't valid JSON, or has no entries falls back to the
        // built-in config_urls.
        String stored = SpUtil.getInstance().getPrefs().getString("confighostList_release", "");
        if (!TextUtils.isEmpty(stored)) {
            try {
                JSONArray array = new JSONArray(stored);
                String[] urls = new String[array.length()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = array.getString(i);
                }
                if (urls.length > 0) {
                    return urls;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context.getResources().getStringArray(R.array.config_urls);
    }
}
