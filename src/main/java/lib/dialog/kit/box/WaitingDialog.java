package lib.dialog.kit.box;

import java.util.ArrayList;
import java.util.List;

import lib.dialog.kit.base.DialogBox;

/**
 * A dialog that shows while work goes on; dismissAll() closes every one that is open.
 */
public class WaitingDialog extends DialogBox {
    /**
     * Static and unsynchronized. It holds boxes from every screen until dismissAll().
     */
    protected static final List<WaitingDialog> open = new ArrayList<>();

    public static void dismissAll() {
        for (WaitingDialog box : open) {
            box.dismiss();
        }
        open.clear();
    }
}
