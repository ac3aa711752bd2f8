package com.draronix.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application, while the app keeps some objects in static fields.
 */
public final class TestSupport {
    /**
     * Clears the static caches so each test builds its database, widget and vibrator state against
     * its own application. WidgetTest also calls it mid-test to act as a process restart. A
     * renamed field fails with NoSuchFieldException.
     */
    public static void resetStatics() throws ReflectiveOperationException {
        set("com.draronix.calculator.db.CalcHistoryTable", "instance", null);
        set("database.DatabaseManager", "helper", null);
        set("database.DatabaseManager", "openCount", 0);
        set("com.draronix.calculator.ui.appwidget.CalcFullAppWidget", "expressionEditText", null);
        set("com.draronix.calculator.ui.appwidget.CalcFullAppWidget", "resultEditText", null);
        set("calculator.CalculatorDatabaseHelper", "instance", null);
        set("app.util.SystemUtil", "vibrator", null);
    }

    private static void set(String className, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField only sees fields declared on that exact class, private ones included.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, while other threads (HTTP) work.
     */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 100 rounds (5 s of real sleep, 50 s of looper time) without failing;
        // callers assert the condition themselves.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
    }
}
