// Stand-in for LitePal 3.x (org.litepal), which the registry does not serve: the static entry of a
// small object store on SQLite (android.database.sqlite). Conditions are LitePal's: the first string
// is the where clause with ? placeholders, the others its arguments.
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalSupport;

import java.util.Collection;

public class LitePal {
    private static Store store;

    private LitePal() {
    }

    /** The store, opened on first use in the application's context. */
    public static synchronized Store store() {
        if (store == null) {
            store = new Store(applicationContext());
        }
        return store;
    }

    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException ignored) {
            // fall through
        }
        throw new IllegalStateException("LitePal needs a running application");
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return store().delete(modelClass, conditions);
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> models) {
        return store().saveAll(models);
    }
}
