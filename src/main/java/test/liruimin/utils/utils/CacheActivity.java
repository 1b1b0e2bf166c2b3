/*
 * Keeps a static list of activities so that finishActivity can close them all.
 */
package test.liruimin.utils.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, so that all can be finished at once.
 */
public class CacheActivity {

    private static final List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // Adding the same activity twice has no effect, so each activity is finished only once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static void finishActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // The list is cleared afterwards, so finished activities are no longer held.
        activityList.clear();
    }
}
