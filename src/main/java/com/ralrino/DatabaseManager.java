/*
 * Keeps one process-wide DatabaseManager that holds the SQLite account database. init creates it
 * from a given context. getInstance creates it lazily from SdkCoreData's app context, using
 * double-checked locking on a volatile field. Whichever call runs first wins, and a later init is
 * ignored. AccountDatabase creates the user_info table and owns its single UserInfoDao.
 */
package com.ralrino;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

/**
 * The account database: the accounts that logged in on this device, for the history list,
 * auto login and switching.
 */
public class DatabaseManager {
    private static volatile DatabaseManager instance;
    private final AccountDatabase database;

    private DatabaseManager(Context context) {
        // Using the application context keeps the helper from holding on to an activity.
        database = new AccountDatabase(context.getApplicationContext());
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    // SdkCoreData.setAppContext must have run before this path is taken; otherwise
                    // the constructor receives a null context.
                    instance = new DatabaseManager(SdkCoreData.getInstance().getAppContext());
                }
            }
        }
        return instance;
    }

    /** Opens the account database on the given context (the account module's init). */
    public static void init(Context context) {
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                instance = new DatabaseManager(context);
            }
        }
    }

    public AccountDatabase getDatabase() {
        return database;
    }

    public static class AccountDatabase extends SQLiteOpenHelper {
        private final UserInfoDao userInfoDao = new UserInfoDao(this);

        AccountDatabase(Context context) {
            // Schema version 1 of gsdk_account.db; onUpgrade is empty, so raising this number
            // leaves the existing table as it is.
            super(context, "gsdk_account.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Making user_id the primary key gives one row per user, which saveUser's
            // replace-on-conflict relies on.
            db.execSQL("CREATE TABLE user_info (user_id INTEGER PRIMARY KEY, login_time INTEGER, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public UserInfoDao getUserInfoDao() {
            return userInfoDao;
        }
    }
}
