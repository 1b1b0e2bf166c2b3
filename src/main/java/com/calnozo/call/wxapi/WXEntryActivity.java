/*
 * Routes WeChat SDK callbacks into Umeng's WXCallbackActivity handling and adds no behavior of its
 * own.
 */
package com.calnozo.call.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
