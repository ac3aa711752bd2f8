package database;

import androidx.room.h_2;

import database.d_2;

import k1.f_2;

public abstract class StatementWriter extends d_2 {
    public StatementWriter(h_2 roomDatabase) {
        super(roomDatabase);
    }

    public final void write(Object obj) {
        f_2 statement = a();
        // f runs even if bind or Z throws, so the statement acquired from a() is always handed
        // back.
        try {
            bind(statement, obj);
            statement.Z();
        } finally {
            f(statement);
        }
    }

    protected abstract void bind(f_2 statement, Object obj);
}
