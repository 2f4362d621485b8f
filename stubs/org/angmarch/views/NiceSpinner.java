/*
 * Stand-in for the NiceSpinner view library, which the package registries don't serve:
 * a TextView that shows the chosen item and, when tapped, lists the items to choose from.
 */
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {
    private List<String> items = new ArrayList<>();

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shows an AlertDialog; the library uses a popup list.
        setOnClickListener(view -> new AlertDialog.Builder(getContext())
                .setItems(items.toArray(new String[0]), (dialog, which) -> setText(items.get(which)))
                .show());
    }

    /** Lists these items and shows the first as chosen. */
    public void attachDataSource(List<String> list) {
        items = new ArrayList<>(list);
        setText(items.isEmpty() ? "" : items.get(0));
    }
}
