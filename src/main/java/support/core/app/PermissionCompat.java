package support.core.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;

/**
 * Runtime permission requests that also work below API 23, where permissions are granted at install.
 */
public class PermissionCompat {

    public interface PermissionResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            ((PermissionResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }
}
