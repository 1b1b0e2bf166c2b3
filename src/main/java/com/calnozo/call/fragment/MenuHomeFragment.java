/*
 * Builds the home screen: an image banner filled from a server reply, and a two-column grid of six
 * fixed feature cards. onCreateView inflates the layout, wires the views and requests the banner
 * only when no view is cached, so these steps run once per fragment instance. Replies arrive in
 * requestSuccess, where the type tag from the matching post call decides whether the data refills
 * the banner or stores channel call counts in SPUtils. onVisible asks for the channel counts only
 * while no tryCount is stored, and every card tap first checks for a stored token.
 */
package com.calnozo.call.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.MainActivity;
import com.calnozo.call.R;
import com.calnozo.call.activity.CallActivity;
import com.calnozo.call.activity.SendMsgActivity;
import com.calnozo.call.activity.ServiceActivity;
import com.calnozo.call.activity.UpdateTelDirectoryActivity;
import com.calnozo.call.adapter.HomeMenuAdapter;
import com.calnozo.call.bean.BannerBean;
import com.calnozo.call.bean.ChannelBean;
import com.calnozo.call.bean.HomeMenuBean;
import com.calnozo.call.scanner.ScannerActivity;
import com.calnozo.call.ui.PayActivity;
import com.calnozo.call.ui.WeChatLoginActivity;
import com.calnozo.call.ui.WebViewActivity;
import com.umeng.analytics.AnalyticsConfig;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.Constants;
import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.GlideUtil;
import test.liruimin.utils.utils.RecyclerSpace;
import com.blankj.utilcode.util.SPUtils;
import test.liruimin.utils.utils.StringUtils;

