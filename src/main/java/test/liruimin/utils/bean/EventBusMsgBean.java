package test.liruimin.utils.bean;

/**
 * EventBus message: a type such as "login", "logout", "callEnd", with an optional String value.
 */
public class EventBusMsgBean<T> {

    private String type;
    private String stringValue;

    public EventBusMsgBean(String type) {
        this.type = type;
    }

    /** The int value (a login or profile request type) is read by no receiver. */
    public EventBusMsgBean(String type, int intValue) {
        this.type = type;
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
