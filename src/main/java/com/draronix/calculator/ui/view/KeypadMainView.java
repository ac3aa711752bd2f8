/*
 * Builds a six-row calculator keypad by inflating a layout, wiring its buttons to KeypadKey values
 * and sizing rows and labels from the view's height. A click reaches onClick, which passes the
 * view id to dispatchKey, which calls handleKey in KeypadView. onMeasure gives each row one sixth
 * of the offered height. When KeypadView's onLayout sees changed bounds, resizeKeys derives text
 * sizes from the same sixth and rescales the icon buttons. Every constructor calls initViews,
 * which fills the row fields that measuring and resizing rely on.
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableRow;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.draronix.calculator.R;
import com.draronix.calculator.ui.control.KeyButton;
import com.draronix.calculator.utils.LocaleSymbols;

import java.text.DecimalFormatSymbols;

import touch.ButtonTouchListener;

/**
 * Basic keypad layout for simple calculator apps
 */
public class KeypadMainView extends KeypadView implements View.OnClickListener, View.OnTouchListener {

    /**
     * Row references cached by initViews; onMeasure and resizeKeys touch all six, so the layout
     * must provide the ids row1 to row6.
     */
    private TableRow rowOne;
    private TableRow rowTwo;
    private TableRow rowThree;
    private TableRow rowFour;
    private TableRow rowFive;
    private TableRow rowSix;

    /**
     * Every constructor inflates and wires the keypad right after super, so the view is complete
     * whether it is created in code or from XML.
     */
    public KeypadMainView(Context context) {
        super(context);
        initViews(context);
    }

    public KeypadMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public KeypadMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this view, which is
        // why the findViewById calls below find the rows and buttons.
        inflater.inflate(R.layout.view_keypad_main, this);

        rowOne = findViewById(R.id.row1);
        rowTwo = findViewById(R.id.row2);
        rowThree = findViewById(R.id.row3);
        rowFour = findViewById(R.id.row4);
        rowFive = findViewById(R.id.row5);
        rowSix = findViewById(R.id.row6);

        // A button only reaches dispatchKey if it is given this click listener here; dispatchKey
        // matches on view id alone.
        findViewById(R.id.calc_dividex_button).setOnClickListener(this);
        findViewById(R.id.calc_power_button).setOnClickListener(this);
        findViewById(R.id.calc_bracket_button).setOnClickListener(this);
        findViewById(R.id.calc_plus_minus_button).setOnClickListener(this);
        findViewById(R.id.calc_percent_button).setOnClickListener(this);
        findViewById(R.id.calc_clear_button).setOnClickListener(this);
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
        // After being wired, the dot key's label is replaced with the default locale's decimal
        // separator, e.g. ',' under a German locale; resizeKeys recognises that label by comparing
        // it with LocaleSymbols.decimalSeparator.
        findViewById(R.id.calc_dot_button).setOnClickListener(this);
        findViewById(R.id.calc_result_button).setOnClickListener(this);

