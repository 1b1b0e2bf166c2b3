/*
 * Packs the Room database files into a ZIP archive and unpacks them back into the database
 * directory. backup writes a timestamped zip to public Downloads and reports through a callback.
 * backupToCache writes a fixed-name zip into the cache and returns it or throws. restore first
 * checks that the archive holds the main database entry. It then closes the database with
 * AppDatabase.closeDatabase, deletes the current files and extracts the known names. Both backup
 * paths run a full WAL checkpoint before copying, and each method runs and calls back on the
 * caller's thread.
 */
package com.calnozo.call.zone.backup;

import android.content.Context;
import android.os.Environment;

import com.calnozo.call.zone.room.AppDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DatabaseBackupHelper {
    /**
     * Serves as the zip entry name checked by restore and locates the database directory via
     * getDatabasePath. The -shm and -wal names are built from it.
     */
    private static final String DB_NAME = "app_database";
    private static final String BACKUP_PREFIX = "bohao_backup_";
    private static final String BACKUP_EXT = ".zip";

    // 数据库相关文件
    private static final String[] DB_FILES = {
            DB_NAME,
            DB_NAME + "-shm",
            DB_NAME + "-wal"
    };

    /**
     * In backup, onSuccess receives the new zip. In restore, it receives the backup file that was
     * passed in.
     */
    public interface BackupCallback {
        void onSuccess(File file);
        void onError(String error);
    }

    /**
     * 备份数据库到 Downloads 目录
     */
    public static void backup(Context context, BackupCallback callback) {
        try {
            // 执行 Checkpoint
            AppDatabase database = AppDatabase.getDatabase(context);
            // The FULL checkpoint writes committed WAL contents into the main database file, so
            // the copied main file holds the data even without the -wal file. The cursor is closed
            // at once, since only the side effect matters.
            database.getOpenHelper().getWritableDatabase()
                    .query("PRAGMA wal_checkpoint(FULL)")
                    .close();

            // 获取数据库文件
            File dbDir = context.getDatabasePath(DB_NAME).getParentFile();
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            // The result of mkdirs is not checked. If the directory still cannot be written,
            // FileOutputStream throws and the error goes to onError.
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }

            // 创建备份文件名
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
            String backupFileName = BACKUP_PREFIX + timestamp + BACKUP_EXT;
            File backupFile = new File(downloadsDir, backupFileName);

            // 创建 ZIP 文件
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(backupFile))) {
                for (String dbFileName : DB_FILES) {
                    File sourceFile = new File(dbDir, dbFileName);
                    // Absent files are skipped. For example, with no -wal file present the archive
                    // holds only two entries.
                    if (sourceFile.exists()) {
                        ZipEntry zipEntry = new ZipEntry(dbFileName);
                        zipOutputStream.putNextEntry(zipEntry);

                        try (FileInputStream fis = new FileInputStream(sourceFile)) {
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            while ((bytesRead = fis.read(buffer)) > 0) {
                                zipOutputStream.write(buffer, 0, bytesRead);
                            }
                        }

                        zipOutputStream.closeEntry();
                    }
                }
            }

            // Called after the zip stream is closed, so the reported file is complete.
            callback.onSuccess(backupFile);

        } catch (Exception e) {
            // Any exception, including a failed checkpoint, is reduced to a single message string.
            callback.onError("备份失败: " + e.getMessage());
        }
    }

    /**
     * 生成备份文件到缓存目录
     * @param context 上下文
     * @return 生成的备份文件
     */
    public static File backupToCache(Context context) throws IOException {
        // 执行 Checkpoint
        AppDatabase database = AppDatabase.getDatabase(context);
        database.getOpenHelper().getWritableDatabase()
                .query("PRAGMA wal_checkpoint(FULL)")
                .close();

        // 获取数据库文件
        File dbDir = context.getDatabasePath(DB_NAME).getParentFile();

        // 创建备份文件（使用固定名称）
        File backupFile = new File(context.getCacheDir(), "transfer_backup.zip");
        // The fixed name means each call replaces the previous transfer archive.
        if (backupFile.exists()) {
            backupFile.delete();
        }

        // 创建 ZIP 文件
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(backupFile))) {
            for (String dbFileName : DB_FILES) {
                File sourceFile = new File(dbDir, dbFileName);
                if (sourceFile.exists()) {
                    ZipEntry zipEntry = new ZipEntry(dbFileName);
                    zipOutputStream.putNextEntry(zipEntry);

                    try (FileInputStream fis = new FileInputStream(sourceFile)) {
                        copyStream(fis, zipOutputStream);
                    }

                    zipOutputStream.closeEntry();
                }
            }
        }

        // Returned after the zip stream is closed. Unlike backup, failures propagate as exceptions
        // instead of going through a callback.
        return backupFile;
    }

    /**
     * Closes the input stream itself after copying, though the caller's try-with-resources also
     * closes it.
     */
    private static void copyStream(FileInputStream fis, ZipOutputStream zipOutputStream) throws IOException {
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = fis.read(buffer)) > 0) {
            zipOutputStream.write(buffer, 0, bytesRead);
        }
        fis.close();
    }

    /**
     * 从备份文件恢复数据库
     */
    public static void restore(Context context, File backupFile, BackupCallback callback) {
        try {
            if (!backupFile.exists()) {
                callback.onError("备份文件不存在");
                return;
            }

            // 验证 ZIP 文件结构
            boolean hasValidStructure = false;
            // The first pass only reads entry names and stops at the main database entry. Nothing
            // has been changed yet, so a rejected file leaves current data untouched.
            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(backupFile))) {
                ZipEntry entry;
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    if (entry.getName().equals(DB_NAME)) {
                        hasValidStructure = true;
                        break;
                    }
                }
            }

            if (!hasValidStructure) {
                callback.onError("无效的备份文件（缺少数据库）");
                return;
            }

            // 关闭数据库
            AppDatabase.closeDatabase();

            // 删除旧的数据库文件
            File dbDir = context.getDatabasePath(DB_NAME).getParentFile();
            // The database is closed before its files are deleted. All three names are removed, so
            // a leftover -wal or -shm file from the current database is not combined with the
            // restored main file.
            for (String dbFileName : DB_FILES) {
                File dbFile = new File(dbDir, dbFileName);
                if (dbFile.exists()) {
                    dbFile.delete();
                }
            }

            // 解压 ZIP 到数据库目录
            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(backupFile))) {
                ZipEntry entry;
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    String fileName = entry.getName();
                    // Only exact matches of the three known names are written, each into the
                    // database directory. Any other entry is skipped.
                    if (fileName.equals(DB_NAME) || fileName.equals(DB_NAME + "-shm") || fileName.equals(DB_NAME + "-wal")) {
                        File targetFile = new File(dbDir, fileName);
                        try (FileOutputStream fout = new FileOutputStream(targetFile)) {
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            // ZipInputStream.read returns only the current entry's bytes and
                            // returns -1 at the entry's end, so each target file gets exactly one
                            // entry.
                            while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                                fout.write(buffer, 0, bytesRead);
                            }
                        }
                    }
                    zipInputStream.closeEntry();
                }
            }

            // Reports the backup file that was passed in. DataManageActivity deletes that
            // temporary copy in its callback.
            callback.onSuccess(backupFile);

        } catch (Exception e) {
            callback.onError("恢复失败: " + e.getMessage());
        }
    }
}
