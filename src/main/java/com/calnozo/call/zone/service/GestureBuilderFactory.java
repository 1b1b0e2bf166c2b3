/*
 * Creates a fresh, empty gesture builder so that each gesture is assembled from scratch.
 */
package com.calnozo.call.zone.service;

import android.accessibilityservice.GestureDescription;

public abstract class GestureBuilderFactory {
    public static GestureDescription.Builder createBuilder() {
        return new GestureDescription.Builder();
    }
}
