package test.liruimin.utils.bean;

/**
 * EventBus message: a type such as "login", "logout", "callEnd", with an optional int or String
 * value.
 */
public class EventBusMsgBean<T> {

    private String type;
    private int intValue;
    private String stringValue;

    public EventBusMsgBean(String type) {
        this.type = type;
    }

    public EventBusMsgBean(String type, int intValue) {
        this.type = type;
        this.intValue = intValue;
    }

    public EventBusMsgBean(String type, String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    public String getType() {
        return type;
    }

    public String getStringValue() {
        return stringValue;
    }
}
