/*
 * Robolectric tests for the history store and its list view. Rows are inserted, updated and
 * deleted through the shared table, then read back through a new table object to check what was
 * saved. The view test adds rows and taps the first list entry to see which result reaches the
 * listener.
 */
package com.draronix.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draronix.calculator.db.CalcHistoryTable;
import com.draronix.calculator.ui.view.KeypadHistoryView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static CalcHistoryTable.CalcHistoryRow row(String formula, String result) {
        CalcHistoryTable.CalcHistoryRow row = new CalcHistoryTable.CalcHistoryRow();
        row.formula = formula;
        row.result = result;
        return row;
    }

    /**
     * Reads through a new CalcHistoryTable rather than the shared one, so the check covers stored
     * data.
     */
    private CalcHistoryTable.CalcHistoryRow stored(int index) {
        return (CalcHistoryTable.CalcHistoryRow) new CalcHistoryTable(activity).getRows().get(index);
    }

    @Test
    public void rowsPersistAcrossTables() {
        CalcHistoryTable table = CalcHistoryTable.getInstance(activity);
        assertEquals(0, table.insertRow(activity, row("1+1", "2")));
        assertEquals(0, table.insertRow(activity, row("2*3", "6")));
        // Ids start at 1, so the second insert gets 2, and the newest row comes first.
        assertEquals(2, stored(0).id);
        assertEquals("2*3", stored(0).formula);
        // Nineteen characters match the length of a date-time such as "2021-05-04 14:53:07".
        assertEquals(19, stored(0).date.length());

        CalcHistoryTable.CalcHistoryRow changed = stored(1);
        changed.memo = "first";
        assertEquals(1, table.updateRow(activity, changed));
        assertEquals("first", stored(1).memo);

        // Deleting id 2 removes the newer row and leaves "1+1".
        assertTrue(table.deleteRow(activity, 2));
        assertEquals(1, new CalcHistoryTable(activity).getRows().size());
        assertEquals("1+1", stored(0).formula);

        assertTrue(table.deleteAllRows(activity));
        // A second delete-all finds nothing to remove and returns false.
        assertFalse(table.deleteAllRows(activity));
        assertEquals(0, new CalcHistoryTable(activity).getRows().size());
    }

    @Test
    public void historyViewListsRowsAndHandsOnATappedResult() {
        KeypadHistoryView view = new KeypadHistoryView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 800));
        View empty = view.findViewById(R.id.empty_textview);
        assertEquals(View.VISIBLE, empty.getVisibility());

        CalcHistoryTable.getInstance(activity).insertRow(activity, row("1+1", "2"));
        CalcHistoryTable.getInstance(activity).insertRow(activity, row("0.5*3", "1.5"));
        List<String> picked = new ArrayList<>();
        view.setOnHistoryListener(picked::add);
        // The rows added straight to the table show only after clearHistory() has run and the
        // looper has idled, which hides the empty label.
        view.clearHistory();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());

        RecyclerView list = view.findViewById(R.id.history_recyclerview);
        // The list is measured and laid out by hand so that it creates its row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        assertEquals(2, list.getChildCount());
        // Row 0 is the newest entry, 0.5*3, so its result "1.5" is handed on.
        list.getChildAt(0).performClick();
        assertEquals(List.of("1.5"), picked);
    }
}
