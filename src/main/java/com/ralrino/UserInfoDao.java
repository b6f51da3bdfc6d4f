/*
 * Reads and writes the user_info table, storing each account as Gson JSON in the data column,
 * keyed by user id, along with its login time. loadAll and countByUserId query synchronously on
 * the calling thread. saveUser and delete write, then post a fresh full list to the one LiveData
 * that observeAll returns, so all of its observers see the change.
 */
package com.ralrino;

import android.arch.lifecycle.LiveData;
import android.os.Looper;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts kept on this device, one row per user id, newest login first. observeAll follows
 * every change.
 */
public class UserInfoDao {
    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();
    private final MutableLiveData<List<UserInfoData>> all = new MutableLiveData<>();

    UserInfoDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Each call reloads the whole table and returns the same LiveData instance.
     */
    public LiveData<List<UserInfoData>> observeAll() {
        // on the main thread the rows are there before an observer comes (a posted value comes after it)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            all.setValue(loadAll());
        } else {
            all.postValue(loadAll());
        }
        return all;
    }

    public List<UserInfoData> loadAll() {
        List<UserInfoData> users = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase()
                .rawQuery("SELECT data FROM user_info ORDER BY login_time DESC", null)) {
            while (cursor.moveToNext()) {
                // Rows arrive newest login first; a row with malformed JSON makes Gson throw, and
                // the whole load fails.
                users.add(gson.fromJson(cursor.getString(0), UserInfoData.class));
            }
        }
        return users;
    }

    public long countByUserId(long userId) {
        try (Cursor cursor = helper.getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM user_info WHERE user_id = ?", new String[]{String.valueOf(userId)})) {
            // COUNT(*) always yields one row; because user_id is the primary key, the answer is 0
            // or 1.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public void saveUser(UserInfoData user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.userId);
        values.put("login_time", user.loginTime);
        values.put("data", gson.toJson(user));
        // CONFLICT_REPLACE means saving a stored user replaces its row, so a re-login updates
        // login_time and moves that account to the top of loadAll.
        helper.getWritableDatabase().insertWithOnConflict("user_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // postValue is used even on the main thread, so observers get the new list slightly after
        // the write.
        all.postValue(loadAll());
    }

    public int delete(UserInfoData user) {
        int count = helper.getWritableDatabase().delete("user_info", "user_id = ?", new String[]{String.valueOf(user.userId)});
        all.postValue(loadAll());
        return count;
    }
}
