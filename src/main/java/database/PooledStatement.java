package database;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Records bindings so they can be replayed onto another program; instances are recycled through a
 * static pool keyed by capacity.
 */
public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram {
    static final TreeMap pool = new TreeMap();
    private volatile String sql;
    int argCount;
    final int capacity;
    private final int[] types;
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;

    private PooledStatement(int i) {
        this.capacity = i;
        // Parameters are 1-based, so each array gets one extra slot and index 0 stays unused.
        i++;
        this.types = new int[i];
        this.longs = new long[i];
        this.doubles = new double[i];
        this.strings = new String[i];
        this.blobs = new byte[i][];
    }

    public static PooledStatement acquire(String str, int i) {
        synchronized (pool) {
            // Takes the smallest pooled instance with capacity at least i; asking for 3 may return
            // one built for 5.
            Map.Entry ceilingEntry = pool.ceilingEntry(i);
            if (ceilingEntry != null) {
                // Removed inside the lock, so two callers never receive the same instance.
                pool.remove(ceilingEntry.getKey());
                PooledStatement pooledStatement = (PooledStatement) ceilingEntry.getValue();
                pooledStatement.init(str, i);
                return pooledStatement;
            }
        }
        // Built outside the lock; it joins the pool only through release.
        PooledStatement pooledStatement2 = new PooledStatement(i);
        pooledStatement2.init(str, i);
        return pooledStatement2;
    }

    /**
     * Callers must hold the pool lock.
     */
    private static void trimPool() {
        // Past 15 entries, the largest capacities are dropped until 10 remain; 16 entries lose 6.
        if (pool.size() > 15) {
            int size = pool.size() - 10;
            Iterator it = pool.descendingKeySet().iterator();
            while (true) {
                int i = size - 1;
                if (size > 0) {
                    it.next();
                    it.remove();
                    size = i;
                } else {
                    return;
                }
            }
        }
    }

    // Binds null
    @Override
    public void bindNull(int i) {
        this.types[i] = 1;
    }

    // Copies the recorded bindings into the given program
    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Type codes: 1 null, 2 long, 3 double, 4 string, 5 blob; 0, never bound, is skipped.
        for (int i = 1; i <= this.argCount; i++) {
            int i2 = this.types[i];
            if (i2 == 1) {
                program.bindNull(i);
            } else if (i2 == 2) {
                program.bindLong(i, this.longs[i]);
            } else if (i2 == 3) {
                program.bindDouble(i, this.doubles[i]);
            } else if (i2 == 4) {
                program.bindString(i, this.strings[i]);
            } else if (i2 == 5) {
                program.bindBlob(i, this.blobs[i]);
            }
        }
    }

    // Returns the SQL text
    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public int getArgCount() {
        return this.argCount;
    }

    // Forgets every recorded binding
    @Override
    public void clearBindings() {
        Arrays.fill(this.types, 0);
        Arrays.fill(this.strings, null);
        Arrays.fill(this.blobs, null);
    }

    /**
     * Nothing to free here; recycling happens only through release.
     */
    public void close() {
    }

    void init(String str, int i) {
        this.sql = str;
        this.argCount = i;
    }

    // Binds a string
    @Override
    public void bindString(int i, String str) {
        this.types[i] = 4;
        this.strings[i] = str;
    }

    // Binds a double
    @Override
    public void bindDouble(int i, double d) {
        this.types[i] = 3;
        this.doubles[i] = d;
    }

    public void release() {
        synchronized (pool) {
            // An instance with equal capacity already pooled is replaced by this one.
            pool.put(Integer.valueOf(this.capacity), this);
            trimPool();
        }
    }

    // Binds a long
    @Override
    public void bindLong(int i, long j) {
        this.types[i] = 2;
        this.longs[i] = j;
    }

    // Binds a blob
    @Override
    public void bindBlob(int i, byte[] bytes) {
        this.types[i] = 5;
        this.blobs[i] = bytes;
    }
}
