/*
 * Runs as a sticky foreground service that watches call state and shows or hides a floating
 * contact card around calls. onCreate registers with EventBus, starts listening for call state and
 * builds the card once, and onStartCommand puts the service in the foreground with a notification.
 * Going off-hook records the call as active and may show the card. Hanging up records the call as
 * ended, posts a sticky call-end event with the number and removes the card. onDestroy stops
 * listening, unregisters from EventBus and removes the card, in that order.
 */
package com.calnozo.call.zone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.StringUtils;
import com.calnozo.call.R;
import com.calnozo.call.zone.view.ContactFloatingView;

import callstate.CallStateRecorder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.bean.EventBusMsgBean;

public class PhoneStateListenerService extends Service {

    private NotificationManager notificationManager;
    /**
     * Created once in onCreate and reused for every call: OFFHOOK shows it, while the first IDLE,
     * the onlyOne event and onDestroy remove it.
     */
    private ContactFloatingView dialog;
    //电话监听
    PhoneStateListener listener = new PhoneStateListener() {
        //挂断事件是否已处理
        private boolean isCallIdleHandled = false;
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                //无任何状态
                case TelephonyManager.CALL_STATE_IDLE: {
                    Log.e("test", "tel:" + incomingNumber);
                    // Marks the recorder as not in a call with an empty number on every IDLE,
                    // repeated ones included, before the one-time handling below.
                    CallStateRecorder.getInstance(getApplicationContext()).updateCallState(false,"");
                    // IDLE can arrive more than once, so only the first IDLE after RINGING or
                    // OFFHOOK is handled. An empty number still sets the flag and takes the card
                    // down, but nothing is posted for that call.
                    if (!isCallIdleHandled) {
                        isCallIdleHandled = true;
                        if (!StringUtils.isEmpty(incomingNumber)) {
                            postCallEndEvent(incomingNumber);
                        }
                        if (dialog != null) {
                            dialog.removeFromWindow();
                        }
                    }
                    break;
                }
                //接起电话
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Log.e("test", "CALL_STATE_OFFHOOK");
                    // Records the call as active with the reported number, then re-arms the IDLE
                    // handling so that this call's hang-up is processed once.
                    CallStateRecorder.getInstance(getApplicationContext()).updateCallState(true, incomingNumber);
                    isCallIdleHandled = false;
                    showFloatingWindow();
                    break;
                }
                //电话响的时候
                case TelephonyManager.CALL_STATE_RINGING: {
                    Log.e("test", "CALL_STATE_RINGING");
                    // Re-arms the IDLE handling on ringing, so a call that rings and ends without
                    // going off-hook still has its hang-up handled.
                    isCallIdleHandled = false;
                    break;
                }
                default:
                    break;
            }

        }
    };
    private void showFloatingWindow() {
        // The card appears only when the preference is on (it defaults to off) and overlay
        // permission is granted; otherwise OFFHOOK only records the state.
        boolean isOpen = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_key_floating_window", false);
        if (isOpen && Settings.canDrawOverlays(this)) {
            dialog.show();
        }
    }

    /**
     * Guards channel creation so that createNotificationChannel runs at most once per service
     * instance.
     */
    private boolean isCreateChannel = false;

    private Notification createNotification() {

        Notification.Builder builder = null;
        // On API 26 and later a notification must name a channel, so a channel whose id is the
        // package name is created first; older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = this.getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
                notificationChannel.setShowBadge(true);//是否显示角标
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.logo)
                .setColor(this.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setContentText("拨号多多正在运行")
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        return notification;
    }

    /**
     * Sticky Boolean and Integer events are removed from the sticky store as soon as they arrive,
     * so they are not delivered again on a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void messageEventBus(Boolean bool) {
        EventBus.getDefault().removeStickyEvent(bool);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void messageEventBus(Integer integer) {
        EventBus.getDefault().removeStickyEvent(integer);
    }

    /**
     * The floating card's close icon posts "onlyOne": the card comes down until the next call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(EventBusMsgBean msg) {
        if ("onlyOne".equals(msg.getType())) {
            dialog.removeFromWindow();
        }
    }

    private void postCallEndEvent(String incomingNumber) {
        // Posted as sticky with type callEnd, so a subscriber that registers after the call ends
        // still receives the ended number.
        EventBus.getDefault().postSticky(new EventBusMsgBean("callEnd", incomingNumber));
    }

    private void updateListenState(boolean isStart) {
        TelephonyManager manager = ((TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE));
        // The same listener object is passed both times, which is what lets the LISTEN_NONE call
        // from onDestroy cancel the registration made in onCreate.
        manager.listen(listener,
                (isStart && listener != null) ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        updateListenState(true);
        if (dialog == null) {
            dialog = new ContactFloatingView(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateListenState(false);
        EventBus.getDefault().unregister(this);
        if (dialog != null) {
            dialog.removeFromWindow();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command posts the same notification id, 2479, so repeated starts update one
        // notification instead of adding more. START_STICKY asks the system to recreate the
        // service if it is killed.
        startForeground(2479,createNotification());
        return START_STICKY;
    }
}
