package com.calnozo.call.zone.room;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One AppDatabase for the app and one background thread for its queries: Room refuses queries on
 * the main thread, so callers pass their work to execute and post results back themselves.
 */
public class DatabaseHelper {

    private static volatile DatabaseHelper instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private DatabaseHelper(Context context) {
        this.context = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            synchronized (DatabaseHelper.class) {
                if (instance == null || instance.context != application) {
                    instance = new DatabaseHelper(application);
                }
            }
        }
        return instance;
    }

    // Asked anew each time: a restore closes the database and the next call opens the new file.
    public AppDatabase getDatabase() {
        return AppDatabase.getDatabase(context);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