public class MenuHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached root view; a non-null value tells onCreateView to reuse it instead of inflating and
     * wiring again.
     */
    View view;
    RelativeLayout rl_title_right;
    ImageView iv_right;
    TextView tv_toolbar_title;
    HomeMenuAdapter adapter;
    RecyclerView recyclerView;
    MZBannerView banner;

    /**
     * Handles replies to the two requests this fragment posts by comparing type with the tags 0
     * (getBanner) and 1 (getChannel); any other tag is ignored, and a reply whose code is not 0
     * changes nothing.
     */
    @Override
    public void requestSuccess(String result, int type) {
        super.requestSuccess(result, type);
        // BaseResult is parsed first so the code check works the same for both reply kinds; the
        // data part is then turned back into JSON text and parsed again into the concrete bean
        // type.
        BaseResult response = JSONObject.parseObject(result, BaseResult.class);
        switch (type) {
            case 0:
                if (response.getCode() == 0) {
                    List<BannerBean> bannerBeans = JSONArray
                            .parseArray(((JSONArray) response.getData()).toJSONString(), BannerBean.class);
                    // Clearing and refilling the existing list keeps the same object that the page
                    // click listener indexes into, so a click at position i maps to the i-th
                    // loaded banner.
                    banners.clear();
                    banners.addAll(bannerBeans);
                    banner.setPages(banners, new MZHolderCreator<BannerViewHolder>() {
                        @Override
                        public BannerViewHolder createViewHolder() {
                            return new BannerViewHolder();
                        }
                    });
                }
                break;
            case 1:
                if (response.getCode() == 0) {
                    ChannelBean channelBean = JSONObject
                            .parseObject(((JSONObject) response.getData()).toJSONString(), ChannelBean.class);
                    if (channelBean != null) {
                        // The channel's call count is stored as tryCount, which onVisible checks;
                        // once any value is stored, the channel request is not made again. For
                        // example, a stored 3 makes the -1 check fail.
                        SPUtils.getInstance().put("tryCount", channelBean.getCallCount());
                        SPUtils.getInstance().put("voiceCount", channelBean.getVoiceCount());
                    }
                }
                break;
        }

    }

    /**
     * Static holder, so it keeps no reference to the fragment; createView runs before onBind and
     * keeps the image view that onBind fills.
     */
    public static class BannerViewHolder implements MZViewHolder<BannerBean> {
        private ImageView iv;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            iv = view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, BannerBean data) {
            // Loads the page's image URL into the kept view, passing a corner value of 8 and the
            // slideshow placeholder constant.
            GlideUtil.setRoundImage2(context, data.getImageUrl(), iv, 8,
                    Constants.placeholder_slideshow);
        }
    }

    List<HomeMenuBean> list = new ArrayList<>();
    /**
     * Banner data shared by setPages and the page click listener, so it is only changed by
     * clearing and refilling it in place.
     */
    List<BannerBean> banners = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this null check the cards would be added to list again and the banner requested
        // again each time a view is asked for; for example, a second call would leave twelve
        // cards.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_menu_home, container, false);
            initView();
            getBanner();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_right:
                startActivity(new Intent(getActivity(), ServiceActivity.class));
                break;
        }
    }

    private void getBanner() {
        Map<String, String> params = new HashMap<>();

        // Posted with tag 0 and no parameters; the reply is handled in the case 0 branch of
        // requestSuccess.
        requestController.post(params, "http://app.example:8081/api/universal/getBanner", 0);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // -1 is the default returned when tryCount was never saved, so the channel is requested
        // only until a channel reply has been stored.
        if (SPUtils.getInstance().getInt("tryCount", -1) == -1) {
            getChannel();
        }
    }

    private void getChannel() {
        // The channel name comes from the Umeng analytics configuration and is sent as the only
        // request parameter, tagged 1.
        String channel = AnalyticsConfig.getChannel(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("channel", channel);
        requestController.post(params, "http://app.example:8081/api/universal/getChannel", 1);
    }

    private void initView() {
        rl_title_right = view.findViewById(R.id.rl_title_right);
        rl_title_right.setVisibility(View.VISIBLE);
        rl_title_right.setOnClickListener(this);
        iv_right = view.findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.icon_kf_black);
        banner = view.findViewById(R.id.banner);
        banner.setIndicatorRes(R.drawable.banner_dot_unselected, R.drawable.banner_dot_selected);
        banner.setDelayedTime(16000);
        banner.setDuration(3000);
        banner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                // Position indexes banners directly; a page without a link URL does nothing on
                // tap, and any other page opens WebViewActivity with an empty title.
                String url = banners.get(position).getLinkUrl();
                if (!StringUtils.isEmpty(url)) {
                    startWeb("", url);
                }
            }
        });
        tv_toolbar_title = view.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText("功能大全");
        // Each card has an icon, a title and a subtitle; the order of these six adds fixes the
        // positions 0 to 5 handled in the click switch below.
        list.add(new HomeMenuBean(R.drawable.icon_call_home, "自动拨号", "批量导入号码 支持定时"));
        list.add(new HomeMenuBean(R.drawable.icon_sms, "短信群发", "批量自动 一键发送"));
        list.add(new HomeMenuBean(R.drawable.icon_person, "通讯录管理", "批量导入管理联系人"));
        list.add(new HomeMenuBean(R.drawable.icon_buy_car, "VIP服务", "赠送虚拟号码等服务"));
        list.add(new HomeMenuBean(R.drawable.icon_camera_home, "相机拨号", "相机识别号码 快速拨号"));
        list.add(new HomeMenuBean(R.drawable.icon_voice_home, "语音拨号", "语音输入号码 快速拨号"));
        recyclerView = view.findViewById(R.id.recyclerView);
        //设置不滚动
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new HomeMenuAdapter(getActivity(), R.layout.item_home_menu, list);
        // Two columns with 16-unit spacing from RecyclerSpace, so the six cards form three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerSpace(16));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int postion) {
                // Without a stored token, every card opens WeChatLoginActivity instead of its
                // feature.
                String token = SPUtils.getInstance().getString("token");
                if (StringUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), WeChatLoginActivity.class));
                    return;
                }
                // Positions follow the list above; for example, a tap on the fifth card gives
                // position 4 and opens ScannerActivity.
                switch (postion) {
                    case 0:
                        Intent intent = new Intent(getActivity(), CallActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent2 = new Intent(getActivity(), SendMsgActivity.class);
                        startActivity(intent2);
                        break;
                    case 2:
                        Intent intent3 = new Intent(getActivity(), UpdateTelDirectoryActivity.class);
                        startActivity(intent3);
                        break;
                    case 3:
                        Intent intent4 = new Intent(getActivity(), PayActivity.class);
                        startActivity(intent4);
                        break;
                    case 4:
                        Intent intent5 = new Intent(getActivity(), ScannerActivity.class);
                        startActivity(intent5);

                        break;
                    case 5:
                        ((MainActivity)getActivity()).setPage(1);
                        break;

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        //暂停轮播
        banner.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始轮播
        banner.start();
    }

    private void startWeb(String title, String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
