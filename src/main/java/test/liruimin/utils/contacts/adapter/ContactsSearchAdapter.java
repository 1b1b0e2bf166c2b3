/*
 * Binds search results, colouring the first case-insensitive match of the current keyword in each
 * contact's name. The company line is shown only when it is not empty. updateData stores the
 * keyword that convert reads, and rows pick it up only when they are next bound.
 */
package test.liruimin.utils.contacts.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringUtils;

public class ContactsSearchAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {
    /**
     * Null or empty means names are shown without colouring.
     */
    private String keyword;

    public ContactsSearchAdapter(@Nullable List<ContactInfo> data) {
        super(R.layout.item_contacts_search, data);
    }

    /**
     * Both visibility states are set because recycled holders keep the previous contact's
     * settings.
     */
    @Override
    protected void convert(BaseViewHolder holder, ContactInfo item) {
        TextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(highlightText(item.getName(), keyword));

        TextView tvCompany = holder.getView(R.id.tv_company);
        if (StringUtils.isEmpty(item.getCompany())) {
            tvCompany.setVisibility(View.GONE);
        } else {
            tvCompany.setText(item.getCompany());
            tvCompany.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first match is coloured, since the loop always breaks after one pass. Example:
     * "Maria" with "ri" colours characters 2 to 4.
     */
    private SpannableStringBuilder highlightText(String text, String keyword) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(keyword)) {
            String lowerText = text.toLowerCase();
            String lowerKeyword = keyword.toLowerCase();
            int index = lowerText.indexOf(lowerKeyword);

            while (index >= 0) {
                int end = index + keyword.length();

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), android.R.color.holo_red_light));
                spannable.setSpan(colorSpan, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
        }
        return spannable;
    }

    public void updateData(String keyword) {
        // Takes effect only when rows are bound again.
        this.keyword = keyword;
    }
}
