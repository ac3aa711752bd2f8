/*
 * Records a SQL string and its positional bindings in parallel arrays, so they can later be
 * replayed into any SupportSQLiteProgram through bindTo. Instances are recycled through a static
 * TreeMap keyed by capacity, and every pool access is done while holding its lock. The cycle runs
 * through acquire, then the bind calls, then bindTo, then release back to the pool.
 */
package database;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * At most one instance is kept per capacity, because put replaces any instance already stored
     * under that key.
     */
    static final TreeMap pool = new TreeMap();
    private volatile String sql;
    /**
     * Only indexes 1 to argCount are replayed, which may be fewer than capacity.
     */
    int argCount;
    final int capacity;
    /**
     * The type codes are 0 for unbound, 1 for null, 2 for long, 3 for double, 4 for string and 5
     * for blob; index 0 is unused.
     */
    private final int[] types;
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // The arrays are one longer than capacity because binding indexes start at 1, e.g.
        // capacity 3 gives arrays of 4 covering indexes 1 to 3.
        capacity++;
        this.types = new int[capacity];
        this.longs = new long[capacity];
        this.doubles = new double[capacity];
        this.strings = new String[capacity];
        this.blobs = new byte[capacity][];
    }

    public static PooledStatement acquire(String sql, int argCount) {
        synchronized (pool) {
            // Takes the smallest pooled instance with capacity at least argCount; asking for 3 may
            // return one built for 5.
            Map.Entry ceilingEntry = pool.ceilingEntry(argCount);
            if (ceilingEntry != null) {
                pool.remove(ceilingEntry.getKey());
                PooledStatement pooledStatement = (PooledStatement) ceilingEntry.getValue();
                // init replaces only sql and argCount, so bindings from the previous use stay in
                // the arrays until they are overwritten or cleared.
                pooledStatement.init(sql, argCount);
                return pooledStatement;
            }
        }
        // When no pooled instance is large enough, a new one is built outside the lock with
        // capacity equal to argCount.
        PooledStatement pooledStatement = new PooledStatement(argCount);
        pooledStatement.init(sql, argCount);
        return pooledStatement;
    }

    private static void trimPool() {
        // Once more than 15 entries exist, the largest capacities are dropped until 10 remain,
        // e.g. 16 entries lose 6. The caller holds the lock.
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
    public void bindNull(int index) {
        this.types[index] = 1;
    }

    // Copies the recorded bindings into the given program
    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int i = 1; i <= this.argCount; i++) {
            int type = this.types[i];
            // Type 0 matches no branch, so an unbound index is skipped and the program keeps
            // whatever it had there.
            if (type == 1) {
                program.bindNull(i);
            } else if (type == 2) {
                program.bindLong(i, this.longs[i]);
            } else if (type == 3) {
                program.bindDouble(i, this.doubles[i]);
            } else if (type == 4) {
                program.bindString(i, this.strings[i]);
            } else if (type == 5) {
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
        // Resetting types is enough for bindTo to skip every index; strings and blobs are nulled
        // so their references are dropped, while longs and doubles are left as they are.
        Arrays.fill(this.types, 0);
        Arrays.fill(this.strings, null);
        Arrays.fill(this.blobs, null);
    }

    public void close() {
    }

    void init(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    // Binds a string
    @Override
    public void bindString(int index, String value) {
        this.types[index] = 4;
        this.strings[index] = value;
    }

    // Binds a double
    @Override
    public void bindDouble(int index, double value) {
        this.types[index] = 3;
        this.doubles[index] = value;
    }

    public void release() {
        synchronized (pool) {
            // The instance returns to the pool under its capacity, not under its last argCount.
            pool.put(this.capacity, this);
            trimPool();
        }
    }

    // Binds a long
    @Override
    public void bindLong(int index, long value) {
        this.types[index] = 2;
        this.longs[index] = value;
    }

    // Binds a blob
    @Override
    public void bindBlob(int index, byte[] value) {
        this.types[index] = 5;
        this.blobs[index] = value;
    }
}
