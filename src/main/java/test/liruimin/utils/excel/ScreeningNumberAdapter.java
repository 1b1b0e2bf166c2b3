/*
 * Binds each ContactInfo to a list row. Each row shows a 1-based position number, one tag view per
 * phone number, a name line that can carry a prefix and one extra field, and detail lines hidden
 * when their field is empty. The layout id comes from the constructor. setIndex and setPrefix
 * change adapter-wide state that convert reads on each later bind.
 */
package test.liruimin.utils.excel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringUtils;

public class ScreeningNumberAdapter extends BaseQuickAdapter<ContactInfo,BaseViewHolder> {
    /**
     * index chooses the field appended to the name: 0 company, 1 job title, 2 address, 3 group, 4
     * remarks. -1 or any other value adds nothing. A non-empty prefix is put before the name.
     */
    private int index=-1;
    private String prefix;
    @Override
    protected void convert(BaseViewHolder helper, ContactInfo item) {
        TextView tv=helper.getView(R.id.tv);
        TextView tvName=helper.getView(R.id.tv_name);
        ViewGroup ll=(LinearLayout) helper.getView(R.id.ll);
        TextView tvCompany=helper.getView(R.id.tv_company);
        TextView tvRemark=helper.getView(R.id.tv_remark);
        TextView tvBirthday=helper.getView(R.id.tv_birthday);
        TextView tvAddress=helper.getView(R.id.tv_address);
        TextView tvGroup=helper.getView(R.id.tv_group);
        TextView tvJobTitle=helper.getView(R.id.tv_job_title);

        // getAdapterPosition is zero-based, so one is added for the visible number.
        int itemPosition=helper.getAdapterPosition()+1;
        tv.setText(String.valueOf(itemPosition));

        List<String> phones= item.getPhoneNumbers();
        // Row views are reused between items, so the tag container is cleared first; otherwise
        // numbers from earlier items would remain.
        ll.removeAllViews();
        for (int i=0;i<phones.size();i++){
            TextView textView=new TextView(getContext());
            textView.setText(phones.get(i));
            textView.setTextSize(14);
            textView.setMaxLines(1);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(getContext().getResources().getColor(R.color.textColorSecondary));
            textView.setBackgroundResource(R.drawable.shape_tag_grey);
            textView.setPadding(20,0,20,0);
            // -2 is WRAP_CONTENT for both dimensions; the padding and margins are in pixels.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(10,0,10,0);
            textView.setLayoutParams(params);

            ll.addView(textView);
        }

        StringBuilder tvNameString=new StringBuilder();
        // Example: prefix A, name Li, index 0 and company X give 姓名：A-Li-X. A null field is
        // appended as the text null.
        tvNameString.append(StringUtils.isEmpty(prefix)?item.getName():(prefix+"-"+item.getName()));
        if (index!=-1){
            if (index==0){
                tvNameString.append("-"+item.getCompany());
            }else if (index==1){
                tvNameString.append("-"+item.getJobTitle());
            }else if (index==2){
                tvNameString.append("-"+item.getAddress());
            }else if (index==3){
                tvNameString.append("-"+item.getGroup());
            }else if (index==4){
                tvNameString.append("-"+item.getRemarks());
            }
        }


        tvName.setText("姓名："+tvNameString);

        // Each optional line sets visibility in both branches, since a reused view may still be
        // hidden or shown from a previous item.
        if(StringUtils.isEmpty(item.getCompany())){
            tvCompany.setVisibility(View.GONE);
        }else {
            tvCompany.setVisibility(View.VISIBLE);
            tvCompany.setText("公司："+item.getCompany());
        }

        if(StringUtils.isEmpty(item.getJobTitle())){
            tvJobTitle.setVisibility(View.GONE);
        }else {
            tvJobTitle.setVisibility(View.VISIBLE);
            tvJobTitle.setText("职位："+item.getJobTitle());
        }

        if(StringUtils.isEmpty(item.getAddress())){
            tvAddress.setVisibility(View.GONE);
        }else {
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setText("地址："+item.getAddress());
        }

        if(StringUtils.isEmpty(item.getRemarks())){
            tvRemark.setVisibility(View.GONE);
        }else {
            tvRemark.setVisibility(View.VISIBLE);
            tvRemark.setText("备注："+item.getRemarks());
        }

        if(StringUtils.isEmpty(item.getBirthday())){
            tvBirthday.setVisibility(View.GONE);
        }else {
            tvBirthday.setVisibility(View.VISIBLE);
            tvBirthday.setText("生日："+item.getBirthday());
        }

        // The group line has no empty check, so it is always shown, with null printed when there
        // is no group.
        tvGroup.setText("群组："+item.getGroup());
    }


    public ScreeningNumberAdapter(int layoutResId, @Nullable List<ContactInfo> data) {
        super(layoutResId, data);
    }

    /**
     * Takes effect only for rows bound after the call; nothing here refreshes the list.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Like setIndex, it applies only to later binds; an empty or null prefix shows the bare name.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
