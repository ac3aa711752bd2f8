package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Callers hold getLock while they work; each getDatabase is matched by a
 * release, and the database closes when the last user releases it.
 */
public abstract class DatabaseManager {
    private static final Object lock = new Object();
    private static SQLiteOpenHelper helper;
    private static int openCount = 0;

    public static Object getLock(Context context) {
        synchronized (lock) {
            if (helper == null) {
                helper = new SQLiteOpenHelper(context.getApplicationContext(), "calculator.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        db.execSQL("CREATE TABLE CalcHistory (id INTEGER PRIMARY KEY, formula TEXT, result TEXT, memo TEXT, date TEXT)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
        }
        return lock;
    }

    public static SQLiteDatabase getDatabase() {
        synchronized (lock) {
            openCount++;
            return helper.getWritableDatabase();
        }
    }

    public static void release() {
        synchronized (lock) {
            if (openCount > 0 && --openCount == 0) {
                helper.close();
            }
        }
    }
}
