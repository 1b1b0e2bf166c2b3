/*
 * Data row for one call-log entry, filled from a cursor by CallLogUtils and shown by
 * CallRecordAdapter; callCount is not read from the log but set by the merge methods.
 */
package test.liruimin.utils.calllog;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import test.liruimin.utils.utils.StringUtils;

public class CallRecord implements MultiItemEntity {
    public long id;// the raw id of call record
    private String name;
    private String number;
    private long date;
    private int duration;
    private int callCount;
    private int type;// 1:呼入  2:呼出  3:未接来电  5:已挂断
    private boolean isCheck = true;
    
    public CallRecord(){}

    public int getCallCount() {
        return callCount;
    }

    public long getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    /**
     * Always 1, so every record is the same view type in a multi-type adapter.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * Returns "" whenever StringUtils.isEmpty reports the name empty, so a row without a cached
     * name gives the empty string here.
     */
    public String getName() {
        if(StringUtils.isEmpty(name)){
            return "";
        }
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(int type) {
        // Stores 7 as 3, so such rows get the missed-call branch in the adapter; other values are
        // kept as given.
        if(type==7){// 类型7按未接来电处理
            type = 3;
        }
        this.type = type;
    }
}
