package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draronix.calculator.R;
import com.draronix.calculator.db.CalcHistoryTable;

/**
 * Lists the rows of CalcHistoryTable, newest first; a tapped row hands on its result.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.RowHolder> {
    public interface ItemClickListener {
        void onItemClick(String data);
    }

    private final Context context;
    private final CalcHistoryTable table;
    private ItemClickListener listener;

    public HistoryAdapter(Context context) {
        this.context = context;
        this.table = CalcHistoryTable.getInstance(context);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reloads the rows from the database.
     */
    public void refresh() {
        table.loadRows(context);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return table.getRows().size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final CalcHistoryTable.CalcHistoryRow row = (CalcHistoryTable.CalcHistoryRow) table.getRows().get(position);
        holder.formula.setText(row.formula);
        holder.result.setText("= " + row.result);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(row.result);
                }
            }
        });
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView formula;
        final TextView result;

        RowHolder(View view) {
            super(view);
            formula = view.findViewById(R.id.history_formula_textview);
            result = view.findViewById(R.id.history_result_textview);
        }
    }
}
