/*
 * Shows a dial-pad screen with a two-page pager, switched by a pair of radio buttons, above a
 * keypad that can be collapsed. The chosen page is saved under "two_index" in the default SPUtils
 * store and restored on creation. Keypad presses append characters to a buffer of at most 20
 * characters, delete removes the last one, and tv_input always shows the buffer. setDialog shows
 * or hides the keypad panel with slide animations. EventBus "onScrolled" messages also hide it,
 * between register in onCreate and unregister in onDestroy.
 */
package com.calnozo.call.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calnozo.call.R;
import com.calnozo.call.adapter.TwoPagerAdapter;
import com.ta.utdid2.android.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.EventBusMsgBean;
import com.blankj.utilcode.util.SPUtils;

public class CloudCallActivity extends BaseActivity {
    TwoPagerAdapter pagerAdapter;
    ViewPager view_pager;
    RadioButton rb_left;
    RadioButton rb_right;
    /**
     * Slide-in and slide-out animations are loaded the first time setDialog needs them, then
     * reused.
     */
    Animation in;
    Animation out;
    LinearLayout ll_bh;
    ImageView iv_bh;
    ImageView iv_hide;
    ImageView iv_back;
    TextView tv_input;
    TextView tv_yun_call;
    LinearLayout ll_one;
    LinearLayout ll_two;
    LinearLayout ll_three;
    LinearLayout ll_four;
    LinearLayout ll_five;
    LinearLayout ll_six;
    LinearLayout ll_seven;
    LinearLayout ll_eight;
    LinearLayout ll_nine;
    LinearLayout ll_zero;
    LinearLayout ll_xing;
    LinearLayout ll_jing;
    ImageView iv_delete;
    /**
     * Holds the typed number; only append and delete change it, and the length never goes past 20.
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * Set to match the keypad panel's visibility each time setDialog actually changes it.
     */
    boolean isShow = true;

