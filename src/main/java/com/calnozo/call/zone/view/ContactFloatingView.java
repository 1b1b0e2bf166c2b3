/*
 * Shows a contact's details in a draggable overlay window drawn above other apps. The constructor
 * inflates the layout and registers on EventBus. A sticky Contact event is delivered on the main
 * thread to onMessageEvent, which fills the text views and then removes the sticky event. show()
 * attaches the view through addToWindow the first time, or re-adds it if it has been detached;
 * removeFromWindow detaches it and unregisters. Dragging moves the window and saves its x and y in
 * SPUtils, which addToWindow reads back as the starting position; tapping the stop icon posts an
 * EventBusMsgBean.
 */
package com.calnozo.call.zone.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calnozo.call.R;
import com.calnozo.call.zone.room.entity.Contact;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.bean.EventBusMsgBean;

public class ContactFloatingView implements View.OnClickListener {
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private LinearLayout toucherLayout;
    private TextView tv_title, tv_phone, tv_company, tv_address, tv_remark, tv_customer;
    private ImageView iv_stop;
    private Contact contact;
    /**
     * Stays -1 if the system dimension is not found; the y formula then adds one pixel instead of
     * subtracting a status bar height.
     */
    private int statusBarHeight = -1;

    public ContactFloatingView(Context context) {
        this.context = context;
        initViews();
        // Because the subscriber is sticky, a Contact posted before this registration is delivered
        // right away.
        EventBus.getDefault().register(this);
    }

    private void addToWindow() {
        params = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // API 26 and above require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input and back presses go to the app underneath while the overlay
        // is showing.
        params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.gravity = Gravity.LEFT | Gravity.TOP;   // 调整悬浮窗口至左上角
        //以屏幕左上角为原点，设置x、y初始值
        params.x = SPUtils.getInstance().getInt("x", 0);
        params.y = SPUtils.getInstance().getInt("y", 0);

        //设置悬浮窗口长宽数据
        params.width = ScreenUtils.getScreenWidth() / 3 * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(toucherLayout, params);
        // The measured size taken here is what updatePosition uses to place the window relative to
        // the finger.
        toucherLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        //获取状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Returning false lets the layout's own touch handling run after the window has been
        // moved.
        toucherLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updatePosition(event);
                return false;
            }
        });
    }

    private void initViews() {
        toucherLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.toucherlayout, null);
        iv_stop = toucherLayout.findViewById(R.id.iv_stop);
        iv_stop.setOnClickListener(this);
        tv_title = toucherLayout.findViewById(R.id.tv_title);
        tv_phone = toucherLayout.findViewById(R.id.tv_phone);
        tv_company = toucherLayout.findViewById(R.id.tv_company);
        tv_address = toucherLayout.findViewById(R.id.tv_address);
        tv_remark = toucherLayout.findViewById(R.id.tv_remark);
        tv_customer = toucherLayout.findViewById(R.id.tv_customer);
    }

    private void updatePosition(MotionEvent event) {
        //设置当前的位置
        params.x = (int) event.getRawX() - toucherLayout.getMeasuredWidth() / 2;
        params.y = (int) event.getRawY() - toucherLayout.getMeasuredHeight() - statusBarHeight;
        windowManager.updateViewLayout(toucherLayout, params);
        //保存当前位置，用以下次使用
        SPUtils.getInstance().put("x", params.x);
        SPUtils.getInstance().put("y", params.y);
    }

    /**
     * Each field is hidden when empty so the layout shrinks to fit; only the remark gets a label
     * prefix.
     */
    private void bindContact(Contact event) {
        if (StringUtils.isEmpty(event.getName())) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(event.getName());
        }
        if (StringUtils.isEmpty(event.getPhone())) {
            tv_phone.setVisibility(View.GONE);
        } else {
            tv_phone.setVisibility(View.VISIBLE);
            tv_phone.setText(event.getPhone());
        }
        if (StringUtils.isEmpty(event.getRemark())) {
            tv_remark.setVisibility(View.GONE);
        } else {
            tv_remark.setVisibility(View.VISIBLE);
            tv_remark.setText("备注："+event.getRemark());
        }
        if (StringUtils.isEmpty(event.getCompany())) {
            tv_company.setVisibility(View.GONE);
        } else {
            tv_company.setVisibility(View.VISIBLE);
            tv_company.setText(event.getCompany());
        }
        if (StringUtils.isEmpty(event.getAddress())) {
            tv_address.setVisibility(View.GONE);
        } else {
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(event.getAddress());
        }
    }

    public void removeFromWindow() {
        // WindowManager rejects removing a view that is not attached, so the parent check makes
        // repeated calls harmless.
        if (toucherLayout.getParent() != null) {
            windowManager.removeViewImmediate(toucherLayout);
        }
        // show() registers again, so the view can be hidden and shown repeatedly.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void show() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A null windowManager means addToWindow has never run; otherwise the stored params are
        // reused.
        if (windowManager == null || toucherLayout == null) {
            addToWindow();
        } else {
            // 如果未添加，重新添加
            if (toucherLayout.getParent() == null) {
                windowManager.addView(toucherLayout, params);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_stop) {
            EventBus.getDefault().post(new EventBusMsgBean("onlyOne"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onMessageEvent(Contact event) {
        contact = event;
        bindContact(event);
        // Removing the sticky event stops the same contact from being redelivered when show()
        // registers again later.
        EventBus.getDefault().removeStickyEvent(event);
    }

}
