package support.core.content;

import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ContextHelper {

    public static int getColor(Context context, int colorRes) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(colorRes);
        }
        return context.getResources().getColor(colorRes);
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
