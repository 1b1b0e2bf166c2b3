/*
 * Shows one mixed search result list in which each row is a call record, a contact or a dial
 * search action, and each type has its own layout. updateData stores the search text and a copy of
 * the results. convert then sends each row to a bind method that matches its view type. Numbers
 * and contact fields are bound through highlightText, which colours the first case-insensitive
 * match of the stored text. clearData empties the list and the search text together, so rows bound
 * later get no highlight.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.provider.CallLog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.calllog.CallRecord;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.dial.DialSearchActionEntity;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.TimeCountUtil;

/**
 * The view type of each item picks both the layout and the cast in convert, so each type constant
 * must match the entity class passed in.
 */
public class SearchAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
  public static final int TYPE_CALL_LOG = 1;
  public static final int TYPE_CONTACT = 2;
  public static final int TYPE_DIAL_SEARCH_ACTION = 3;

  private Context context;
  /**
   * Set by updateData and cleared by clearData, and read each time a row is bound, so every
   * visible row uses the latest query.
   */
  private String searchText; // 保存搜索文本用于高亮

  public SearchAdapter(Context context) {
    // The adapter starts with no data, and rows arrive only through updateData.
    super(null); // 初始化为空数据
    this.context = context;
    // 添加通话记录类型
    addItemType(TYPE_CALL_LOG, R.layout.item_call_log);
    // 添加联系人类型
    addItemType(TYPE_CONTACT, R.layout.item_contacts_show);
    // 添加拨号搜索动作类型
    addItemType(TYPE_DIAL_SEARCH_ACTION, R.layout.item_dial_search_action);
    // 设置子项点击事件
    addChildClickViewIds(R.id.iv_more);
  }

  @Override
  protected void convert(BaseViewHolder holder, MultiItemEntity item) {
    // The cast below depends on this type, so an item whose type does not match its class throws
    // ClassCastException.
    int itemType = holder.getItemViewType();

    switch (itemType) {
      case TYPE_CALL_LOG:
        bindCallLog(holder, (CallRecord) item);
        break;
      case TYPE_CONTACT:
        bindContact(holder, (ContactInfo) item);
        break;
      case TYPE_DIAL_SEARCH_ACTION:
        bindDialSearchAction(holder, (DialSearchActionEntity) item);
        break;
    }
  }

  /** 绑定通话记录数据 */
  private void bindCallLog(BaseViewHolder holder, CallRecord record) {
    TextView tvTitle = holder.getView(R.id.tv_title);
    TextView tvDate = holder.getView(R.id.tv_date);
    TextView tvType = holder.getView(R.id.tv_type);
    TextView tvDuration = holder.getView(R.id.tv_duration);
    ImageView ivType = holder.getView(R.id.iv_type);

    // 显示名称，无名称时显示号码并高亮匹配的文本
    tvTitle.setText(
        StringUtils.isEmpty(record.getName())
            ? highlightText(record.getNumber(), searchText)
            : record.getName());

    // 设置日期时间
    tvDate.setText(TimeCountUtil.getTimeShowString(record.getDate()));

    // 根据通话类型设置图标和文本
    if (tvTitle.getTag(R.id.tv_title) == null) {
      // The title's original colours are cached in its tag on the first bind. A recycled view that
      // was turned red for a missed call can then be restored to its normal colour.
      tvTitle.setTag(R.id.tv_title, tvTitle.getTextColors());
    }
    tvTitle.setTextColor((ColorStateList) tvTitle.getTag(R.id.tv_title));
    // Hidden first so that branches which never touch the duration, such as missed or rejected
    // calls, don't show a value left from a recycled row.
    tvDuration.setVisibility(View.GONE);

    switch (record.getType()) {
      case CallLog.Calls.INCOMING_TYPE: // 呼入电话
        ivType.setImageResource(R.drawable.call_received_24);
        // 时间为0，则是未接通
        if (record.getDuration() == 0) {
          tvType.setText("未接通");
          tvType.setVisibility(View.VISIBLE);
          tvDuration.setVisibility(View.GONE);
        } else {
          tvType.setText("已接通");
          tvType.setVisibility(View.GONE);
          // 时间不为0，设置
          tvDuration.setText("呼入" + record.getDuration() + "秒");

          tvDuration.setVisibility(View.VISIBLE);
        }

        break;
      case CallLog.Calls.OUTGOING_TYPE: // 呼出电话
        ivType.setImageResource(R.drawable.call_made_24);
        // 时间为0，则是未接通
        if (record.getDuration() == 0) {
          tvType.setText("未接通");
          tvType.setVisibility(View.VISIBLE);
          tvDuration.setVisibility(View.GONE);
        } else {
          tvType.setText("已接通");
          tvType.setVisibility(View.GONE);
          // 时间不为0，设置
          tvDuration.setText("呼出" + record.getDuration() + "秒");
          tvDuration.setVisibility(View.VISIBLE);
        }

        break;
      case CallLog.Calls.MISSED_TYPE: // 未接电话
      // A call answered on another device is shown the same way as a missed call, with the red
      // title and missed-call icon.
      case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:

        ivType.setImageResource(R.drawable.call_missed_24);
        tvType.setText("未接来电");
        tvType.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light));

        break;

      case CallLog.Calls.REJECTED_TYPE:
        ivType.setImageResource(R.drawable.call_missed_outgoing_24);
        tvType.setText("已挂断");
        tvType.setVisibility(View.VISIBLE);
        break;

      default:
        // An unknown type is shown as its raw number.
        tvType.setText(record.getType() + "");
        tvType.setVisibility(View.VISIBLE);
        break;
    }
  }

  /** 绑定联系人数据 */
  private void bindContact(BaseViewHolder holder, ContactInfo contact) {
    holder.setText(R.id.tv_name, highlightText(contact.getName(), searchText));

    // 获取主要电话号码（通常是第一个）
    List<String> phoneNumbers = contact.getPhoneNumbers();
    // A null list would throw here, so ContactInfo must supply a non-null list, which may be
    // empty.
    if (phoneNumbers.size() > 0) {
      // 只显示第一个电话号码
      String phoneNumber = phoneNumbers.get(0);
      holder.setText(R.id.tv_phone, highlightText(phoneNumber, searchText));
    } else {
      holder.setText(R.id.tv_phone, "");
    }
    // The t1 view in the shared contact layout is hidden for search results.
    holder.getView(R.id.t1).setVisibility(View.GONE);
  }

  /** 绑定拨号搜索动作数据 */
  private void bindDialSearchAction(BaseViewHolder holder, DialSearchActionEntity action) {
    holder.setText(R.id.tv_action_title, action.getTitle());
    holder.setText(R.id.tv_action_hint, action.getPhoneNumber());
  }

  /** 高亮显示搜索文本 */
  private SpannableStringBuilder highlightText(String text, String searchText) {
    SpannableStringBuilder spannable = new SpannableStringBuilder(text);

    // A null or empty query returns the text with no spans.
    if (TextUtils.isEmpty(searchText)) {
      return spannable;
    }

    // 查找第一个匹配项（忽略大小写）
    int index = text.toLowerCase().indexOf(searchText.toLowerCase());
    if (index >= 0) {
      int end = index + searchText.length();
      // 高亮颜色
      int color = context.getResources().getColor(android.R.color.holo_green_dark);
      // 设置前景色高亮
      spannable.setSpan(
          new ForegroundColorSpan(color), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return spannable;
  }

  /** 清除数据 */
  public void clearData() {
    // The text is reset as well as the list, so the next rows bound are not highlighted against a
    // stale query.
    searchText = "";
    getData().clear();
    notifyDataSetChanged();
  }

  /** 获取搜索结果 */
  public List<MultiItemEntity> getSearchResults() {
    // Returns the same list that clearData empties in place.
    return getData();
  }

  /** 更新数据集和搜索文本 */
  public void updateData(List<MultiItemEntity> newData, String searchText) {
    // A null query is stored as "", which highlightText treats as no highlight.
    this.searchText = searchText != null ? searchText : "";
    // 使用父类的setNewData方法来设置数据，然后触发数据变化通知
    setNewData(newData != null ? new ArrayList<>(newData) : new ArrayList<>());
    notifyDataSetChanged();
  }
}
