/*
 * Checks the app's library helper classes against the androidx, coroutines and tasks APIs they
 * plug into, using real objects wherever possible. Task awaiting runs a blocking coroutine on a
 * worker thread while the test thread completes tasks and pumps the main looper. Statement pooling
 * and writing run against a real in-memory SQLite database built by the framework open helper
 * factory. The saved-state, exception-handler, resource, expandable and corruption helpers are
 * checked through the androidx interfaces that look them up or call them. Robolectric supplies the
 * application context and the main looper.
 */
package libraries;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.datastore.core.CorruptionException;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import com.draronix.calculator.R;
import com.draronix.calculator.ui.view.KeypadView.KeypadKey;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import app.corruption.ReplacingCorruptionHandler;
import app.corruption.RethrowingCorruptionHandler;
import app.expandable.ExpandableComponent;
import app.expandable.ExpandableHelper;
import coroutines.AndroidExceptionHandler;
import database.PooledStatement;
import database.StatementWriter;
import enums.EnumEntriesFactory;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.random.jdk8.PlatformThreadLocalRandom;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import resources2.ThemedResources;
import savedstate.SavedStateOwner;
import savedstate.SavedStateRestarter;
import savedstate.ViewTreeOwners;
import sdk.ApiGatedFactory;
import tasks.TaskAwaiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryJoinTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Awaits on a worker thread, finishes the task from the test thread, and runs the main looper
     * (where the tasks library delivers cancellation) until the await returns.
     */
    private static Object await(Task task, Runnable finish) throws Throwable {
        // runBlocking keeps the worker thread parked until the suspend await resumes. This leaves
        // the test thread free to finish the task and run the looper. FutureTask captures either
        // the returned value or the thrown exception.
        FutureTask<Object> awaiting = new FutureTask<>(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> TaskAwaiter.await(task, continuation)));
        new Thread(awaiting).start();
        // The pause gives the worker time to start awaiting first, so a task finished by finish is
        // awaited while still pending.
        Thread.sleep(100);
        finish.run();
        // Runs the looper in 10 ms steps with no time limit; an await that never returns leaves
        // the test stuck here.
        while (!awaiting.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        try {
            return awaiting.get();
        } catch (ExecutionException e) {
            // Unwrapping returns the exact exception the task failed with, which the assertSame
            // checks depend on.
            throw e.getCause();
        }
    }

    @Test
    public void taskAwaiterGivesResultFailureAndCancellation() throws Throwable {
        Runnable finished = () -> { };
        // Tasks already complete: the result comes back, the failure is rethrown as the same
        // object, and cancellation surfaces as CancellationException.
        assertEquals("done", await(Tasks.forResult("done"), finished));
        IllegalStateException failure = new IllegalStateException("failed");
        assertSame(failure, assertThrows(IllegalStateException.class, () -> await(Tasks.forException(failure), finished)));
        assertThrows(CancellationException.class, () -> await(Tasks.forCanceled(), finished));

        // The same three outcomes, each delivered only after the await has started: a late result,
        // a late failure, and a token cancellation.
        TaskCompletionSource<String> pending = new TaskCompletionSource<>();
        assertEquals("late", await(pending.getTask(), () -> pending.setResult("late")));
        TaskCompletionSource<String> failing = new TaskCompletionSource<>();
        assertSame(failure, assertThrows(IllegalStateException.class, () -> await(failing.getTask(), () -> failing.setException(failure))));
        CancellationTokenSource tokens = new CancellationTokenSource();
        TaskCompletionSource<String> cancelled = new TaskCompletionSource<>(tokens.getToken());
        assertThrows(CancellationException.class, () -> await(cancelled.getTask(), tokens::cancel));
    }

    @Test
    public void pooledStatementRecordsReplaysClearsAndRecycles() {
        // Records five arguments, one of each SQLite type, at 1-based indexes.
        PooledStatement recorded = PooledStatement.acquire("SELECT ?, ?, ?, ?, ?", 5);
        recorded.bindNull(1);
        recorded.bindLong(2, 7L);
        recorded.bindDouble(3, 1.5);
        recorded.bindString(4, "text");
        recorded.bindBlob(5, new byte[]{9});
        assertEquals(5, recorded.getArgCount());

        // the database binds through bindTo
        SupportSQLiteDatabase db = memoryDatabase("CREATE TABLE t (a)");
        // Querying with the statement makes the database bind the recorded values through bindTo.
        // The SELECT returns them as columns, so each column's type and value show what was bound.
        Cursor row = db.query(recorded);
        row.moveToFirst();
        assertEquals(Cursor.FIELD_TYPE_NULL, row.getType(0));
        assertEquals(7L, row.getLong(1));
        assertEquals(1.5, row.getDouble(2), 0);
        assertEquals("text", row.getString(3));
        assertArrayEquals(new byte[]{9}, row.getBlob(4));

        // After clearing, every placeholder binds as null.
        recorded.clearBindings();
        row = db.query(recorded);
        row.moveToFirst();
        for (int i = 0; i < 5; i++) {
            assertEquals(Cursor.FIELD_TYPE_NULL, row.getType(i));
        }

        recorded.release();
        // After release, a later acquire gets the same instance back, even with other SQL and a
        // smaller count.
        assertSame(recorded, PooledStatement.acquire("SELECT ?", 3));
    }

    private SupportSQLiteDatabase memoryDatabase(String schema) {
        // A null name makes the database in memory. The schema runs in onCreate on the first
        // getWritableDatabase, and onUpgrade stays empty because the version is fixed at 1.
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(context).name(null).callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        db.execSQL(schema);
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        return helper.getWritableDatabase();
    }

    @Test
    public void statementWriterInsertsARow() {
        SupportSQLiteDatabase db = memoryDatabase("CREATE TABLE history (formula TEXT, result TEXT)");
        // Only compileStatement does real work, forwarding to the in-memory database.
        // assertNotMainThread is a no-op so writes are allowed on the test thread.
        RoomDatabase room = new RoomDatabase() {
            @Override
            protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
                return null;
            }

            @Override
            protected InvalidationTracker createInvalidationTracker() {
                return null;
            }

            @Override
            public void clearAllTables() {
            }

            @Override
            public void assertNotMainThread() {
            }

            @Override
            public SupportSQLiteStatement compileStatement(String sql) {
                return db.compileStatement(sql);
            }
        };
        // Supplies the insert SQL and maps a two-element String array onto its two placeholders.
        StatementWriter writer = new StatementWriter(room) {
            @Override
            protected String createQuery() {
                return "INSERT INTO history VALUES (?, ?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object obj) {
                String[] row = (String[]) obj;
                statement.bindString(1, row[0]);
                statement.bindString(2, row[1]);
            }
        };
        writer.write(new String[]{"1+1", "2"});
        writer.write(new String[]{"2*3", "6"});
        // Ordered by result, the rows are "2" then "6", so the last row holds "6".
        Cursor cursor = db.query("SELECT result FROM history ORDER BY result");
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("6", cursor.getString(0));
    }

    @Test
    public void enumEntriesLookUpByOrdinal() {
        // The list follows the values array, so an index equals the ordinal; MR is at ordinal 3.
        // An entry of another enum or a string of the same name is neither contained nor found,
        // and reading past the end throws.
        List<?> entries = EnumEntriesFactory.enumEntries(KeypadKey.values());
        assertEquals(KeypadKey.values().length, entries.size());
        assertEquals(KeypadKey.MR, entries.get(3));
        assertTrue(entries.contains(KeypadKey.PLUS));
        assertFalse(entries.contains(Thread.State.NEW));
        assertFalse(entries.contains("PLUS"));
        assertEquals(KeypadKey.PLUS.ordinal(), entries.indexOf(KeypadKey.PLUS));
        assertEquals(KeypadKey.PLUS.ordinal(), entries.lastIndexOf(KeypadKey.PLUS));
        assertEquals(-1, entries.indexOf(Thread.State.NEW));
        assertThrows(IndexOutOfBoundsException.class, () -> entries.get(KeypadKey.values().length));
    }

    @Test
    public void apiGatedFactoryUsesThePlatformRandom() {
        assertTrue(new ApiGatedFactory().defaultPlatformRandom() instanceof PlatformThreadLocalRandom);
    }

    /**
     * lifecycle is assigned before restarter, so create(this) already sees a non-null lifecycle
     * through getLifecycle.
     */
    static class Owner implements SavedStateOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final SavedStateRestarter restarter = SavedStateRestarter.create(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public SavedStateRegistry getSavedStateRegistry() {
            return restarter.getRegistry();
        }
    }

    @Test
    public void savedStateRestarterRestoresSavesAndRefusesLateRestore() {
        Owner first = new Owner();
        // Restoring with null marks the registry restored with nothing saved, before a provider is
        // registered.
        first.restarter.performRestore(null);
        first.getSavedStateRegistry().registerSavedStateProvider("calc", () -> {
            Bundle state = new Bundle();
            state.putString("expr", "1+2");
            return state;
        });
        Bundle saved = new Bundle();
        // saveState asks each registered provider for its bundle and stores it under that
        // provider's key.
        first.restarter.saveState(saved);

        Owner second = new Owner();
        // A second owner restored from that bundle hands the "calc" state back.
        second.restarter.performRestore(saved);
        assertEquals("1+2", second.getSavedStateRegistry().consumeRestoredStateForKey("calc").getString("expr"));

        // Once the lifecycle has reached STARTED, a further restore is refused with a message
        // naming that state.
        second.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> second.restarter.performRestore(saved));
        assertTrue(refused.getMessage().contains("STARTED"));
    }

    @Test
    public void viewTreeOwnerIsFoundUnderTheAndroidxId() {
        View view = new View(context);
        Owner owner = new Owner();
        // The owner is stored where androidx's own lookup finds it.
        ViewTreeOwners.setSavedStateOwner(view, owner);
        assertSame(owner, ViewTreeSavedStateRegistryOwner.get(view));
    }

    @Test
    public void androidExceptionHandlerIsAContextElement() {
        // The handler is itself a context element keyed by CoroutineExceptionHandler.Key, and
        // handleException must return without throwing.
        AndroidExceptionHandler handler = new AndroidExceptionHandler();
        CoroutineContext coroutineContext = handler;
        assertSame(handler, coroutineContext.get(CoroutineExceptionHandler.Key));
        handler.handleException(coroutineContext, new RuntimeException("uncaught"));
    }

    @Test
    public void themedResourcesLoadByID() {
        // ic_x_del loads as a bitmap drawable, and a framework color id loads a color state list.
        assertTrue(ThemedResources.getDrawable(context, R.drawable.ic_x_del) instanceof BitmapDrawable);
        assertNotNull(ThemedResources.getColorStateList(context, android.R.color.primary_text_dark));
    }

    /**
     * A plain view that implements ExpandableComponent, used only to construct helpers.
     */
    static class Panel extends View implements ExpandableComponent {
        Panel(Context context) {
            super(context);
        }
    }

    @Test
    public void expandableHelperRoundTripsItsState() {
        ExpandableHelper helper = new ExpandableHelper(new Panel(context));
        helper.setExpandedComponentId(42);
        ExpandableHelper restored = new ExpandableHelper(new Panel(context));
        // The saved state carries the expanded id 42 into a fresh helper. isExpanded still reports
        // false for the restored one.
        restored.restoreState(helper.saveState());
        assertEquals(42, restored.getExpandedComponentId());
        assertFalse(restored.isExpanded());
    }

    @Test
    public void corruptionHandlersReplaceOrRethrow() throws Exception {
        CorruptionException corruption = new CorruptionException("bad", null);
        Function1<Object, Object> fresh = e -> "fresh";
        // The replacing handler returns what its function produces; the rethrowing one throws the
        // very exception it was given.
        assertEquals("fresh", new ReplacingCorruptionHandler(fresh).handleCorruption(corruption, null));
        assertSame(corruption, assertThrows(CorruptionException.class,
                () -> new RethrowingCorruptionHandler().handleCorruption(corruption, null)));
    }
}
