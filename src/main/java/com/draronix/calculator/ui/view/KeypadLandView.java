/*
 * Builds the landscape keypad, a five-row table holding digits, arithmetic operators, memory keys
 * and scientific functions, and turns each tap into a KeypadKey passed to the inherited handleKey.
 * Every key uses this view as its click listener, so onClick sends the tapped view's id to
 * dispatchKey. onMeasure gives each row a fifth of the height the parent offers, and resizeKeys
 * sets text sizes by key kind and rescales the images of four image keys to match. The dot key's
 * label comes from the default locale's decimal separator, and setDegRad relabels the angle-mode
 * key.
 */
package com.draronix.calculator.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.draronix.calculator.R;
import com.draronix.calculator.ui.control.KeyButton;
import com.draronix.calculator.utils.LocaleSymbols;

import java.text.DecimalFormatSymbols;

import touch.ButtonTouchListener;

public class KeypadLandView extends KeypadView implements View.OnClickListener, View.OnTouchListener {
    /**
     * Filled once in initViews and read by onMeasure and resizeKeys, so the layout must hold row1
     * through row5.
     */
    private TableRow firstRow;
    private TableRow secondRow;
    private TableRow thirdRow;
    private TableRow fourthRow;
    private TableRow fifthRow;

    public KeypadLandView(Context context) {
        super(context);

        initViews(context);
    }
    public KeypadLandView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public KeypadLandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * Inflates the layout with this view as parent so its rows and keys become children; every
     * constructor runs this right after super, before any measure pass.
     */
    private void initViews(Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_keypad_land, this);
        
        firstRow = findViewById(R.id.row1);
        secondRow = findViewById(R.id.row2);
        thirdRow = findViewById(R.id.row3);
        fourthRow = findViewById(R.id.row4);
        fifthRow = findViewById(R.id.row5);

        findViewById(R.id.calc_clear_button).setOnClickListener(this);
        findViewById(R.id.calc_percent_button).setOnClickListener(this);
        findViewById(R.id.calc_plus_minus_button).setOnClickListener(this);
        findViewById(R.id.calc_divide_button).setOnClickListener(this);
        
        findViewById(R.id.calc_num_7_button).setOnClickListener(this);
        findViewById(R.id.calc_num_8_button).setOnClickListener(this);
        findViewById(R.id.calc_num_9_button).setOnClickListener(this);
        findViewById(R.id.calc_multiply_button).setOnClickListener(this);

        findViewById(R.id.calc_num_4_button).setOnClickListener(this);
        findViewById(R.id.calc_num_5_button).setOnClickListener(this);
        findViewById(R.id.calc_num_6_button).setOnClickListener(this);
        findViewById(R.id.calc_minus_button).setOnClickListener(this);

        findViewById(R.id.calc_num_1_button).setOnClickListener(this);
        findViewById(R.id.calc_num_2_button).setOnClickListener(this);
        findViewById(R.id.calc_num_3_button).setOnClickListener(this);
        findViewById(R.id.calc_plus_button).setOnClickListener(this);

        findViewById(R.id.calc_num_0_button).setOnClickListener(this);
        findViewById(R.id.calc_num_00_button).setOnClickListener(this);
        findViewById(R.id.calc_dot_button).setOnClickListener(this);
        findViewById(R.id.calc_result_button).setOnClickListener(this);

        findViewById(R.id.calc_bracket_button).setOnClickListener(this);
        findViewById(R.id.calc_power_button).setOnClickListener(this);
        findViewById(R.id.calc_del_button).setOnClickListener(this);

        findViewById(R.id.calc_mc_button).setOnClickListener(this);
        findViewById(R.id.calc_mplus_button).setOnClickListener(this);
        findViewById(R.id.calc_mminus_button).setOnClickListener(this);
        findViewById(R.id.calc_mr_button).setOnClickListener(this);

        findViewById(R.id.calc_sin_button).setOnClickListener(this);
        findViewById(R.id.calc_cos_button).setOnClickListener(this);
        findViewById(R.id.calc_tan_button).setOnClickListener(this);

        findViewById(R.id.calc_arcsin_button).setOnClickListener(this);
        findViewById(R.id.calc_arccos_button).setOnClickListener(this);
        findViewById(R.id.calc_arctan_button).setOnClickListener(this);

        findViewById(R.id.calc_e_button).setOnClickListener(this);
        findViewById(R.id.calc_pi_button).setOnClickListener(this);
        findViewById(R.id.calc_fact_button).setOnClickListener(this);
        findViewById(R.id.calc_dividex_button).setOnClickListener(this);

