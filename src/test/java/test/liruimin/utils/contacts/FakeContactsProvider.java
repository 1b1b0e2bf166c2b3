package test.liruimin.utils.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test-only stand-in for the system Contacts provider (Robolectric has none): groups, raw
 * contacts and data rows in SQLite. A raw contact is its own contact (contact_id = _id); data
 * rows are read with their raw contact's contact_id and display name; deleting a group marks it deleted, as the
 * real provider does for callers that are not sync adapters.
 */
public class FakeContactsProvider extends ContentProvider {

    protected SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " group_visible INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_super_primary INTEGER DEFAULT 0" + columns + ")");
        db.execSQL("CREATE VIEW data AS SELECT data_rows.*, raw_contacts.contact_id AS contact_id,"
                + " (SELECT name.data1 FROM data_rows name WHERE name.raw_contact_id = data_rows.raw_contact_id"
                + " AND name.mimetype = 'vnd.android.cursor.item/name') AS display_name"
                + " FROM data_rows JOIN raw_contacts ON raw_contacts._id = data_rows.raw_contact_id");
        return true;
    }

    /** The table a uri names: groups, raw_contacts or data. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insert("data".equals(table) ? "data_rows" : table, null, values);
        if ("raw_contacts".equals(table)) {
            ContentValues contactId = new ContentValues();
            contactId.put("contact_id", id);
            db.update(table, contactId, "_id = " + id, null);
        }
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return db.update("data".equals(table) ? "data_rows" : table, values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if ("groups".equals(table)) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            return db.update(table, deleted, where(uri, selection), selectionArgs);
        }
        if ("data".equals(table)) {
            // the view can't be deleted from: delete the rows it shows
            String where = where(uri, selection);
            return db.delete("data_rows", "_id IN (SELECT _id FROM data" + (where == null ? "" : " WHERE " + where) + ")", selectionArgs);
        }
        return db.delete(table, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
