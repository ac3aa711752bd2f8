/*
 * Builds the secondary keypad of memory, constant and scientific function keys from an inflated
 * six-row table, and turns each tap into a KeypadKey passed to the inherited handleKey. Every key
 * shares this view as its click listener, so onClick hands the tapped view's id to dispatchKey,
 * whose switch picks the key. onMeasure gives each row a sixth of the height the parent offers,
 * and resizeKeys sets key text in pixels from the measured height. setDegRad relabels the
 * angle-mode key.
 */
package com.draronix.calculator.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;

import androidx.core.view.ViewCompat;

import com.draronix.calculator.R;
import com.draronix.calculator.ui.control.KeyButton;

public class KeypadAddView extends KeypadView implements View.OnClickListener {
    
    /**
     * Row references are filled once in initViews and read by onMeasure and resizeKeys, so the
     * layout must contain row1 through row6.
     */
    private TableRow firstRow;
    private TableRow secondRow;
    private TableRow thirdRow;
    private TableRow fourthRow;
    private TableRow fifthRow;
    private TableRow sixthRow;
    
    public KeypadAddView(Context context) {
        super(context);

        initViews(context);
    }

    public KeypadAddView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public KeypadAddView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * Inflates the layout with this view as parent, so its rows and keys become children that
     * findViewById can reach; each constructor runs this right after super, so the rows exist
     * before any measure pass.
     */
    private void initViews(Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_keypad_add, this);
        
        firstRow = findViewById(R.id.row1);
        secondRow = findViewById(R.id.row2);
        thirdRow = findViewById(R.id.row3);
        fourthRow = findViewById(R.id.row4);
        fifthRow = findViewById(R.id.row5);
        sixthRow = findViewById(R.id.row6);

        findViewById(R.id.calc_mc_button).setOnClickListener(this);
        findViewById(R.id.calc_mplus_button).setOnClickListener(this);
        findViewById(R.id.calc_mminus_button).setOnClickListener(this);
        findViewById(R.id.calc_mr_button).setOnClickListener(this);

        findViewById(R.id.calc_pi_button).setOnClickListener(this);
        findViewById(R.id.calc_e_button).setOnClickListener(this);
        findViewById(R.id.calc_root_button).setOnClickListener(this);
        findViewById(R.id.calc_fact_button).setOnClickListener(this);

        findViewById(R.id.calc_log_button).setOnClickListener(this);
        findViewById(R.id.calc_ln_button).setOnClickListener(this);

        findViewById(R.id.calc_sin_button).setOnClickListener(this);
        findViewById(R.id.calc_cos_button).setOnClickListener(this);
        findViewById(R.id.calc_tan_button).setOnClickListener(this);

        findViewById(R.id.calc_arcsin_button).setOnClickListener(this);
        findViewById(R.id.calc_arccos_button).setOnClickListener(this);
        findViewById(R.id.calc_arctan_button).setOnClickListener(this);

        findViewById(R.id.calc_degrad_button).setOnClickListener(this);
        findViewById(R.id.calc_rand_button).setOnClickListener(this);
    }

    /**
     * Maps a clicked view id to its KeypadKey; each of the 18 ids registered in initViews has a
     * case, and any other id passes through the switch with no effect.
     */
    private void dispatchKey(int id) {
        switch(id)  {
            case R.id.calc_arccos_button:
                handleKey(KeypadKey.ARCCOS);
                break;
            case R.id.calc_arcsin_button:
                handleKey(KeypadKey.ARCSIN);
                break;
            case R.id.calc_arctan_button:
                handleKey(KeypadKey.ARCTAN);
                break;
            case R.id.calc_cos_button:
                handleKey(KeypadKey.COS);
                break;
            case R.id.calc_degrad_button:
                handleKey(KeypadKey.DEGRAD);
                break;
            case R.id.calc_e_button:
                handleKey(KeypadKey.E);
                break;
            case R.id.calc_fact_button:
                handleKey(KeypadKey.FACT);
                break;
            case R.id.calc_ln_button:
                handleKey(KeypadKey.LN);
                break;
            case R.id.calc_log_button:
                handleKey(KeypadKey.LOG);
                break;
            case R.id.calc_mc_button:
                handleKey(KeypadKey.MC);
                break;
            case R.id.calc_mminus_button:
                handleKey(KeypadKey.MM);
                break;
            case R.id.calc_mplus_button:
                handleKey(KeypadKey.MP);
                break;
            case R.id.calc_mr_button:
                handleKey(KeypadKey.MR);
                break;
            case R.id.calc_pi_button:
                handleKey(KeypadKey.PI);
                break;
            case R.id.calc_rand_button:
                handleKey(KeypadKey.RAND);
                break;
            case R.id.calc_root_button:
                handleKey(KeypadKey.ROOT);
                break;
            case R.id.calc_sin_button:
                handleKey(KeypadKey.SIN);
                break;
            case R.id.calc_tan_button:
                handleKey(KeypadKey.TAN);
                break;
        }
    }

    @Override
    public void resizeKeys() {
        // One row's share of the measured height, rounded down by integer division; it is zero
        // before the first measure or when the view is shorter than six pixels, and the method
        // then leaves all text sizes as they are.
        int measuredHeight = getMeasuredHeight() / 6;

        if (measuredHeight == 0) {
            return;
        }

        // Half the row height is taken with integer division before scaling: a 600 px view gives
        // rows of 100, then 50, then 40.0 px text, while 630 px gives 105, then 52, then 41.6.
        float textSize = ((measuredHeight / 2) * 0.8f);
        TableRow[] rows = {firstRow, secondRow, thirdRow, fourthRow, fifthRow, sixthRow};

        for (TableRow row: rows) {
            int rowChildCount = row.getChildCount();
            for (int j = 0; j < rowChildCount; j++) {
                View rowChild = row.getChildAt(j);
                // Only KeyButton children are sized, in raw pixels so the text follows the row
                // height rather than the user's font scale; other children are skipped.
                if (rowChild instanceof KeyButton) {
                    ((KeyButton) rowChild).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        dispatchKey(view.getId());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each row gets a sixth of the height in the spec, so 900 px gives 150; setting a new
        // minimum height requests another layout, and the check against the first row ends that
        // once all six rows, which are always set together, hold the value.
        int height = (int) ((double)MeasureSpec.getSize(heightMeasureSpec) / 6);
        if (height == ViewCompat.getMinimumHeight(firstRow)) {
            return;
        }

        firstRow.setMinimumHeight(height);
        secondRow.setMinimumHeight(height);
        thirdRow.setMinimumHeight(height);
        fourthRow.setMinimumHeight(height);
        fifthRow.setMinimumHeight(height);
        sixthRow.setMinimumHeight(height);
    }

    public void setDegRad(String sMode){
        // The key shows the mode it switches to: "Deg" makes it read "Rad", and any other value,
        // "Rad" included, makes it read "Deg"; sMode must not be null, as equals is called on it.
        KeyButton b = findViewById(R.id.calc_degrad_button);
        b.setText(sMode.equals("Deg") ? "Rad" : "Deg");
    }
}