        ((KeyButton) findViewById(R.id.calc_dot_button))
                .setText(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));

        // Delete gets a ButtonTouchListener as well as the click listener; the click listener is
        // what sends DEL through dispatchKey.
        View delButton = findViewById(R.id.calc_del_button);
        delButton.setOnClickListener(this);
        delButton.setOnTouchListener(new ButtonTouchListener());
    }

    /**
     * Turns a view id into its KeypadKey and hands it to handleKey; an id with no case falls to
     * default and is ignored. Both onClick and onTouch funnel through here.
     */
    private void dispatchKey(int id) {
        switch (id) {
            case R.id.calc_mc_button:
                handleKey(KeypadKey.MC);
                break;
            case R.id.calc_mplus_button:
                handleKey(KeypadKey.MP);
                break;
            case R.id.calc_mminus_button:
                handleKey(KeypadKey.MM);
                break;
            case R.id.calc_mr_button:
                handleKey(KeypadKey.MR);
                break;
            case R.id.calc_clear_button:
                handleKey(KeypadKey.CLEAR);
                break;
            case R.id.calc_percent_button:
                handleKey(KeypadKey.PERCENT);
                break;
            case R.id.calc_plus_minus_button:
                handleKey(KeypadKey.PLUSMINUS);
                break;
            case R.id.calc_divide_button:
                handleKey(KeypadKey.DIVIDE);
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
            case R.id.calc_multiply_button:
                handleKey(KeypadKey.MULTIPLY);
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
            case R.id.calc_minus_button:
                handleKey(KeypadKey.MINUS);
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
            case R.id.calc_plus_button:
                handleKey(KeypadKey.PLUS);
                break;
            case R.id.calc_num_0_button:
                handleKey(KeypadKey.NUM0);
                break;
            case R.id.calc_num_00_button:
                handleKey(KeypadKey.NUM00);
                break;
            case R.id.calc_dot_button:
                handleKey(KeypadKey.DOT);
                break;
            case R.id.calc_result_button:
                handleKey(KeypadKey.RESULT);
                break;
            case R.id.calc_dividex_button:
                handleKey(KeypadKey.DIVIDEX);
                break;
            case R.id.calc_power_button:
                handleKey(KeypadKey.POWER);
                break;
            case R.id.calc_bracket_button:
                handleKey(KeypadKey.BRACKET);
                break;
            case R.id.calc_del_button:
                handleKey(KeypadKey.DEL);
                break;
            default:
                break;
        }
    }

    /**
     * All label sizes come from one sixth of the measured height and are applied in pixels. A
     * height below six pixels gives rowHeight 0, e.g. before the first measure, and returns with
     * nothing changed. Example: height 900 gives rowHeight 150, rowSize 75, digits 90, operators
     * 97.5, other labels 60.
     */
    @Override
    public void resizeKeys() {
        int rowHeight = getMeasuredHeight() / 6;
        if (rowHeight == 0) {
            return;
        }
        // rowHeight / 2 is integer division done before widening to float, so rowHeight 151 gives
        // rowSize 75, not 75.5.
        float rowSize = rowHeight / 2;
        float numberSize = rowSize * 1.2f;
        float operatorSize = rowSize * 1.3f;
        float textSize = rowSize * 0.8f;

        TableRow[] rows = new TableRow[]{rowOne, rowTwo, rowThree, rowFour, rowFive, rowSix};

        // The bound of 6 matches the length of the rows array above.
        for (int i = 0, j = 6; i < j; i++) {
            ViewGroup row = rows[i];
            int cellCount = row.getChildCount();
            for (int k = 0; k < cellCount; k++) {
                // Resize the text size
                View rowCell = row.getChildAt(k);
                if (rowCell instanceof KeyButton) {
                    KeyButton current = (KeyButton) rowCell;
                    // Keys are classified by the first character of their label only, so '00' is
                    // sized as a digit; the label must be non-empty.
                    char cellText = current.getText().charAt(0);

                    if (cellText >= '0' && cellText <= '9') {
                        // digit keys
                        current.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberSize);
                    } else if (cellText == 'C' || cellText == '%') {
                        // clear and percent keys
                        current.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowSize);
                    } else if (cellText == '=' || cellText == '+' || cellText == '–'
                            || cellText == '×' || cellText == '÷') {
                        // operator keys
                        current.setTextSize(TypedValue.COMPLEX_UNIT_PX, operatorSize);
                    } else if (cellText == LocaleSymbols.decimalSeparator) {
                        // The decimal key is sized like a digit, but only when its label equals
                        // LocaleSymbols.decimalSeparator; otherwise it takes the final branch and
                        // gets textSize.
                        current.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberSize);
                    } else {
                        // set text relative size
                        current.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                } else if (rowCell instanceof ImageButton) {
                    // Icon keys have no text to size, so their drawable is rebuilt at the operator
                    // size; an id not listed below keeps res at -1 and its image is left alone.
                    ImageButton button = (ImageButton) rowCell;
                    int res = -1;
                    int id = rowCell.getId();
                    if (id == R.id.calc_dividex_button) {
                        res = R.drawable.ic_x_dividex_blue;
                    } else if (id == R.id.calc_power_button) {
                        res = R.drawable.ic_x_power;
                    } else if (id == R.id.calc_plus_minus_button) {
                        res = R.drawable.ic_x_plus_minus;
                    } else if (id == R.id.calc_del_button) {
                        res = R.drawable.ic_x_del;
                    }

                    if (res != -1) {
                        Drawable drawable = ContextCompat.getDrawable(getContext(), res);
                        // Keeps the aspect ratio at a height of operatorSize: a 48 by 32 icon with
                        // operatorSize 97.5 becomes 146.25 wide, truncated to a 146 by 97 bitmap
                        // below.
                        float scaledWidth = drawable.getIntrinsicWidth() * operatorSize / drawable.getIntrinsicHeight();
                        // The cast requires these four resources to be bitmap drawables. Scaling
                        // starts from the resource bitmap each time, so repeated resizes do not
                        // compound.
                        BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                        Bitmap bitmap = bmpDrawable.getBitmap();
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth,
                                (int) operatorSize, true);
                        drawable = new BitmapDrawable(getResources(), scaledBitmap);
                        button.setImageDrawable(drawable);
                    }
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        dispatchKey(id);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first and uses the current row minimums; minimums changed below
        // apply on a later measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Uses one sixth of the offered height, not the measured one; a spec of 1000 gives 166 px
        // per row.
        int rowHeight = (int) (measureHeight / 6d);

        int minimumHeight = ViewCompat.getMinimumHeight(rowOne);

        // Only rowOne is compared because the six rows are always set together. Skipping an
        // unchanged value avoids a fresh layout request from setMinimumHeight on every measure.
        if (rowHeight == minimumHeight) {
            return;
        }

        rowOne.setMinimumHeight(rowHeight);
        rowTwo.setMinimumHeight(rowHeight);
        rowThree.setMinimumHeight(rowHeight);
        rowFour.setMinimumHeight(rowHeight);
        rowFive.setMinimumHeight(rowHeight);
        rowSix.setMinimumHeight(rowHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Dispatches on finger-down only and returns false, so the event is not consumed and the
        // view's own touch handling still runs.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            int id = view.getId();
            dispatchKey(id);
        }
        return false;
    }
}
