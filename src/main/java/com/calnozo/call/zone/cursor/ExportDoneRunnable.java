/*
 * Posted to the UI thread once the export file is written: hides the loading view, then shows the
 * success dialog with the file path.
 */
package com.calnozo.call.zone.cursor;

class ExportDoneRunnable implements Runnable {
    final LeadDetailActivity activity;
    final String filePath;

    ExportDoneRunnable(LeadDetailActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        activity.showExportSuccess(filePath);
    }
}