        findViewById(R.id.calc_root_button).setOnClickListener(this);
        findViewById(R.id.calc_log_button).setOnClickListener(this);
        findViewById(R.id.calc_ln_button).setOnClickListener(this);
        findViewById(R.id.calc_rand_button).setOnClickListener(this);

        findViewById(R.id.calc_degrad_button).setOnClickListener(this);

        KeyButton keyButton = findViewById(R.id.calc_dot_button);
        // The label follows the default locale, showing a comma where that locale separates
        // decimals with one; resizeKeys later sizes this key by comparing its first character with
        // LocaleSymbols.decimalSeparator.
        keyButton.setText(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));

        // Delete gets a touch listener on top of its click listener; it only dims the key while
        // held, so one press reaches dispatchKey once, on click.
        View view = findViewById(R.id.calc_del_button);
        view.setOnClickListener(this);
        view.setOnTouchListener(new ButtonTouchListener());
    }

    /**
     * Maps a view id to its KeypadKey; each of the 42 ids registered in initViews has a case, and
     * any other id passes through the switch with no effect.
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
            case R.id.calc_bracket_button:
                handleKey(KeypadKey.BRACKET);
                break;
            case R.id.calc_clear_button:
                handleKey(KeypadKey.CLEAR);
                break;
            case R.id.calc_cos_button:
                handleKey(KeypadKey.COS);
                break;
            case R.id.calc_degrad_button:
                handleKey(KeypadKey.DEGRAD);
                break;
            case R.id.calc_del_button:
                handleKey(KeypadKey.DEL);
                break;
            case R.id.calc_divide_button:
                handleKey(KeypadKey.DIVIDE);
                break;
            case R.id.calc_dividex_button:
                handleKey(KeypadKey.DIVIDEX);
                break;
            case R.id.calc_dot_button:
                handleKey(KeypadKey.DOT);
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
            case R.id.calc_minus_button:
                handleKey(KeypadKey.MINUS);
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
            case R.id.calc_multiply_button:
                handleKey(KeypadKey.MULTIPLY);
                break;
            case R.id.calc_num_00_button:
                handleKey(KeypadKey.NUM00);
                break;
            case R.id.calc_num_0_button:
                handleKey(KeypadKey.NUM0);
                break;
            case R.id.calc_num_1_button:
                handleKey(KeypadKey.NUM1);
                break;
            case R.id.calc_num_2_button:
                handleKey(KeypadKey.NUM2);
                break;
            case R.id.calc_num_3_button:
                handleKey(KeypadKey.NUM3);
                break;
            case R.id.calc_num_4_button:
                handleKey(KeypadKey.NUM4);
                break;
            case R.id.calc_num_5_button:
                handleKey(KeypadKey.NUM5);
                break;
            case R.id.calc_num_6_button:
                handleKey(KeypadKey.NUM6);
                break;
            case R.id.calc_num_7_button:
                handleKey(KeypadKey.NUM7);
                break;
            case R.id.calc_num_8_button:
                handleKey(KeypadKey.NUM8);
                break;
            case R.id.calc_num_9_button:
                handleKey(KeypadKey.NUM9);
                break;
            case R.id.calc_percent_button:
                handleKey(KeypadKey.PERCENT);
                break;
            case R.id.calc_pi_button:
                handleKey(KeypadKey.PI);
                break;
            case R.id.calc_plus_button:
                handleKey(KeypadKey.PLUS);
                break;
            case R.id.calc_plus_minus_button:
                handleKey(KeypadKey.PLUSMINUS);
                break;
            case R.id.calc_power_button:
                handleKey(KeypadKey.POWER);
                break;
            case R.id.calc_rand_button:
                handleKey(KeypadKey.RAND);
                break;
            case R.id.calc_result_button:
                handleKey(KeypadKey.RESULT);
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
        // One row's share of the measured height, rounded down; it is zero before the first
        // measure or below five pixels, and then nothing is resized.
        int measuredHeight = getMeasuredHeight() / 5;

        if (measuredHeight == 0) {
            return;
        }

        // Integer division runs before the float conversion: a 500 px view gives rows of 100 and a
        // base size of 50, so big is 60, medium 65 and small 40 px; a 505 px view gives rows of
        // 101 and still a base of 50.
        float textSize = (measuredHeight / 2);
        float textSizeBig = textSize * 1.2f;
        float textSizeMedium = textSize * 1.3f;
        float textSizeSmall = textSize * 0.8f;

        // Rows are walked cell by cell; a child that is neither a KeyButton nor an ImageButton is
        // left untouched.
        TableRow[] rows = {firstRow, secondRow, thirdRow, fourthRow, fifthRow};

        for (TableRow row: rows) {
            int rowChildCount = row.getChildCount();
            for (int j = 0; j < rowChildCount; j++) {
                View rowChild = row.getChildAt(j);
                if (rowChild instanceof KeyButton) {
                    KeyButton keyButton = (KeyButton)rowChild;
                    // Each KeyButton must have non-empty text, since its first character picks the
                    // size tier and charAt(0) throws on an empty label.
                    char firstChar = keyButton.getText().charAt(0);
                    // Tiers are tested in order: a leading digit takes the big size, C or % the
                    // base size, ÷, +, ×, an en dash or = the medium size, the decimal separator
                    // the big size, and any other leading character the small size.
                    if (firstChar >= '0' && firstChar <= '9') {
                        keyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBig);
                    } else if (firstChar == 'C' || firstChar == '%' ) {
                        keyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    } else if (firstChar == '\u00f7' ||
                            firstChar == '+' ||
                            firstChar == '\u00d7' ||
                            firstChar == '\u2013' ||
                            firstChar == '=') {
                        keyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
                    } else if (firstChar == LocaleSymbols.decimalSeparator) {
                        keyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBig);
                    } else {
                        keyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall);
                    }
                } else if (rowChild instanceof ImageButton) {
                    ImageButton imageButton = (ImageButton)rowChild;
                    // drawable resource ids of the image keys
                    int resId = -1;
                    final int id = rowChild.getId();
                    if (id == R.id.calc_dividex_button) {
                        resId = R.drawable.ic_x_dividex_blue;
                    } else if (id == R.id.calc_power_button) {
                        resId = R.drawable.ic_x_power;
                    } else if (id == R.id.calc_plus_minus_button) {
                        resId = R.drawable.ic_x_plus_minus;
                    } else if (id == R.id.calc_del_button) {
                        resId = R.drawable.ic_x_del;
                    }

                    // The image height is the medium text size, and the delete key's is 1.2 times
                    // that; with a base of 50 these are 65 and 78 px.
                    if (resId != -1) {
                        float tSize = textSizeMedium;
                        if (resId == R.drawable.ic_x_del) {
                            tSize = 1.2f * tSize;
                        }
                        // The resource is loaded again on each call rather than taken from the
                        // button, so repeated resizes always scale from the source bitmap and do
                        // not compound.
                        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
                        int iHeight = drawable.getIntrinsicHeight();
                        int iWidth = drawable.getIntrinsicWidth();
                        // The width keeps the drawable's aspect ratio at the new height: a
                        // drawable 48 px wide and 24 px tall, scaled to 65 px tall, becomes 130 px
                        // wide.
                        float width = (iWidth * tSize / iHeight);

                        // The cast requires each mapped resource to be a bitmap drawable; any
                        // other drawable type throws ClassCastException here.
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                        Drawable newDrawable = new BitmapDrawable(getResources(),
                                Bitmap.createScaledBitmap(bitmap, (int) width, (int) tSize, true));
                        imageButton.setImageDrawable(newDrawable);
                    }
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

        // Each row gets a fifth of the height in the spec, so 1000 px gives 200; a new minimum
        // height requests another layout, and the first-row check ends that once all five rows,
        // which are always set together, hold the value.
        int height = (int) ((double)MeasureSpec.getSize(heightMeasureSpec) / 5);

        if (height == ViewCompat.getMinimumHeight(firstRow)) {
            return;
        }
        
        firstRow.setMinimumHeight(height);
        secondRow.setMinimumHeight(height);
        thirdRow.setMinimumHeight(height);
        fourthRow.setMinimumHeight(height);
        fifthRow.setMinimumHeight(height);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Acts on the first touch of a press rather than on release, and returning false lets the
        // view go on to handle the event, its click included.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int id = view.getId();
            dispatchKey(id);
        }
        return false;
    }

    public void setDegRad(String sMode){
        // The key shows the mode it switches to: "Deg" gives "Rad" and any other value gives
        // "Deg"; a null sMode throws, because equals is called on it.
        KeyButton b = findViewById(R.id.calc_degrad_button);
        b.setText(sMode.equals("Deg") ? "Rad" : "Deg");
    }
}
