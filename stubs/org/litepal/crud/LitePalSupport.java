// Stand-in for LitePal 3.x (org.litepal), which the registry does not serve: the base of a model
// stored in SQLite. Its row id is kept here (column "id"); every other String, int or boolean
// instance field is a column of the table named after the model class.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    private long id;

    public long getId() {
        return id;
    }

    /** Stores the object: a new row the first time, else its own row again. */
    public boolean save() {
        if (id > 0 && LitePal.store().update(this, id) > 0) {
            return true;
        }
        return LitePal.store().insert(this) > 0;
    }

    /** Writes this object's fields into the row with that id; returns the number of rows changed. */
    public int update(long id) {
        return LitePal.store().update(this, id);
    }

    /** Set by the store once the row is written or read. */
    public void assignBaseObjId(long id) {
        this.id = id;
    }
}
