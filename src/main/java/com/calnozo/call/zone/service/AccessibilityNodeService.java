/*
 * Wraps an accessibility service with helpers for finding a node in the active window by view id,
 * typing into a node, clicking it and pressing Back. A caller usually gets a node from
 * findNodeById and then passes it to setNodeText or clickNode. Each lookup starts again from the
 * current root window, so the nodes it returns reflect the screen at the moment of the call.
 */
package com.calnozo.call.zone.service;

import android.content.Context;
import android.os.Bundle;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * 用于使AccessibilityService更方便的查找控件并使用的封装类
 *
 */
public abstract class AccessibilityNodeService extends android.accessibilityservice.AccessibilityService {

    private static AccessibilityNodeService mInstance;
    private Context mContext;
    private AccessibilityManager mAccessibilityManager;

    /**
     * 通过控件的id查找控件
     *
     * @param id 控件的id
     * @return 第一个非空的控件，找不到时为null
     */
    public AccessibilityNodeInfo findNodeById(String id) {
        // With no active window the root is null and there is nothing to search, so null is
        // returned, the same as when nothing matches.
        AccessibilityNodeInfo nodeInfo = getRootInActiveWindow();
        if (nodeInfo == null) {
            return null;
        }
        List<AccessibilityNodeInfo> list = nodeInfo.findAccessibilityNodeInfosByViewId(id);
        if (list == null || list.isEmpty()) {
            return null;
        }
        AccessibilityNodeInfo target = null;
        // Returns the first non-null match in list order and ignores any later matches for the
        // same id.
        for (AccessibilityNodeInfo accessibilityNodeInfo : list) {
            if (accessibilityNodeInfo != null) {
                target = accessibilityNodeInfo;
                break;
            }
        }
        return target;
    }

    /**
     * 设置输入框的文本
     *
     * @param nodeInfo 需要设置文本的输入框
     * @param text     文本
     */
    public void setNodeText(AccessibilityNodeInfo nodeInfo, String text) {
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        // ACTION_SET_TEXT replaces the whole content of the field with text rather than appending
        // to it, and the result of performAction is discarded.
        nodeInfo.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
    }

    /**
     * 按返回键退出
     */
    public void goBack() {
        performGlobalAction(GLOBAL_ACTION_BACK);
    }

    /**
     * 点击一个控件
     *
     * @param target
     * @return true or false
     */
    public boolean clickNode(AccessibilityNodeInfo target) {
        if (target == null) {
            return false;
        }
        // Walks up from the given node to the nearest clickable ancestor, because the matched node
        // itself may not be clickable. If no ancestor is clickable, the loop ends with target null
        // and false is returned.
        while (null != target) {
            if (target.isClickable()) {
                break;
            }
            target = target.getParent();
        }

        //无法点击控件
        return target != null && target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

}
