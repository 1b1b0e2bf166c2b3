/*
 * Wraps a path as a gesture stroke that starts startTime milliseconds after the gesture is
 * dispatched and lasts duration milliseconds.
 */
package com.calnozo.call.zone.service;

import android.accessibilityservice.GestureDescription;
import android.graphics.Path;

public abstract class GestureStrokeFactory {
    public static GestureDescription.StrokeDescription createStroke(Path path, long startTime, long duration) {
        return new GestureDescription.StrokeDescription(path, startTime, duration);
    }
}
