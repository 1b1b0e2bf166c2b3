/*
 * Plain holder with a getter and setter for each of its three fields.
 */
package test.liruimin.utils.bean;

/**
 * A message from /api/universal/getMessage.
 */
public class MessageBean {

    private String title;
    private String content;
    /**
     * Kept as a string; no date parsing happens here.
     */
    private String createTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
