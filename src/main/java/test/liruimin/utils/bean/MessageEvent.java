/*
 * Immutable holder of one integer event code, readable from the public field or from getMessage.
 */
package test.liruimin.utils.bean;

/**
 * Description：消息实体类，用作存储事件的对象
 */
public class MessageEvent {

    public final int message;

    public MessageEvent(int message) {

        this.message = message;

    }

    public int getMessage() {
        return message;
    }
}
