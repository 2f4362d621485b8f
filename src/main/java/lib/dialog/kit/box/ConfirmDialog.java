/*
 * Builds a non-cancelable AlertDialog, shows it, then replaces its button handlers with ones that
 * ask okListener or cancelListener whether to stay open. Both listeners are null when show
 * returns. Callers therefore set them afterward and call refresh() again to bind them.
 */
package lib.dialog.kit.box;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import lib.dialog.kit.base.DialogBox;

/**
 * A title, a text and one or two buttons; refresh() puts okListener and cancelListener on the buttons.
 */
public class ConfirmDialog extends DialogBox {
    public OnButtonClickListener okListener;
    public OnButtonClickListener cancelListener;

    public static ConfirmDialog show(Context context, String title, String text, String ensure) {
        return showWithCancel(context, title, text, ensure, null);
    }

    public static ConfirmDialog showWithCancel(Context context, String title, String text, String ensure, String cancel) {
        ConfirmDialog box = new ConfirmDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(ensure, null);
        if (cancel != null) {
            builder.setNegativeButton(cancel, null);
        }
        // refresh must follow show(), because getButton returns null until the dialog has been
        // created.
        box.dialog = builder.show();
        box.refresh();
        return box;
    }

    public void refresh() {
        bind(DialogInterface.BUTTON_POSITIVE, okListener);
        bind(DialogInterface.BUTTON_NEGATIVE, cancelListener);
    }

    private void bind(int which, OnButtonClickListener listener) {
        Button button = ((AlertDialog) dialog).getButton(which);
        // Without a cancel label there is no negative button, so cancelListener is never bound.
        if (button == null) {
            return;
        }
        button.setOnClickListener(view -> {
            // The listener is captured when bind runs, so a later change to okListener takes
            // effect only after another refresh(). A null listener or a false result dismisses the
            // dialog; true keeps it open.
            if (listener == null || !listener.onClick(this, view)) {
                dismiss();
            }
        });
    }
}
