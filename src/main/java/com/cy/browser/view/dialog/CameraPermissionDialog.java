/*
 * Maps the two-button PermissionDialog onto a three-way listener. The negative button reaches
 * onNegativeClick through the base callback's onCancel, while cancelling the dialog itself reaches
 * listener.onCancel. Button clicks dismiss the dialog rather than cancel it, so each close fires
 * exactly one of the three methods.
 */
package com.cy.browser.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.cy.browser.R;

/**
 * Sends the user to the app settings after the camera permission was denied: positive is "go to
 * settings", negative "cancel", and cancelling the dialog reports onCancel. type tells which
 * permission it is about (3: camera, the only one used).
 */
public class CameraPermissionDialog extends PermissionDialog {

    public interface Listener {
        void onPositiveClick();

        void onCancel();

        void onNegativeClick();
    }

    public CameraPermissionDialog(Context context, final Listener listener, int type) {
        super(context, new PermissionDialog.Callback() {
            @Override
            public void onConfirm() {
                listener.onPositiveClick();
            }

            @Override
            public void onCancel() {
                // The base dialog's onCancel means its negative button, so it maps to
                // onNegativeClick, not to listener.onCancel.
                listener.onNegativeClick();
            }
        }, R.style.dialog);
        // Fires only on a cancel, such as back or a tap outside where the theme allows it, never
        // on a button, since PermissionDialog buttons call dismiss.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        // Setting a title is what makes the title view visible in PermissionDialog.
        setTitle("需要相机权限");
        setNegativeText("取消");
        setPositiveText("去设置");
    }
}