    /**
     * Delivered on the main thread, so setDialog can touch views safely. The sticky event is
     * removed for every message type, not only "onScrolled", so a later subscriber will not get it
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean msgBean) {
        if ("onScrolled".equals(msgBean.getType())) {
            setDialog(false);
        }
        EventBus.getDefault().removeStickyEvent(msgBean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_call);
        EventBus.getDefault().register(this);
        setToolbarVisibility();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        view_pager = findViewById(R.id.view_pager);
        rb_left = findViewById(R.id.rb_left);
        rb_right = findViewById(R.id.rb_right);
        pagerAdapter = new TwoPagerAdapter(getSupportFragmentManager(), 1);
        // The pager does not restore its own saved page; the page comes from the stored
        // "two_index" value further down.
        view_pager.setSaveFromParentEnabled(false);
        view_pager.setAdapter(pagerAdapter);
        // Swiping only updates the radio buttons. Checking a button runs its listener, which also
        // saves the index, so a swipe to page 1 ends with "two_index" set to 1.
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    rb_left.setChecked(true);
                    rb_right.setChecked(false);
                } else {
                    rb_left.setChecked(false);
                    rb_right.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The radio listeners are attached after this call, so restoring the saved page does not
        // write the index straight back.
        int index = SPUtils.getInstance().getInt("two_index", 0);
        view_pager.setCurrentItem(index);
        rb_left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking the other radio button also calls this listener, with isChecked
                // false, so only the newly checked side moves the pager and saves the index.
                if (isChecked) {
                    view_pager.setCurrentItem(0);
                    SPUtils.getInstance().put("two_index", 0);
                }
            }
        });
        rb_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    view_pager.setCurrentItem(1);
                    SPUtils.getInstance().put("two_index", 1);
                }
            }
        });
        ll_bh = findViewById(R.id.ll_bh);
        iv_bh = findViewById(R.id.iv_bh);
        iv_hide = findViewById(R.id.iv_hide);
        tv_input = findViewById(R.id.tv_input);
        tv_yun_call = findViewById(R.id.tv_yun_call);
        iv_delete = findViewById(R.id.iv_delete);
        // ll_bh has no case in onClick, so a tap on the open panel's background does nothing,
        // while iv_bh opens the panel.
        iv_bh.setOnClickListener(this);
        ll_bh.setOnClickListener(this);
        iv_hide.setOnClickListener(this);
        tv_yun_call.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        ll_one = findViewById(R.id.ll_one);
        ll_two = findViewById(R.id.ll_two);
        ll_three = findViewById(R.id.ll_three);
        ll_four = findViewById(R.id.ll_four);
        ll_five = findViewById(R.id.ll_five);
        ll_six = findViewById(R.id.ll_six);
        ll_seven = findViewById(R.id.ll_seven);
        ll_eight = findViewById(R.id.ll_eight);
        ll_nine = findViewById(R.id.ll_nine);
        ll_zero = findViewById(R.id.ll_zero);
        ll_xing = findViewById(R.id.ll_xing);
        ll_jing = findViewById(R.id.ll_jing);
        ll_one.setOnClickListener(this);
        ll_two.setOnClickListener(this);
        ll_three.setOnClickListener(this);
        ll_four.setOnClickListener(this);
        ll_five.setOnClickListener(this);
        ll_six.setOnClickListener(this);
        ll_seven.setOnClickListener(this);
        ll_eight.setOnClickListener(this);
        ll_nine.setOnClickListener(this);
        ll_zero.setOnClickListener(this);
        ll_xing.setOnClickListener(this);
        ll_jing.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bh:
                setDialog(true);
                break;
            case R.id.iv_hide:
                setDialog(false);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_one:
                append("1");
                break;
            case R.id.ll_two:
                append("2");
                break;
            case R.id.ll_three:
                append("3");
                break;
            case R.id.ll_four:
                append("4");
                break;
            case R.id.ll_five:
                append("5");
                break;
            case R.id.ll_six:
                append("6");
                break;
            case R.id.ll_seven:
                append("7");
                break;
            case R.id.ll_eight:
                append("8");
                break;
            case R.id.ll_nine:
                append("9");
                break;
            case R.id.ll_xing:
                append("*");
                break;
            case R.id.ll_zero:
                append("0");
                break;
            case R.id.ll_jing:
                append("#");
                break;
            case R.id.iv_delete:
                delete();
                break;
            case R.id.tv_yun_call:
                // An empty buffer only shows a prompt to enter a phone number and returns.
                if (StringUtils.isEmpty(buffer.toString())) {
                    toast("请输入手机号码");
                    return;
                }
                break;
        }
    }

    private void append(String num) {
        // Caps the number at 20 characters: with 20 already typed, a further press is ignored and
        // the display stays as it is.
        if (buffer.toString().length() == 20) {
            return;
        }
        buffer.append(num);
        tv_input.setText(buffer.toString());
    }

    /**
     * Removes the last character, so "123" becomes "12"; on an empty buffer nothing is removed,
     * but the display is still refreshed.
     */
    private void delete() {
        String str = buffer.toString();
        if (!StringUtils.isEmpty(str)) {
            String s = str.substring(0, (str.length()) - 1);
            buffer.setLength(0);
            buffer.append(s);
        }
        tv_input.setText(buffer.toString());
    }

    /**
     * true shows the keypad panel and hides the iv_bh toggle, and false does the reverse. The
     * visibility checks skip calls that would not change anything, so repeated requests do not
     * restart the animation.
     */
    private void setDialog(boolean dialog) {
        if (dialog) {
            if (in == null) {
                in = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            }
            if (ll_bh.getVisibility() == View.GONE) {
                isShow = true;
                iv_bh.setVisibility(View.GONE);
                ll_bh.setVisibility(View.VISIBLE);
                ll_bh.startAnimation(in);
            }
        } else {
            if (out == null) {
                out = AnimationUtils.loadAnimation(this, R.anim.push_bottom_ou);
            }
            if (ll_bh.getVisibility() == View.VISIBLE) {
                isShow = false;
                iv_bh.setVisibility(View.VISIBLE);
                ll_bh.setVisibility(View.GONE);
                ll_bh.startAnimation(out);
            }
        }
    }

    @Override
    public void initParams(Bundle bundle) {

    }
}
