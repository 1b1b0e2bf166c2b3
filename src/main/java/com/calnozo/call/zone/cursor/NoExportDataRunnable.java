/*
 * Posted to the UI thread when export finds no contacts: hides the loading view and shows a toast.
 */
package com.calnozo.call.zone.cursor;

class NoExportDataRunnable implements Runnable {
    final LeadDetailActivity activity;

    NoExportDataRunnable(LeadDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        activity.toast("没有可导出的联系人");
    }
}
