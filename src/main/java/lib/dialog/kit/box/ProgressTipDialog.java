/*
 * Reuses a tip that is already showing and otherwise makes a new one. showText scans
 * WaitingDialog's shared open list for a visible ProgressTipDialog and just changes its message.
 * Only when none is found does it create and show a non-cancelable ProgressDialog, adding it to
 * the list so dismissAll can close it.
 */
package lib.dialog.kit.box;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress tip; showText opens it, or updates its text when it is already open.
 */
public class ProgressTipDialog extends WaitingDialog {

    public static ProgressTipDialog showText(Context context, String text) {
        for (WaitingDialog box : open) {
            // Dismissed tips stay in the list until dismissAll, so isShowing skips them.
            if (box instanceof ProgressTipDialog && box.dialog.isShowing()) {
                ((ProgressDialog) box.dialog).setMessage(text);
                return (ProgressTipDialog) box;
            }
        }
        ProgressTipDialog box = new ProgressTipDialog();
        ProgressDialog progress = new ProgressDialog(context);
        progress.setCancelable(false);
        progress.setMessage(text);
        progress.show();
        box.dialog = progress;
        open.add(box);
        return box;
    }
}
