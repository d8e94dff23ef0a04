/*
 * Shows a dialog built from the dialog_upgrade layout over the given activity. The dialog is made
 * non-cancelable, so the layout's ButtonClose handler, which cancels it, is the way out that this
 * code wires up.
 */
package org.garvivo.android.sunaodigitalclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.sunaodigitalclock.util.CustomDialog;

public class UpgradeNotifier {

    @SuppressLint("InflateParams")
    public static void showUpgradeDialog(Activity parentActivity){
        // The null parent means the layout's root params are not resolved against a container,
        // because the dialog hosts the view. The SuppressLint silences the lint warning about
        // this.
        View view = LayoutInflater.from(parentActivity)
                .inflate(R.layout.dialog_upgrade, null);
        final CustomDialog dialog = new CustomDialog(parentActivity);
        dialog.setDialogView(view);
        dialog.setCancelable(false);
        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
