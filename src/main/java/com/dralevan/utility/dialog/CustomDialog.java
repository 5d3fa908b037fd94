/*
 * Builds and immediately shows a warning-type SweetAlert dialog saying the network is unavailable,
 * with Retry as its cancel button and Exit as its confirm button.
 */
package com.dralevan.utility.dialog;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class CustomDialog {
    public static void noInternetDialog(final Activity activity) {
        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("No Network")
                .setContentText("Please check your internet connection.")
                .setCancelText("Retry")
                .setConfirmText("Exit")
                .showCancelButton(true)
                .show();
    }
}
