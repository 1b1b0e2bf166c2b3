/*
 * Runs on the UI thread after a contact is deleted: it closes the confirmation dialog, then closes
 * the countdown dialog through dismissIfSafe.
 */
package com.calnozo.call.zone.dialog;

import android.content.DialogInterface;

/**
 * 关闭确认对话框后再关闭倒计时弹窗
 */
class DismissTask implements Runnable {
    private final DialogInterface dialog;
    private final CountdownDialog countdownDialog;

    DismissTask(CountdownDialog countdownDialog, DialogInterface dialog) {
        this.countdownDialog = countdownDialog;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        countdownDialog.dismissIfSafe();
    }
}
