/*
 * Launcher screen that gathers channel data, fetches a remote config from a list of fallback
 * hosts, offers an app update, and then builds a game URL that it loads into a WebView. The first
 * onResume schedules reportInstall and loadConfig. reportInstall reads channel data from the
 * clipboard on a first run and sets checkChannelInfoFinish. loadConfig fills DataConfig and sets
 * configInfoFinish. Both then post message 2, and that message builds the page only once both
 * flags are set. Static state (instance, webView, DataConfig, AppUtils.bridge) is shared with the
 * bridge and download helpers, and request codes 1, 2, 3 and 7 resume the flow when the permission
 * settings, the installer, the browser or the file chooser return.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerLib;
import com.shell.client.R;

import lib.dialog.kit.base.DialogBox;
import lib.dialog.kit.box.ConfirmDialog;
import lib.dialog.kit.box.ProgressTipDialog;
import lib.dialog.kit.box.WaitingDialog;
import lib.http.kit.request.HttpCallback;
import lib.http.kit.request.HttpRequest;
import lib.http.kit.task.HttpTask;

import helper.common.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import shell.app.core.DataConfig;
import shell.app.core.EnterClickListener;
import shell.app.core.InstallEventListener;
import shell.app.core.bridge.BridgeEvent;
import shell.app.core.bridge.WebBridge;
import shell.app.core.util.AppInitializer;
import shell.app.core.util.DeviceUtil;
import shell.app.core.util.Logger;
import shell.app.core.util.NetworkUtil;
import shell.app.core.util.SpUtil;
import shell.app.core.util.ThreadPool;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONObject;

import brasalor.bwh5h5h5h5ngame.yule.ui.DragFloatActionButton;

/**
 * Implements the permission-result callback so that the storage request issued by
 * checkStoragePermission comes back to onRequestPermissionsResult with request code 1.
 */
