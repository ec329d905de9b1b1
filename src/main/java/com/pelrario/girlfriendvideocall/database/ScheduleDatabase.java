/*
 * Stores schedules in a single SQLite table behind one process-wide helper. getInstance builds the
 * helper on the application context the first time and returns that same object afterwards. insert
 * writes an entry and remembers the generated id, which must be read with getLastInsertId before
 * any other insert. getAllSchedules reads every row back, in id order, as ScheduleEntry objects,
 * and the table is created once at schema version 1.
 */
package com.pelrario.girlfriendvideocall.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one database. The table santaCallTable holds a row per schedule; its id is the alarm's
 * request code.
 */
public class ScheduleDatabase extends SQLiteOpenHelper {

    /**
     * Set lazily by getInstance and kept for the life of the process.
     */
    private static ScheduleDatabase instance;
    /**
     * Shared by every caller of the singleton; each insert overwrites it, so it holds only the
     * most recent result.
     */
    private int lastInsertId;

    private ScheduleDatabase(Context context) {
        super(context, "schedules.db", null, 1);
    }

    /**
     * Synchronized so that two threads arriving first cannot build two helpers.
     */
    public static synchronized ScheduleDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton does not hold an activity
            // alive.
            instance = new ScheduleDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing a deleted row's id, so an id that served as an
        // alarm request code never goes to a new row.
        db.execSQL("CREATE TABLE santaCallTable (id INTEGER PRIMARY KEY AUTOINCREMENT, soundIndex INTEGER, hour INTEGER, minute INTEGER, second INTEGER, date TEXT, filePath TEXT, flag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String table, ScheduleEntry entry, String nullColumnHack) {
        ContentValues values = new ContentValues();
        values.put("soundIndex", entry.getSoundIndex());
        values.put("hour", entry.getHour());
        values.put("minute", entry.getMinute());
        values.put("second", entry.getSecond());
        values.put("date", entry.getDate());
        values.put("filePath", entry.getFilePath());
        values.put("flag", entry.getFlag());
        // SQLiteDatabase.insert returns the new rowid, or -1 on error; the long is narrowed to int
        // here.
        lastInsertId = (int) getWritableDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * The id of the row that the last insert stored, -1 when it failed.
     */
    public int getLastInsertId() {
        return lastInsertId;
    }

    public List<ScheduleEntry> getAllSchedules() {
        List<ScheduleEntry> schedules = new ArrayList<>();
        // Null columns and a null selection read every column of every row; ordering by id gives
        // insertion order.
        Cursor cursor = getReadableDatabase().query("santaCallTable", null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            ScheduleEntry entry = new ScheduleEntry();
            // getColumnIndexOrThrow throws if the schema lacks a column rather than reading at
            // index -1.
            entry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            entry.setSoundIndex(cursor.getInt(cursor.getColumnIndexOrThrow("soundIndex")));
            entry.setHour(cursor.getInt(cursor.getColumnIndexOrThrow("hour")));
            entry.setMinute(cursor.getInt(cursor.getColumnIndexOrThrow("minute")));
            entry.setSecond(cursor.getInt(cursor.getColumnIndexOrThrow("second")));
            entry.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
            entry.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
            entry.setFlag(cursor.getInt(cursor.getColumnIndexOrThrow("flag")));
            schedules.add(entry);
        }
        cursor.close();
        return schedules;
    }

    /**
     * Runs the given statement as it is.
     */
    public void execute(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
