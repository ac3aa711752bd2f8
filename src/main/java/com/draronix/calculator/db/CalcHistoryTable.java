/*
 * Keeps the CalcHistory SQLite table and an in-memory list of its rows in step. loadRows fills the
 * list newest-first when the object is built. Each insert, update or delete first changes the
 * database under the lock from DatabaseManager and then calls DatabaseManager.release. The list is
 * touched only when the database call reports success. CalcHistoryRow carries one record and can
 * be passed between components as a Parcelable.
 */
package com.draronix.calculator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.DateTime;

import debug.DebugLog;

import database.DatabaseManager;

import java.util.ArrayList;
import java.util.Iterator;

public class CalcHistoryTable {
    private static CalcHistoryTable instance = null;
    /**
     * Cached rows ordered by id, highest first, matching the "id DESC" query in loadRows and the
     * insert at index 0 in insertRow.
     */
    private ArrayList rows = new ArrayList();

    public CalcHistoryTable(Context context) {
        loadRows(context);
    }

    /**
     * Only the context of the first call is used to load rows; later calls return the same object
     * and ignore their argument. The null check is not synchronized.
     */
    public static CalcHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new CalcHistoryTable(context);
        }
        return instance;
    }

    /**
     * Returns true only when the database removed the row and a cached row with that id was found
     * and removed. If the delete hit no row, or the cache lacked that id, the result is false.
     */
    public boolean deleteRow(Context context, int id) {
        synchronized (DatabaseManager.getLock(context)) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            Iterator it = this.rows.iterator();
            int deleted = database.delete("CalcHistory", "id=" + id, null);
            DatabaseManager.release();
            if (deleted > 0) {
                while (it.hasNext()) {
                    CalcHistoryRow calcHistoryRow = (CalcHistoryRow) it.next();
                    if (calcHistoryRow.id == id) {
                        this.rows.remove(calcHistoryRow);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * The cache is cleared only when at least one row was deleted, so an already empty table
     * returns false.
     */
    public boolean deleteAllRows(Context context) {
        synchronized (DatabaseManager.getLock(context)) {
            boolean deleted = false;
            if (DatabaseManager.getDatabase().delete("CalcHistory", null, null) > 0) {
                this.rows.clear();
                deleted = true;
            }
            DatabaseManager.release();
            return deleted;
        }
    }

    /**
     * Returns the live list itself, so any change a caller makes alters the cache.
     */
    public ArrayList getRows() {
        return this.rows;
    }

    /**
     * Reads the single highest id: rows sorted by id descending with limit "0, 1", meaning offset
     * 0 and one row. An empty table yields 0, so the first inserted row gets id 1.
     */
    public int queryMaxId(Context context) {
        int maxId;
        Cursor query;
        synchronized (DatabaseManager.getLock(context)) {
            maxId = 0;
            query = DatabaseManager.getDatabase().query("CalcHistory", new String[]{"id"}, null, null, null, null, "id desc", "0, 1");
            if (query.moveToFirst()) {
                maxId = query.getInt(0);
            }
            DatabaseManager.release();
            query.close();
        }
        return maxId;
    }

    /**
     * An id of -1 marks a new row, which receives the current highest id plus one (7 becomes 8)
     * and a fresh date; any other row keeps its id and date. Returns -1 when the insert fails.
     * Otherwise the row goes to the head of the cache, and since rows do not override equals,
     * indexOf finds this object at 0.
     */
    public int insertRow(Context context, CalcHistoryRow calcHistoryRow) {
        synchronized (DatabaseManager.getLock(context)) {
            boolean inserted = false;
            if (calcHistoryRow.id == -1) {
                calcHistoryRow.id = queryMaxId(context) + 1;
                calcHistoryRow.date = new DateTime().toString();
            }
            if (DatabaseManager.getDatabase().insert("CalcHistory", null, toContentValues(calcHistoryRow)) != -1) {
                inserted = true;
            }
            DatabaseManager.release();
            if (!inserted) {
                return -1;
            }
            this.rows.add(0, calcHistoryRow);
            return this.rows.indexOf(calcHistoryRow);
        }
    }

    /**
     * When getDatabase returns null nothing is read and the cache keeps its old content. Otherwise
     * the cache is emptied and refilled, highest id first, reading columns by their position in
     * the projection.
     */
    public void loadRows(Context context) {
        synchronized (DatabaseManager.getLock(context)) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            if (database != null) {
                if (this.rows == null) {
                    this.rows = new ArrayList();
                }
                else {
                    this.rows.clear();
                }
                Cursor query = database.query("CalcHistory", new String[]{"id", "formula", "result", "memo", "date"}, null, null, null, null, "id DESC");
                while (query.moveToNext()) {
                    CalcHistoryRow calcHistoryRow = new CalcHistoryRow();
                    calcHistoryRow.id = query.getInt(0);
                    calcHistoryRow.formula = query.getString(1);
                    calcHistoryRow.result = query.getString(2);
                    calcHistoryRow.memo = query.getString(3);
                    calcHistoryRow.date = query.getString(4);
                    DebugLog.info("CalcHistoryTable", "[CalcHistory] " + calcHistoryRow.toString());
                    this.rows.add(calcHistoryRow);
                }
                DatabaseManager.release();
                query.close();
            }
        }
    }

    public ContentValues toContentValues(CalcHistoryRow calcHistoryRow) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", calcHistoryRow.id);
        contentValues.put("formula", calcHistoryRow.formula);
        contentValues.put("result", calcHistoryRow.result);
        contentValues.put("memo", calcHistoryRow.memo);
        contentValues.put("date", calcHistoryRow.date);
        return contentValues;
    }

    /**
     * Returns -1 when no row matched the id. On success the cached entry with that id is replaced
     * by the given object and its index is returned. If no cached entry has that id, indexOf
     * compares by identity and gives -1 even though the database changed, unless the object is
     * already in the list.
     */
    public int updateRow(Context context, CalcHistoryRow calcHistoryRow) {
        synchronized (DatabaseManager.getLock(context)) {
            boolean updated = DatabaseManager.getDatabase().update("CalcHistory", toContentValues(calcHistoryRow), "id=" + calcHistoryRow.id, null) > 0;
            DatabaseManager.release();
            if (!updated) {
                return -1;
            }
            for (int i = 0; i < this.rows.size(); i++) {
                if (((CalcHistoryRow) this.rows.get(i)).id == calcHistoryRow.id) {
                    this.rows.set(i, calcHistoryRow);
                    return this.rows.indexOf(calcHistoryRow);
                }
            }
            return this.rows.indexOf(calcHistoryRow);
        }
    }

    /**
     * One history record. The order id, formula, result, memo, date in writeToParcel must match
     * readFromParcel exactly, or fields land in the wrong members.
     */
    public static class CalcHistoryRow implements Parcelable {
        public static final Creator<CalcHistoryRow> CREATOR = new Creator<CalcHistoryRow>() {
            public CalcHistoryRow createFromParcel(Parcel parcel) {
                return new CalcHistoryRow(parcel);
            }

            public CalcHistoryRow[] newArray(int size) {
                return new CalcHistoryRow[size];
            }
        };
        public String date;
        public String formula;
        /**
         * -1 means not yet stored; insertRow assigns a real id and date only in this case.
         */
        public int id = -1;
        public String memo;
        public String result;

        public int describeContents() {
            return 0;
        }

        public CalcHistoryRow() {
        }

        public CalcHistoryRow(Parcel parcel) {
            readFromParcel(parcel);
        }

        public void readFromParcel(Parcel parcel) {
            this.id = parcel.readInt();
            this.formula = parcel.readString();
            this.result = parcel.readString();
            this.memo = parcel.readString();
            this.date = parcel.readString();
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("[CalcHistory] ");
            builder.append(this.id);
            builder.append(", ");
            builder.append(this.formula);
            builder.append(", ");
            builder.append(this.result);
            builder.append(", ");
            builder.append(this.memo);
            builder.append(", ");
            builder.append(this.date);
            return builder.toString();
        }

        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.id);
            parcel.writeString(this.formula);
            parcel.writeString(this.result);
            parcel.writeString(this.memo);
            parcel.writeString(this.date);
        }
    }
}