public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Set in onCreate before AppInitializer runs. The static helpers and callbacks below use this
     * field instead of a passed-in context, so they need onCreate to have run first.
     */
    public static MainActivity instance;

    public NiceSpinner urlSpinner;
    public Button enterButton;
    public DragFloatActionButton serviceButton;
    public String className = MainActivity.class.getName();
    /**
     * Stays null until message 2 passes its gate. The cancel listeners test it for null so that
     * they only trigger the page setup if the page has not been built yet.
     */
    public static WebView webView;
    public static FrameLayout videoContainer;
    /**
     * Completed by onActivityResult request code 7 with the picked Uri, or with null when nothing
     * was picked. It is cleared afterwards so that each callback is answered only once.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Rebuilt on every loadConfig call, so a retry against the next host sends fresh values.
     */
    public HashMap requestParams;
    public boolean storagePermissionGranted = false;
    /**
     * Set by reportInstall on both of its branches, before it posts message 2.
     */
    public boolean checkChannelInfoFinish = false;
    /**
     * Set in onSuccess only after the whole config, including any channel override, has parsed
     * without an exception.
     */
    public boolean configInfoFinish = false;
    /**
     * Makes onResume schedule the config load only once for each activity instance, however many
     * times the screen resumes.
     */
    public boolean configRequested = false;

    /**
     * A Handler built with no Looper argument binds to the looper of the constructing thread.
     * Fields are initialised during construction on the main thread, so every case below runs on
     * the UI thread and can touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:         //安装文件
                    WaitingDialog.dismissAll();
                    // The APK path is read back from the preferences under APK_FILE_NAME rather
                    // than taken from the message.
                    String filePath = SpUtil.getInstance().getPrefs().getString("APK_FILE_NAME", "");
                    openApkFile(MainActivity.this, filePath);
                    break;

                case 2:         //加载webview
                    Logger.instance.log("初始化webview..................checkChannelInfoFinish =" + checkChannelInfoFinish
                            + storagePermissionGranted + DataConfig.needUpdate);
                    // Both reportInstall and a successful loadConfig post message 2, and the first
                    // of them to arrive returns here. For example, if the channel check finishes
                    // first, its message is dropped, and the config's message later builds the
                    // page.
                    if (!checkChannelInfoFinish || !configInfoFinish) {
                        return;
                    }
                    hideSystemUi();
                    webView = findViewById(R.id.webView);
                    // This switch is static and turns on remote debugging for every WebView in the
                    // process, not only this one.
                    WebView.setWebContentsDebuggingEnabled(true);   //允许webview调试
                    webView.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.black)); // 设置背景色
                    webView.setBackgroundResource(R.color.black);
                    try {
                        String urlPrefix;     //网页地址前缀

                        // With a non-empty address list, the prefix is the spinner's current text
                        // and the selector stays visible. Without a list, the single configured
                        // WebUrl is used and the selector is hidden.
                        if (DataConfig.webUrlList != null && DataConfig.webUrlList.length() != 0) {
                            urlPrefix = urlSpinner.getText().toString();
                            enterButton.setVisibility(View.VISIBLE);
                            urlSpinner.setVisibility(View.VISIBLE);
                        } else {
                            urlPrefix = DataConfig.webUrl;
                            enterButton.setVisibility(View.INVISIBLE);
                            urlSpinner.setVisibility(View.INVISIBLE);
                        }
                        // The Unix time in seconds is added as a bare query key, so each load gets
                        // a distinct URL.
                        String time = System.currentTimeMillis() / 1000 + "";

                        int channelId = DataConfig.getChannelId();
                        int platId = 60006;

                        SharedPreferences prefs = SpUtil.getInstance().getPrefs();
                        //二维码  code
                        String qrcode = prefs.getString("fatherQrCode", "");
                        prefs.getInt("band_type", -1);

                        String url = urlPrefix;
                        // With prefix P and channel id 5, this builds
                        // P?<seconds>&isapp=true&RunType=1&plat_id=60006&channel_id=5, and then
                        // the uuid, host, invite and platformConfig parameters are appended.
                        url += "?" + time + "&isapp=true&RunType=1" + "&plat_id=" + platId + "&channel_id=" + channelId;
                        url += "&uuid=" + DeviceUtil.getUuid();
                        // If ApiUrl is missing from the saved config, getString throws. The catch
                        // below then swallows the exception, and the page is not loaded.
                        String apiHost = new JSONObject(DataConfig.configData).getString("ApiUrl");
                        url += "&host=" + apiHost;
                        url += "&invite=" + qrcode;
                        // The whole config JSON is sent to the page Base64-encoded. The DEFAULT
                        // flag wraps its output into lines of 76 characters.
                        final String strBase64 = Base64.encodeToString(DataConfig.configData.getBytes(), Base64.DEFAULT);
                        Logger.instance.logTag("strBase64 =", strBase64);
                        // Stored in a field so that the URL outlives this message.
                        gameUrl = url + "&platformConfig=" + strBase64;
                        Logger.instance.log("url ==" + gameUrl);

                        // The enter button gets its listener in both branches, including when it
                        // is hidden.
                        enterButton.setOnClickListener(new EnterClickListener(MainActivity.this));

                        Logger.instance.log("DataConfig.webUrlList1=====" + (DataConfig.webUrlList == null));
                        // Only the single-address case loads the page and creates the bridge right
                        // away. With an address list, nothing is loaded here, and the page waits
                        // for the enter button.
                        if (DataConfig.webUrlList == null || DataConfig.webUrlList.length() == 0) {
                            webView.loadUrl(gameUrl);
                            AppUtils.bridge = new WebBridge(instance, webView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3:         //更新失败
                    WaitingDialog.dismissAll();
                    String text = AppUtils.getString(instance, R.string.apk_download_fail);
                    // A failure text carried in msg.obj replaces the default download-failure
                    // message.
                    if (msg.obj != null) {
                        text = msg.obj.toString();
                    }

                    String title = AppUtils.getString(instance, R.string.tip);
                    String ensure = AppUtils.getString(instance, R.string.ensure);
                    String cancel = AppUtils.getString(instance, R.string.cancel);
                    ConfirmDialog dialog = ConfirmDialog.showWithCancel(instance, title, text, ensure, cancel);
                    dialog.okListener = (boxModel, clickView) -> {
                        // Confirming starts the APK download again.
                        AppUtils.downloadApk();
                        return false;
                    };
                    dialog.refresh();

                    dialog.cancelListener = (boxModel, clickView) -> {
                        // Cancelling skips the update and goes on to load the page through message
                        // 2.
                        handler.sendEmptyMessage(2);
                        return false;
                    };
                    dialog.refresh();
                    break;

                case 5:     //更新进度
                    Bundle progress = msg.getData();
                    long totalSize = progress.getLong("total");
                    long currentSize = progress.getLong("current");

                    // The multiplication is done before the division, in long arithmetic, so
                    // precision is kept. For example, 2,500,000 of 10,000,000 bytes gives
                    // 250,000,000 / 10,000,000 = 25%.
                    int value = (int) (currentSize * 100 / totalSize);
                    String progressText = AppUtils.getString(instance, R.string.download_advance);
                    ProgressTipDialog.showText(MainActivity.this, progressText + value + "%");
                    break;

                case 6:     //接收到跳转第三方游戏 这里是startActivity
                    Logger.instance.logTag("收到消息。。。跳转,url =", msg.obj.toString());
                    // The target address travels in msg.obj and reaches GameActivity as the "url"
                    // extra.
                    Intent intent = new Intent(MainActivity.this, GameActivity.class);
                    intent.putExtra("url", msg.obj.toString());
                    MainActivity.instance.startActivity(intent);

                    break;


                default:
                    break;
            }
        }
    };

    public String gameUrl = "";

    // 当前使用的配置地址下标
    public int configUrlIndex = 0;
    public static LayoutInflater inflater;


    /**
     * Stores the channel id and the invite code from clipboard JSON of the form
     * {"pid":..,"channel":..,"code":..}. For example,
     * {"pid":"60006","channel":"123","code":"ABCDE"} stores channelId 123 and fatherQrCode ABCDE,
     * then clears isFirst. A code of four characters or fewer is not stored. Text that is not
     * JSON, a missing pid (parseInt of null) and a non-numeric value all throw, and the exception
     * is caught and ignored.
     */
    public final void readClipboardChannel() {
        int savedChannelId = SpUtil.getInstance().getPrefs().getInt("channelId", -1);
        String fatherQrCode = SpUtil.getInstance().getPrefs().getString("fatherQrCode", "");
        // The clipboard is skipped only when both values are already saved. If only one of them
        // exists, the clipboard is read again and its values may overwrite the saved ones.
        if (savedChannelId != -1 && !TextUtils.isEmpty(fatherQrCode)) {
            return;
        }
        String clipboardText = DeviceUtil.getClipboardText(instance);
        Logger.instance.log("获取的clipboardText =" + clipboardText);
        if (TextUtils.isEmpty(clipboardText)) {
            return;
        }

        Logger.instance.logTag(className, "checkChannelMd5 : bindData = " + clipboardText);
        try {
            com.alibaba.fastjson.JSONObject data = JSON.parseObject(clipboardText);
            String pid = data.getString("pid");
            String channel = data.getString("channel");
            String code = data.getString("code");
            int platId = Integer.parseInt(pid);

            //获取channelId和一级代理的二维码
            if (platId == 60006 && !TextUtils.isEmpty(channel)) {
                int channelId = Integer.parseInt(channel);
                SpUtil.getInstance().getPrefs().edit().putInt("channelId", channelId).apply();
                if (!TextUtils.isEmpty(code) && code.length() > 4) {
                    SpUtil.getInstance().putString("fatherQrCode", code);
                }
                // isFirst is cleared only when matching clipboard data was found. Otherwise
                // reportInstall keeps treating later launches as the first run.
                SpUtil.getInstance().getPrefs().edit().putBoolean("isFirst", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands the downloaded APK to the system installer. All calls go through the static instance.
     */
    public static void openApkFile(MainActivity context, String filepath) {

        File file = new File(filepath);

        /**安装apk*/
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkURI = FileProvider.getUriForFile(instance, "com.mmvxw3gybanjkloevgb7iwmnmfi8svg6d.vjv1cfv.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkURI, instance.getContentResolver().getType(apkURI));//获取类型 apk
        } else {
            Uri uri = Uri.fromFile(file);
            String name = file.getName();
            // On older systems, the MIME type comes from the lowercased extension. For example,
            // "game.APK" becomes "apk". A name with no dot gives lastIndexOf -1, and the whole
            // name is then used as the extension.
            String suffix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(suffix);
            intent.setDataAndType(uri, type);
        }
        try {
            // Request code 2 returns to onActivityResult, which starts the download again if
            // DataConfig.needUpdate is still set.
            instance.startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
            String tip = AppUtils.getString(instance, R.string.open_file_fail);
            Toast.makeText(instance, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both branches mark the channel check as done and post message 2. Only a first run, as
     * recorded by the isFirst preference, also reads the clipboard and logs an "App Install" event
     * to AppsFlyer.
     */
    public static void reportInstall(final MainActivity activity) {
        boolean isFirst = SpUtil.getInstance().getPrefs().getBoolean("isFirst", true);
        if (isFirst) {     //第一次
            Logger.instance.log("第一次进入，从剪贴板中获取信息。。。");
            // In onResume's runnable this runs before loadConfig, so any channel data found in the
            // clipboard is already saved when the config request is built.
            activity.readClipboardChannel();

            int channelId = SpUtil.getInstance().getPrefs().getInt("channelId", -1);
            Logger.instance.logTag(activity.className, "getInstall : ac = " + channelId);
            Logger.instance.logTag(activity.className, "getInstall : code = " + SpUtil.getInstance().getPrefs().getString("fatherQrCode", ""));
            Logger.instance.logTag(activity.className, "getInstall : type = " + SpUtil.getInstance().getPrefs().getInt("band_type", -1));
            activity.checkChannelInfoFinish = true;
            activity.handler.sendEmptyMessage(2);

            HashMap<String, Object> eventValue = new HashMap<>();
            // The event values are fixed literals equal to their own keys.
            eventValue.put("Campaign", "Campaign");
            eventValue.put("Landing Page", "Landing Page");
            eventValue.put("Source", "Source");
            eventValue.put("UTM", "UTM");
            Logger.instance.log("eventValues=====" + eventValue.toString());
            AppsFlyerLib.getInstance().logEvent(instance.getApplicationContext(), "App Install", eventValue, new InstallEventListener(activity));
        } else {
            activity.checkChannelInfoFinish = true;
            activity.handler.sendEmptyMessage(2);
        }
    }

    /**
     * Requests the remote config from the host at configUrlIndex. The results are applied in
     * onSuccess, and the fallback order is decided in onFailure.
     */
    public final void loadConfig() {
        Logger.instance.log("configurls = " + DataConfig.getConfigUrls().toString());
        Logger.instance.log("configurls.length = " + DataConfig.getConfigUrls().length);

        String region = DataConfig.getChannelId() + "";
        // The region is the first five characters of the channel id. For example, channel id
        // 123456789 gives "12345". The id needs at least five digits for this substring call.
        region = region.substring(0, 5);
        String time = System.currentTimeMillis() / 1000 + "";
        // The path is <host>/api/plat/<region>/config?<seconds>. The seconds value makes each
        // request URL distinct.
        String configUrl = DataConfig.getConfigUrls()[configUrlIndex] + "/api/plat/" + region + "/config?" + time;
        Logger.instance.log("拉去配置文件地址URL =" + configUrl);

        requestParams = new HashMap();
        requestParams.put("app_type", 2);  //app类型
        requestParams.put("channel_id", DataConfig.getChannelId());
        requestParams.put("device", DeviceUtil.getDeviceId());

        HttpRequest request = new HttpRequest();
        request.url = configUrl;
        request.params = requestParams;
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.instance.logTag(className, "请求配置文件成功 o =" + o.toString());
                try {
                    JSONObject allObj = new JSONObject(o.toString());
                    // A response counts as valid only if status equals 0 and a data member is
                    // present. Anything else goes through onFailure, which moves to the next host.
                    if (!allObj.has("status") || allObj.getInt("status") != 0 || !allObj.has("data")) {
                        onFailure(new Throwable());
                        return;
                    }

                    String channelKey = Integer.toString(DataConfig.getChannelId());
                    // The raw data object is kept as a string. Message 2 later reads ApiUrl from
                    // it and Base64-encodes the whole string into the page URL.
                    DataConfig.configData = allObj.get("data").toString();//保存下data 对象
                    //Data对象
                    JSONObject data = new JSONObject(DataConfig.configData);
                    DataConfig.webUrl = data.getString("WebUrl");
                    if (DataConfig.webUrl.contains("/")) {
                        // Keeps everything up to and including the last slash. For example,
                        // "a/b/index.html" becomes "a/b/". A value with no slash is left
                        // unchanged.
                        DataConfig.webUrl = DataConfig.webUrl.substring(0, DataConfig.webUrl.lastIndexOf("/") + 1);

                        Logger.instance.log("DataConfig.web_url===" + DataConfig.webUrl);
                    }

                    //网页地址列表，格式是 json 数组
                    if (data.has("webUrlList")) {

                        JSONArray array = data.getJSONArray("webUrlList");
                        // An empty array leaves DataConfig.webUrlList as it was, so message 2 then
                        // takes the single-address path unless a list was stored earlier.
                        if (array.length() > 0) {
                            DataConfig.webUrlList = array;
                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.get(i).toString());
                            }

                            // If the address saved under WEBURL is in the list, it is moved to
                            // index 0. For example, [A, B, C] with C saved becomes [C, A, B].
                            if (!TextUtils.isEmpty(SpUtil.getInstance().getPrefs().getString("WEBURL", "")) && list.indexOf(SpUtil.getInstance().getPrefs().getString("WEBURL", "")) != -1) {
                                //把上次的地址移到最前
                                list.add(0, list.remove(list.indexOf(SpUtil.getInstance().getPrefs().getString("WEBURL", ""))));
                            }

                            Logger.instance.logTag(className, "list===" + list);
                            urlSpinner.attachDataSource(list);
                        }
                        Logger.instance.logTag(className, "webUrlList===" + array);

                    }
                    // These keys, and cServer below, are read with getString, which throws if a
                    // key is missing. The exception is caught at the end of onSuccess, and the
                    // request is treated as failed.
                    DataConfig.apkUrl = data.getString("AndroidApkUrl");
                    DataConfig.apkMd5 = data.getString("AndroidApkMD5");

                    DataConfig.serviceUrl = data.getString("cServer");       //客服地址
                    if (!TextUtils.isEmpty(DataConfig.serviceUrl)) {
                        // The floating service button appears only when a non-empty service
                        // address is configured.
                        serviceButton.setVisibility(View.VISIBLE);
                    }

                    //以下是根据不同渠道 取值
                    if (data.has("ChannelConfig")) {
                        JSONObject chConfig = new JSONObject(data.get("ChannelConfig").toString());
                        Logger.instance.log("channelConfig===" + chConfig.toString());
                        // The per-channel entry is keyed by the decimal channel id. When that
                        // entry has a WebUrl, its download URL, MD5 and AndroidVersionCode are all
                        // required and replace the top-level values.
                        if (chConfig.has(channelKey)) {
                            JSONObject chObj = new JSONObject(chConfig.get(channelKey).toString());
                            if (chObj.has("WebUrl")) {
                                String webUrl = chObj.get("WebUrl").toString();
                                Logger.instance.log("WebUrl===1==" + webUrl);

                                //取最后一个 / 及之前的部分
                                DataConfig.webUrl = webUrl.substring(0, webUrl.lastIndexOf("/") + 1);
                                DataConfig.apkUrl = chObj.getString("AndroidApkUrl");
                                DataConfig.apkMd5 = chObj.getString("AndroidApkMD5");
                                // This only changes the local data object, which feeds the version
                                // check below. DataConfig.configData was already saved, so the
                                // page still receives the top-level version code.
                                data.put("AndroidVersionCode", chObj.getString("AndroidVersionCode"));

                                Logger.instance.log("data======.===" + data.toString());
                            }
                        }
                    }

                    // The flag is set before the version check, so the message 2 posted below can
                    // pass the gate.
                    configInfoFinish = true;
                    // 配置文件中切换的域名列表 存到本地去
                    JSONArray confighostList = data.optJSONArray("confighostList");
                    if (confighostList != null && confighostList.length() > 0)
                        SpUtil.getInstance().putString("confighostList_release", confighostList.toString());

                    if (data.has("DownLoadPageUrl")) {
                        String downLoadPageUrl = data.getString("DownLoadPageUrl");
                        // Saved under OfficialWebsite, where openOfficialWebsite looks for it when
                        // config loading gives up.
                        SpUtil.getInstance().putString("OfficialWebsite", downLoadPageUrl);
                    }

                    //版本更新
                    int newCode = Integer.parseInt(data.getString("AndroidVersionCode"));
                    int versionCode = 1000;
                    try {
                        versionCode = instance.getApplicationContext().getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (newCode > versionCode) {
                        // No message 2 is posted on this path, so the page loads only if the user
                        // cancels. needUpdate also makes the permission and installer results
                        // start the download.
                        DataConfig.needUpdate = true;
                        String title = AppUtils.getString(instance, R.string.tip);
                        String text = AppUtils.getString(instance, R.string.update_app_tip);
                        String ensure = AppUtils.getString(instance, R.string.ensure);
                        String cancel = AppUtils.getString(instance, R.string.cancel);

                        ConfirmDialog dialog = ConfirmDialog.showWithCancel(instance, title, text, ensure, cancel);
                        dialog.okListener = (boxModel, clickView) -> {
                            AppUtils.downloadApk();
                            return false;
                        };
                        dialog.refresh();

                        dialog.cancelListener = (boxModel, clickView) -> {
                            if (webView == null)
                                handler.sendEmptyMessage(2);
                            return false;
                        };
                        dialog.refresh();
                    } else {
                        handler.sendEmptyMessage(2);
                    }

                    // 删除校验失败或与当前版本相同的安装包
                    ThreadPool.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            String filePathText = SpUtil.getInstance().getPrefs().getString("APK_FILE_NAME", "");
                            String apkMd5 = SpUtil.getInstance().getPrefs().getString("APK_FILE_MD5", "");
                            File file = new File(filePathText);
                            if (file.exists() && file.isFile()) {
                                String fileMd5 = AppUtils.getFileMd5(file);
                                // A file whose MD5 differs from the saved APK_FILE_MD5 is deleted,
                                // but the saved path and MD5 are left in place.
                                if (!apkMd5.equals(fileMd5)) {
                                    file.delete();
                                } else {
                                    try {
                                        String currentName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                        PackageInfo apkInfo = getPackageManager().getPackageArchiveInfo(filePathText, PackageManager.GET_ACTIVITIES);
                                        String apkVersionName = apkInfo.versionName;

                                        // A valid APK with the same versionName as the installed
                                        // app has already been installed. It is deleted, and both
                                        // preference entries are cleared.
                                        if (currentName.equals(apkVersionName)) {
                                            file.delete();

                                            SpUtil.getInstance().putString("APK_FILE_NAME", "");
                                            SpUtil.getInstance().putString("APK_FILE_MD5", "");
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or lookup error follows the same fallback path as a network
                    // failure.
                    onFailure(new Throwable());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.instance.logTag(className, "获取配置文件异常：" + throwable);
                if (NetworkUtil.instance == null) {
                    // The NetworkUtil singleton is created lazily, and its connectivityManager
                    // field is replaced on each failure.
                    NetworkUtil.instance = new NetworkUtil();
                }
                boolean isNet = false;

                NetworkUtil networkUtil = NetworkUtil.instance;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    networkUtil.connectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // From API 23 the device counts as online only if the active network has both
                    // the INTERNET and the VALIDATED capability. With no active network, the
                    // capabilities are null and the device is treated as offline.
                    NetworkCapabilities networkCapabilities =
                            networkUtil.connectivityManager.getNetworkCapabilities(networkUtil.connectivityManager.getActiveNetwork());
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                            Logger.instance.logTag("NetworkUtil", "NetworkCapalbilities:" + networkCapabilities.toString());
                            isNet = true;
                        }
                    }
                } else {
                    networkUtil.connectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (networkUtil.connectivityManager != null) {
                        NetworkInfo networkInfo = networkUtil.connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // Before API 23, only a connected Wi-Fi or mobile network counts as
                            // online. Other connection types are treated as offline.
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                isNet = true;
                            }
                        }
                    }
                }

                if (isNet) {
                    //是有网络的   但是 连接不到服务器
                    if (configUrlIndex < DataConfig.getConfigUrls().length - 1) {
                        configUrlIndex++;
                        loadConfig();
                    } else {
                        String title = AppUtils.getString(instance, R.string.tip);
                        String text = AppUtils.getString(instance, R.string.get_channel_config_fail);
                        String ensure = AppUtils.getString(instance, R.string.retry);
                        String cancel = AppUtils.getString(instance, R.string.reinstall_game);

                        ConfirmDialog dialog = ConfirmDialog.showWithCancel(instance, title, text, ensure, cancel);
                        dialog.okListener = (boxModel, clickView) -> {
                            // Retrying starts again from the first host.
                            configUrlIndex = 0;
                            loadConfig();
                            return false;
                        };
                        dialog.refresh();

                        // Declining leads to openOfficialWebsite, which is passed as the cancel
                        // listener.
                        dialog.cancelListener = this::openOfficialWebsite;
                        dialog.refresh();
                    }
                } else {
                    String title = AppUtils.getString(instance, R.string.tip);
                    String text = AppUtils.getString(instance, R.string.network_unuseable_retry_latter);
                    String ensure = AppUtils.getString(instance, R.string.ensure);
                    ConfirmDialog dialog = ConfirmDialog.show(instance, title, text, ensure);
                    dialog.okListener = (boxModel, clickView) -> {
                        // With no network, the only choice is to retry from the first host.
                        configUrlIndex = 0;
                        loadConfig();
                        return false;
                    };
                    dialog.refresh();
                }
            }

            /*
             * 跳转至官网
             * */
            public boolean openOfficialWebsite(DialogBox boxModel, View clickView) {
                // Opens the saved download site with request code 3. When the browser returns,
                // onActivityResult calls loadConfig without resetting configUrlIndex. Without a
                // saved site, loading simply starts again from the first host.
                String officialWebsiteUrl = SpUtil.getInstance().getPrefs().getString("OfficialWebsite", "");
                if (!TextUtils.isEmpty(officialWebsiteUrl)) {
                    Uri uri = Uri.parse(officialWebsiteUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    instance.startActivityForResult(intent, 3);

                } else {
                    configUrlIndex = 0;
                    loadConfig();
                }
                return false;
            }
        };
        // The request starts here, and onSuccess or onFailure runs when it completes.
        new HttpTask(request, callback).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(R.layout.activity_main);
        instance = MainActivity.this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // DataConfig is static and outlives the activity within the process, so the update flag is
        // reset on each creation.
        DataConfig.needUpdate = false;
        // Receives instance, which was assigned just above.
        new AppInitializer(instance);
        TextView versionText = this.findViewById(R.id.txt_version);
        String versionName = "v";
        try {
            versionName += instance.getApplicationContext().getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // The label falls back to "v1.0" if the version name cannot be read.
            versionName += "1.0";
        }
        versionText.setText(versionName);

        serviceButton = this.findViewById(R.id.float_btn_kefu);
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.instance.log("点击了悬浮客服按钮。。。。。。。。。。");
                // Clicks do nothing until a config with a non-empty cServer has loaded.
                if (!TextUtils.isEmpty(DataConfig.serviceUrl)) {
                    Uri uri = Uri.parse(DataConfig.serviceUrl);
                    //下面让手机调用系统浏览器打开网址
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    MainActivity.instance.startActivity(intent);
                }
            }
        });

        this.enterButton = this.findViewById(R.id.bt_getvalue);      //进入游戏按钮
        this.enterButton.setBackgroundResource(R.drawable.selector_button);
        this.enterButton.setText(AppUtils.getString(instance, R.string.enter_game));

        this.urlSpinner = this.findViewById(R.id.nice_spinner);
        this.urlSpinner.setBackgroundResource(R.drawable.shape_nicespinner);

        inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_main, null);
        videoContainer = this.findViewById(R.id.flVideoContainer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (AppUtils.bridge != null)
                    AppUtils.bridge.onEvent(BridgeEvent.ANDROID_BACK);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != AppUtils.bridge) {
            Logger.instance.log("MainActivity.onPause.........");
            // The page is told about the pause only once message 2 has created the bridge.
            AppUtils.bridge.onEvent(BridgeEvent.APP_PAUSE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                boolean hasAllGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasAllGranted = false;
                        //判断是否勾选禁止后不再询问
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(instance, permissions[i]);
                        // If the system may still show the prompt, the permission is requested
                        // again. If the user chose not to be asked again, a dialog offers the
                        // app's settings page instead.
                        if (showRequestPermission) {
                            checkStoragePermission();
                        } else {
                            String name = Manifest.permission.READ_PHONE_STATE.equals(permissions[i]) ? AppUtils.getString(instance, R.string.phone_state_authority) : AppUtils.getString(instance, R.string.sd_card_authority);
                            String title = AppUtils.getString(instance, R.string.tip);
                            String text = AppUtils.getString(instance, R.string.get) + " " + name + " " + AppUtils.getString(instance, R.string.get_authority_fail);
                            String ensure = AppUtils.getString(instance, R.string.ensure);
                            String cancel = AppUtils.getString(instance, R.string.cancel);
                            ConfirmDialog dialog = ConfirmDialog.showWithCancel(instance, title, text, ensure, cancel);
                            dialog.okListener = (boxModel, clickView) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                intent.setData(uri);
                                // Request code 1 returns to onActivityResult, which checks the
                                // permission again.
                                startActivityForResult(intent, 1); // 打开系统设置中应用权限界面
                                return false;
                            };
                            dialog.refresh();

                            dialog.cancelListener = (boxModel, clickView) -> {
                                // Cancelling continues to the page if it is not already built.
                                if (webView == null) {
                                    handler.sendEmptyMessage(2);
                                }
                                return false;
                            };
                            dialog.refresh();
                        }
                        break;
                    }
                }
                if (hasAllGranted) {
                    Logger.instance.log("权限请求成功,获取剪贴板内容");
                    // Once permission is granted, the clipboard is read and a pending forced
                    // update starts downloading.
                    readClipboardChannel();
                    storagePermissionGranted = true;
                    if (DataConfig.needUpdate) {
                        //有强制更新
                        AppUtils.downloadApk();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume, and only while either flag is unset, schedules the work, after
        // 500 ms. reportInstall runs before loadConfig so that the clipboard channel data is saved
        // before the request is built.
        if (!configRequested && (!configInfoFinish || !checkChannelInfoFinish)) {
            configRequested = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportInstall(MainActivity.this);
                    loadConfig();
                }
            }, 500);
        }
        if (null != AppUtils.bridge) {
            // The page is notified of every resume once the bridge exists.
            AppUtils.bridge.onEvent(BridgeEvent.APP_RESUME);
            Logger.instance.log("MainActivity.onResume.........");
        }
    }


    /**
     * Returns false after starting an asynchronous request, whose answer arrives in
     * onRequestPermissionsResult. Returns true, after reading the clipboard, when the permission
     * is already held.
     */
    public boolean checkStoragePermission() {
        //进行权限请求
        if (ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        } else {
            Logger.instance.log("checkRequestPermission成功有权限,获取剪贴板内容");

            readClipboardChannel();
            storagePermissionGranted = true;
            return true;
        }
    }

    /**
     * Immersive sticky mode lets the bars reappear briefly when the user swipes. The flags are set
     * again on touch-up, in onStart and on focus changes, so that they are restored whenever other
     * UI has cleared them.
     */
    public final void hideSystemUi() {
        // Hide the nav bar and status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            hideSystemUi();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.instance.logTag(className, "onActivityResult: requestCode ===========" + requestCode);
        switch (requestCode) {
            case 1:
                checkStoragePermission();
                break;
            case 2:
                if (DataConfig.needUpdate) {
                    AppUtils.downloadApk();
                }
                break;
            case 3:
                loadConfig();
                break;
            case 7:
                // Without a pending file callback there is nothing to answer.
                if (instance.filePathCallback == null) {
                    return;
                }

                Uri[] results = null;
                //Check if response is positive
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Only a single Uri is read from the result. A cancelled pick sends null.
                        results = new Uri[]{data.getData()};

                    }
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the window to fullscreen, and portrait forces it out of fullscreen.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.instance.log("MainActivity.onStop.........");
        hideSystemUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.instance.log("MainActivity.onStop.........");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        hideSystemUi();
    }
}
