/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;

/** One database for the download tasks and the cached answers, opened on OkGo's context. */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;
    private final Context context;

    private DBHelper(Context context) {
        super(context, "okgo.db", null, 1);
        this.context = context;
    }

    /** The helper for the context that OkGo was last initialised with. */
    public static synchronized DBHelper get() {
        Context context = OkGo.getInstance().getContext();
        if (instance == null || instance.context != context) {
            if (instance != null) instance.close();
            instance = new DBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download (tag TEXT PRIMARY KEY, url TEXT, folder TEXT, filePath TEXT,"
                + " fileName TEXT, fraction REAL, totalSize INTEGER, currentSize INTEGER, status INTEGER,"
                + " date INTEGER, extra1 BLOB)");
        db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public byte[] getCache(String key) {
        try (Cursor cursor = getReadableDatabase().query("cache", new String[]{"data"}, "key=?",
                new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    public void putCache(String key, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("data", data);
        getWritableDatabase().replace("cache", null, values);
    }
}
