package com.calnozo.call.bean;

/**
 * A row of the bulk SMS menu: its title, a count (numbers, times or interval seconds) and a send
 * time.
 */
public class SendMsgMenuBean {
    private String title;
    private String time;
    private int count;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

}
