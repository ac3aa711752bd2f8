package database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class StatementWriter extends SharedSQLiteStatement {
    public StatementWriter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    public final void write(Object obj) {
        SupportSQLiteStatement statement = acquire();
        // release runs even if bind or executeInsert throws, so the statement acquired from
        // acquire() is always handed back.
        try {
            bind(statement, obj);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }

    protected abstract void bind(SupportSQLiteStatement statement, Object obj);
}
