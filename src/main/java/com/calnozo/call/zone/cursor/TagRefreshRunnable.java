/*
 * Run on the UI thread after the activity refills its tags list: redraws the tag adapter and shows
 * the tag row.
 */
package com.calnozo.call.zone.cursor;

import android.view.View;

class TagRefreshRunnable implements Runnable {
    final LeadDetailActivity activity;

    TagRefreshRunnable(LeadDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tagAdapter.notifyDataSetChanged();
        activity.rvTags.setVisibility(View.VISIBLE);
    }
}
