/*
 * One row of the search results list: a section header, a lead, or a contact shown with the name
 * of its lead. Each factory sets the type plus only that kind's fields, so every other field stays
 * null, and readers should check getType before calling a getter.
 */
package com.calnozo.call.zone.cursor;

import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;

public class SearchItem {
    /**
     * Type codes returned by getType; each item carries exactly one of them.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_LEAD = 1;
    public static final int TYPE_CONTACT = 2;

    private int type;
    private String header;
    private Lead lead;
    private Contact contact;
    /**
     * Set only for contact items; SearchActivity passes "" when the contact's lead was not found.
     */
    private String leadName;

    public static SearchItem createHeader(String header) {
        SearchItem item = new SearchItem();
        item.type = TYPE_HEADER;
        item.header = header;
        return item;
    }

    public static SearchItem createLead(Lead lead) {
        SearchItem item = new SearchItem();
        item.type = TYPE_LEAD;
        item.lead = lead;
        return item;
    }

    public static SearchItem createContact(Contact contact, String leadName) {
        SearchItem item = new SearchItem();
        item.type = TYPE_CONTACT;
        item.contact = contact;
        item.leadName = leadName;
        return item;
    }

    public int getType() {
        return type;
    }

    public String getHeader() {
        return header;
    }

    public Lead getLead() {
        return lead;
    }

    public Contact getContact() {
        return contact;
    }

    public String getLeadName() {
        return leadName;
    }
}
