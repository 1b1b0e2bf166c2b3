package test.liruimin.utils.bean;

/**
 * A contacts-provider group: its Groups row id, title and member count.
 */
public class GroupInfo {

    private long id;
    private String name;
    private int contactsCount;

    public GroupInfo(long id, String name, int contactsCount) {
        this.id = id;
        this.name = name;
        this.contactsCount = contactsCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getContactsCount() {
        return contactsCount;
    }
}
