package com.calnozo.call.zone.service;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

import callstate.CallStateRecorder;

/**
 * 自动外放: once the user enables this service in the system's accessibility settings
 * (CallSettingFragment opens them), it taps the call screen's speaker button once per call,
 * as soon as the phone is off the hook.
 */
public class AutoSpeakerService extends AccessibilityNodeService {

    private static final String[] SPEAKER_LABELS = {"免提", "扬声器", "Speaker"};

    private long handledCall;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        CallStateRecorder recorder = CallStateRecorder.getInstance(this);
        if (!recorder.isOffHook() || handledCall == recorder.getSince()) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        for (String label : SPEAKER_LABELS) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(label);
            if (nodes != null && !nodes.isEmpty() && clickNode(nodes.get(0))) {
                handledCall = recorder.getSince();
                return;
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}
