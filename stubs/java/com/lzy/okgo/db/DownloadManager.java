/*
 * Stand-in for the com.lzy.okgo / com.lzy.okserver download library, which no registry here
 * serves: a small working replacement on OkHttp and SQLite, written from the app's calls.
 */
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lzy.okgo.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The saved download tasks, oldest first. */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public List<Progress> getAll() {
        return query(null, null);
    }

    public List<Progress> getDownloading() {
        return query("status<>?", new String[]{String.valueOf(Progress.FINISH)});
    }

    public List<Progress> getFinished() {
        return query("status=?", new String[]{String.valueOf(Progress.FINISH)});
    }

    /**
     * Unlike okgo, whose saved row also holds the task's request, priority, extra2 and extra3,
     * this stub writes only these eleven columns, so a task read back by query has just these
     * fields and extra1 set, with speed and exception left at their defaults.
     */
    public synchronized void replace(Progress progress) {
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("folder", progress.folder);
        values.put("filePath", progress.filePath);
        values.put("fileName", progress.fileName);
        values.put("fraction", progress.fraction);
        values.put("totalSize", progress.totalSize);
        values.put("currentSize", progress.currentSize);
        values.put("status", progress.status);
        values.put("date", progress.date);
        values.put("extra1", toBytes(progress.extra1));
        DBHelper.get().getWritableDatabase().replace("download", null, values);
    }

    public synchronized void delete(String tag) {
        DBHelper.get().getWritableDatabase().delete("download", "tag=?", new String[]{tag});
    }

    private synchronized List<Progress> query(String selection, String[] args) {
        List<Progress> list = new ArrayList<>();
        try (Cursor c = DBHelper.get().getReadableDatabase().query("download", null, selection, args,
                null, null, "date")) {
            while (c.moveToNext()) {
                Progress progress = new Progress();
                progress.tag = c.getString(c.getColumnIndexOrThrow("tag"));
                progress.url = c.getString(c.getColumnIndexOrThrow("url"));
                progress.folder = c.getString(c.getColumnIndexOrThrow("folder"));
                progress.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
                progress.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
                progress.fraction = c.getFloat(c.getColumnIndexOrThrow("fraction"));
                progress.totalSize = c.getLong(c.getColumnIndexOrThrow("totalSize"));
                progress.currentSize = c.getLong(c.getColumnIndexOrThrow("currentSize"));
                progress.status = c.getInt(c.getColumnIndexOrThrow("status"));
                progress.date = c.getLong(c.getColumnIndexOrThrow("date"));
                progress.extra1 = (Serializable) fromBytes(c.getBlob(c.getColumnIndexOrThrow("extra1")));
                list.add(progress);
            }
        }
        return list;
    }

    private static byte[] toBytes(Serializable value) {
        if (value == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static Object fromBytes(byte[] data) {
        if (data == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
