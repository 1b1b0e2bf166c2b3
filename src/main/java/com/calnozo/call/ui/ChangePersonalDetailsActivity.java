/*
 * Lets the user edit nickname, sex, avatar and a start month, then saves them to the server.
 * onCreate registers with EventBus, binds the views and fills them from SPUtils. Picking an avatar
 * opens a cropping gallery; the result is shown at once and uploaded as request 0, whose reply
 * sets fileUrl. Save posts request 1 with nickname, sex and fileUrl. On success it updates the
 * user held by MyApplication, posts a sticky userInfoChange event and closes the screen. Both
 * replies arrive through requestSuccess and are told apart by requestType.
 */
package com.calnozo.call.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;
import com.calnozo.call.mine.User;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.Constants;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.utils.GlideEngine;
import test.liruimin.utils.utils.GlideUtil;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;

public class ChangePersonalDetailsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_head, rl_sex, rl_startTime;
    private ImageView iv_head;
    private TextView tv_sex, tv_save, tv_startTime;
    private EditText ed_nikeName, ed_schoolName;
    /**
     * Options for the sex picker, filled with two entries in onCreate; the picker's selected index
     * maps straight into this list.
     */
    private List<String> sexList = new ArrayList<>();
    /**
     * Gallery settings used by select(): at most one item, images only, shown in the default
     * picture style.
     */
    private int maxSelectNum = 1;
    private int themeId = R.style.picture_default_style;
    private int chooseMode = PictureMimeType.ofImage();
    /**
     * The last gallery result. It is passed back to the gallery as the preselection and replaced
     * on each OK result.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Server URL of the avatar. A successful upload sets it; if it is still empty at save time,
     * the stored avatar fills it.
     */
    private String fileUrl;

    @Override
    public void requestSuccess(String json, int requestType) {
        super.requestSuccess(json, requestType);
        // Both request types share the BaseResult shape, so the reply is parsed once before
        // branching; a code of 0 means success.
        BaseResult result = JSONObject.parseObject(json, BaseResult.class);
        switch (requestType) {
            case 0:
                // the uploaded image's url is the avatar that updateUser sends
                if (result.getCode() == 0) {
                    fileUrl = (String) result.getData();
                }
                break;
            case 1:
                if (result.getCode() == 0) {
                    // the saved profile becomes the logged-in user's, which both generations show
                    User user = MyApplication.getInstance().getUser();
                    user.setNickName(ed_nikeName.getText().toString().trim());
                    user.setSex(tv_sex.getText().toString().trim());
                    user.setAvatar(fileUrl);
                    MyApplication.getInstance().saveUser(user);
                    // Sticky, so a screen that registers for this event later still receives it;
                    // request type 1 travels with it.
                    EventBus.getDefault().postSticky(new EventBusMsgBean("userInfoChange", requestType));
                    finish();
                }
                // The server's message is shown whether or not the save succeeded.
                toast(result.getMsg());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head:
                select();
                break;
            case R.id.rl_sex:
                selectDialog();
                break;
            case R.id.rl_startTime:
                selectTimeDiagog();
                break;
            case R.id.tv_save:
                updateUser();
                break;
        }
    }

    private void updateUser() {
        String nikeName = ed_nikeName.getText().toString().trim();
        String schoolName = ed_schoolName.getText().toString().trim();
        String startDate = tv_startTime.getText().toString().trim();
        String sex = tv_sex.getText().toString().trim();
        // With no fresh upload, the avatar already saved in SPUtils is sent, so the server keeps
        // the current one.
        if (StringUtils.isEmpty(fileUrl)) {
            fileUrl = SPUtils.getInstance().getString("avatar");
        }
        Map<String, String> params = new HashMap<>();
        params.put("nickName", nikeName);
        params.put("sex", sex);
        params.put("avatar", fileUrl);
        params.put("introduction", "introduction");
        // Request type 1 routes the reply to the save branch of requestSuccess.
        requestController.post(params, "http://call.example:8081/api/user/updateUserInfo", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the register in onCreate, so the bus drops its reference to this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view work and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_change_personal_details);
        initView();
        setTitle("修改个人资料", true);
        sexList.add("男");
        sexList.add("女");
        setUserInfo();
    }

    private void setUserInfo() {
        // Every field comes from SPUtils keys. The avatar falls back to
        // Constants.ic_default_avatar, and the start field reads "expirationDate", with an empty
        // string when that key is missing.
        GlideUtil.setCircleImage(getApplicationContext(), SPUtils.getInstance().getString("avatar"), iv_head, Constants.ic_default_avatar);
        ed_nikeName.setText(SPUtils.getInstance().getString("nickName"));
        String sex = SPUtils.getInstance().getString("sex", "");
        tv_sex.setText(sex);
        String startTime = SPUtils.getInstance().getString("expirationDate", "");
        tv_startTime.setText(startTime);
    }

    @Override
    public void initParams(Bundle params) {

    }

    private void selectDialog() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String fistLabel = sexList.get(options1);
                tv_sex.setText(fistLabel);
            }
        })
                .setCancelColor(getResources().getColor(R.color.text_gray))
                .setSubmitColor(getResources().getColor(R.color.text_theme))
                .build();
        // A single-level list with no second or third level.
        pvOptions.setPicker(sexList, null, null);
        pvOptions.show();
    }

    @Override
    public void initView() {
        rl_startTime = findViewById(R.id.rl_startTime);
        ed_schoolName = findViewById(R.id.ed_schoolName);
        ed_nikeName = findViewById(R.id.ed_nikeName);
        tv_startTime = findViewById(R.id.tv_startTime);
        tv_save = findViewById(R.id.tv_save);
        iv_head = findViewById(R.id.iv_head);
        rl_head = findViewById(R.id.rl_head);
        tv_sex = findViewById(R.id.tv_sex);
        rl_sex = findViewById(R.id.rl_sex);
        rl_startTime.setOnClickListener(this);
        rl_head.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }


    private void selectTimeDiagog() {
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Keeps only a four-digit year and a two-digit month with their Chinese unit
                // marks, matching the picker, which shows only year and month.
                String time = new SimpleDateFormat("yyyy年MM月").format(date);
                tv_startTime.setText(time);
            }
        })

                .setLabel("年", "月", "日", "时", "分", "秒")
                .setCancelColor(getResources().getColor(R.color.text_gray))
                .setSubmitColor(getResources().getColor(R.color.text_theme))
                .setType(new boolean[]{true, true, false, false, false, false})
                .build().show();
    }

    private void select() {
        PictureSelector.create(ChangePersonalDetailsActivity.this)
                .openGallery(chooseMode)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(themeId)//主题样式设置
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .loadImageEngine(GlideEngine.createGlideEngine())
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)
                .previewImage(true)// 是否可预览图片
                .enableCrop(true)
                .withAspectRatio(1, 1)
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)
                .isZoomAnim(true) // 图片列表点击 缩放效果
                .selectionMedia(selectList)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current avatar and fileUrl unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // Cropping is enabled, so the cropped file's path is the one that is both
                    // shown and uploaded.
                    String path = selectList.get(0).getCutPath();
                    RequestOptions options = RequestOptions.circleCropTransform();
                    // circleCropTransform shows the new avatar as a circle before the upload
                    // finishes.
                    Glide.with(this).load(selectList.get(0).getCutPath()).apply(options).into(iv_head);
                    uploadImage(path);
                    break;
            }
        }
    }

    private void uploadImage(String path) {
        // Sent under the form field "file" as request type 0; its reply reaches requestSuccess and
        // sets fileUrl. A save uses whatever fileUrl holds at that moment.
        requestController.uploadFile(null, "http://call.example:8081/api/upload", new File(path), "file", 0);
    }
}
