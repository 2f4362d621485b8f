package lib.dialog.kit.base;

import android.app.Dialog;
import android.view.View;

/**
 * A dialog on screen; its button listeners return true to keep it open.
 */
public class DialogBox {

    public interface OnButtonClickListener {
        boolean onClick(DialogBox boxModel, View clickView);
    }

    public Dialog dialog;

    /**
     * Does nothing when no dialog is set or it is already closed, so it may be called twice.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
