package org.garvivo.android.sunaodigitalclock.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog without a title bar that shows the app's own dialog layouts.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Must precede setContentView, so every content set on this dialog is shown without a title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Replaces any earlier content. The no-title feature requested in the constructor still
     * applies.
     */
    public void setDialogView(View view) {
        setContentView(view);
    }
}
