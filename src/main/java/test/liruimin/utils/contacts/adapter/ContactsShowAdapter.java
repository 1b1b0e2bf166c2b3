/*
 * Binds contacts to a read-only list with name, first phone number, company and a first-letter
 * group header. convert compares each row's letter with the previous contact in the constructor's
 * list, so that only the first row of each letter shows the header.
 */
package test.liruimin.utils.contacts.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringUtils;

public class ContactsShowAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {
    /**
     * Used only to read the previous row's first letter.
     */
    private List<ContactInfo> list;

    public ContactsShowAdapter(@Nullable List<ContactInfo> data) {
        super(R.layout.item_contacts_show, data);
        this.list = data;
    }

    /**
     * Each optional field is explicitly shown or hidden, because recycled holders keep the
     * previous row's visibility.
     */
    @Override
    protected void convert(BaseViewHolder holder, ContactInfo item) {
        TextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(item.getName());

        TextView tvPhone = holder.getView(R.id.tv_phone);
        if(item.getPhoneNumbers().size()>0){
            tvPhone.setText(item.getPhoneNumbers().get(0));
            tvPhone.setVisibility(View.VISIBLE);
        }else{
            tvPhone.setVisibility(View.GONE);
        }

        TextView tvCompany = holder.getView(R.id.tv_company);
        if (StringUtils.isEmpty(item.getCompany())) {
            tvCompany.setVisibility(View.GONE);
        } else {
            tvCompany.setText(item.getCompany());
            tvCompany.setVisibility(View.VISIBLE);
        }

        TextView tvLetter = holder.getView(R.id.t1);
        tvLetter.setText(item.getFirstLetter());

        int position = holder.getAdapterPosition();
        // Row 0 always shows its header; a later row hides it when the previous contact has the
        // same letter. Example: letters B, B, C show headers on rows 0 and 2.
        if (position != 0) {
            if(item.getFirstLetter().equals(list.get(position - 1).getFirstLetter())){
                tvLetter.setVisibility(View.GONE);
            }else{
                tvLetter.setVisibility(View.VISIBLE);
            }
        } else {
            tvLetter.setVisibility(View.VISIBLE);
        }
    }
}
