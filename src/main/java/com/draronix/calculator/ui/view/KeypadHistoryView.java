/*
 * Shows past results in a vertically scrolling RecyclerView and reports a tapped entry's string to
 * an optional OnHistoryListener, showing an empty-state view when the adapter holds no items. The
 * adapter is built and attached once in initViews; clearHistory refreshes it and then updates the
 * empty view to match.
 */
package com.draronix.calculator.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draronix.calculator.R;

import adapters.HistoryAdapter;

public class KeypadHistoryView extends LinearLayout {

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private View emptyView;

    public interface OnHistoryListener {
        void onHistoryItemSelected(String result);
    }

    private OnHistoryListener historyListener;

    public KeypadHistoryView(Context context) {
        super(context);

        initViews(context);
    }

    public KeypadHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public KeypadHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(final Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_keypad_history, this);

        recyclerView = findViewById(R.id.history_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new HistoryAdapter(context);
        adapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String data) {
                // The listener field is read at tap time, so a listener set after construction
                // still receives taps, and while it is null taps are dropped.
                if (historyListener != null) {
                    historyListener.onHistoryItemSelected(data);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.empty_textview);
        // Visibility is computed here once; within this class only clearHistory recomputes it
        // after the adapter changes.
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    public void clearHistory() {
        if (adapter != null) {
            adapter.refresh();
        }

        // Returns the list to its top and then re-reads the item count, so the empty view matches
        // the adapter after the refresh.
        recyclerView.scrollToPosition(0);
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    public void setOnHistoryListener(OnHistoryListener historyListener) {
        this.historyListener = historyListener;
    }
}
