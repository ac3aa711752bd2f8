/*
 * Drives a calculator home-screen widget. onUpdate builds each widget's views and binds every
 * button to a broadcast that carries the key's ordinal. onReceive turns that broadcast back into a
 * keypad key, edits the expression and pushes the new text to every widget of this provider. The
 * expression and result live in two static CalcEditText objects, but the expression is reloaded
 * from SettingPref before each key, because a listener writes every change there. Each edit
 * triggers a silent preview evaluation, while the result key runs a final evaluation that replaces
 * the expression, records history and remembers the last operator and operand so a second press
 * repeats that step.
 */
package com.draronix.calculator.ui.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.draronix.calculator.R;
import com.draronix.calculator.db.CalcHistoryTable;
import com.draronix.calculator.ui.activity.MainActivity;
import com.draronix.calculator.ui.control.CalcEditText;
import com.draronix.calculator.ui.control.FormulaTextWatcher;
import com.draronix.calculator.ui.view.KeypadView;
import com.draronix.calculator.utils.LocaleSymbols;
import com.bellatia.libjee.utils.PApplication;

import debug.DebugLog;

import calc.EvalException;
import calc.Evaluator;

import settings.SettingPref;

import app.util.DeviceConfig;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.EmptyStackException;
import java.util.Locale;

public class CalcFullAppWidget extends AppWidgetProvider {
    /**
     * Log tag passed to every DebugLog call in this class.
     */
    private final String tag = "CalcFullAppWidget";

    /**
     * Static so the editors and their listener outlive a single broadcast while the process lives;
     * they are created lazily in onReceive or onUpdate and start empty after a restart, which is
     * why key handling reloads the text from SettingPref first.
     */
    private static CalcEditText expressionEditText;
    private static CalcEditText resultEditText;

    /**
     * Created on first use in onReceive or onUpdate; calculate dereferences it without a check, so
     * it must be set before any evaluation.
     */
    private Evaluator evaluator = null;

    /**
     * Adds one history row through CalcHistoryTable with id -1. The result is stored with '.' as
     * its decimal point whatever the locale, while the formula keeps the separator it was shown
     * with: with ',' as separator a result "0,75" is stored as "0.75".
     */
    private void saveHistory(String expression, String answer, String memo) {
        Context context = PApplication.getInstance();
        CalcHistoryTable calcHistoryTable = CalcHistoryTable.getInstance(context);

        CalcHistoryTable.CalcHistoryRow row = new CalcHistoryTable.CalcHistoryRow();
        row.id = -1;
        row.formula = expression;
        row.result = answer.replace(LocaleSymbols.decimalSeparator, '.');

        calcHistoryTable.insertRow(context, row);
    }

    /**
     * Sizes keypad text and icons from the widget's reported size and sends them as a partial
     * update, so other view settings stay. It returns without change when widget options are
     * unsupported, cannot be read, or either dimension is zero.
     */
    private void updateTextSizes(Context context, RemoteViews remoteViews, int appWidgetId) {
        if (DeviceConfig.isWidgetOptionsSupported == false) {
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle options = null;
        try {
            options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (options == null) {
            return;
        }

        // Landscape uses the minimum width and maximum height, portrait the maximum width and
        // minimum height.
        String widthKey = DeviceConfig.isLandscape(context) ? AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH;
        String heightKey = DeviceConfig.isLandscape(context) ? AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT;

        // Worked example: width 320 and height 400 give a cell height of 400 × 0.75 / 6 = 50 and a
        // button width of 80, so the base size is min(80, 50) × 0.5 = 25, operators get 32.5,
        // digits 30 and the bracket key 20.
        float widgetWidth = options.getInt(widthKey);
        float widgetHeight = (options.getInt(heightKey) * 0.75f) / 6;
        float buttonWidth = widgetWidth / 4;
        // Bundle.getInt returns 0 for a missing key, so a widget whose size isn't reported yet is
        // left as it is instead of being sized to zero.
        if (buttonWidth == 0 || widgetHeight == 0) {
            return;
        }

        float result_button_text_size = Math.min(buttonWidth, widgetHeight) * 0.5f;

        float img_com_button_text_size = result_button_text_size * 1.3f;

        float sign_button_text_size = result_button_text_size * 1.2f;
        float opr_button_text_size = result_button_text_size * 0.8f;

        remoteViews.setTextViewTextSize(R.id.calc_clear_button, TypedValue.COMPLEX_UNIT_DIP, result_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_percent_button, TypedValue.COMPLEX_UNIT_DIP, result_button_text_size);

        remoteViews.setTextViewTextSize(R.id.calc_num_1_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_2_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_3_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_4_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_5_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_6_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_7_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_8_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_9_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_0_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_num_00_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_dot_button, TypedValue.COMPLEX_UNIT_DIP, sign_button_text_size);

        remoteViews.setTextViewTextSize(R.id.calc_plus_button, TypedValue.COMPLEX_UNIT_DIP, img_com_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_minus_button, TypedValue.COMPLEX_UNIT_DIP, img_com_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_multiply_button, TypedValue.COMPLEX_UNIT_DIP, img_com_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_divide_button, TypedValue.COMPLEX_UNIT_DIP, img_com_button_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_result_button, TypedValue.COMPLEX_UNIT_DIP, img_com_button_text_size);

        remoteViews.setTextViewTextSize(R.id.calc_bracket_button, TypedValue.COMPLEX_UNIT_DIP, opr_button_text_size);

        // The dot key shows the locale's decimal separator, the same character used in the
        // expression text elsewhere in this class.
        remoteViews.setTextViewText(R.id.calc_dot_button, String.valueOf(LocaleSymbols.decimalSeparator));

        // Icon keys get bitmaps whose height follows the operator text size, so they grow and
        // shrink with the widget like the text keys.
        setButtonIcon(context, remoteViews, R.id.calc_dividex_button, R.drawable.ic_dividex_32dp, img_com_button_text_size);
        setButtonIcon(context, remoteViews, R.id.calc_power_button, R.drawable.ic_power_32dp, img_com_button_text_size);
        setButtonIcon(context, remoteViews, R.id.calc_plus_minus_button, R.drawable.ic_plusminus_24dp, img_com_button_text_size);
        setButtonIcon(context, remoteViews, R.id.calc_del_button, R.drawable.ic_backspace_24dp, img_com_button_text_size);

        // A failed push is printed and ignored, leaving the widget with its previous sizes.
        try {
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateExpressionTextSize(Context context, RemoteViews remoteViews, int appWidgetId) {
        if (DeviceConfig.isWidgetOptionsSupported == false) {
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle options = null;
        try {
            options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (options == null) {
            return;
        }

        String widthKey = DeviceConfig.isLandscape(context) ? AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH;
        String heightKey = DeviceConfig.isLandscape(context) ? AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT;

        float widgetWidth = options.getInt(widthKey);
        float widgetHeight = (options.getInt(heightKey) * 0.75f) / 6;
        float buttonWidth = widgetWidth / 4;
        if (buttonWidth == 0 || widgetHeight == 0) {
            return;
        }

        float result_button_text_size = Math.min(buttonWidth, widgetHeight) * 0.5f;

        float img_com_button_text_size = result_button_text_size * 1.3f;


        float exp_text_size = img_com_button_text_size * 1.2f;

        // recalculate
        float result_length = expressionEditText.getText().length() * exp_text_size;

        float result_size = widgetWidth * 1.7f;

        if (result_length > result_size) {
            exp_text_size *= 0.8f;

            // recalculate again
            result_length = expressionEditText.getText().length() * exp_text_size;

            // At most two shrink steps are taken, so however long the text is, it never goes below
            // 0.64 times the starting size.
            if (result_length > result_size) {
                exp_text_size *= 0.8f;
            }
        }

        remoteViews.setTextViewTextSize(R.id.calc_expression_textview, TypedValue.COMPLEX_UNIT_DIP, exp_text_size);
        remoteViews.setTextViewTextSize(R.id.calc_result_textview, TypedValue.COMPLEX_UNIT_DIP, result_button_text_size);

        try {
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluates the current expression. With instant true it is a quiet preview: no toasts, and
     * the result line gets the formatted value or becomes empty. With instant false it is the
     * final result: errors raise toasts, and success replaces the expression, clears the preview,
     * sets the just-calculated flag and writes history. Returns null for missing views or NaN and
     * infinite results, otherwise the double as BigDecimal, which is 0 when evaluation was skipped
     * or threw.
     */
    private BigDecimal calculate(RemoteViews remoteViews, Context context, boolean instant) {
        if (remoteViews == null) {
            return null;
        }

        double resultDouble = 0.0;
        String resultStr = "";
        String expr = expressionEditText.getTextWithoutGrouping();
        // A half-typed "2*(3+" loses its trailing '+' and gains a ')', so it previews as "2*(3)" =
        // 6.
        expr = closeBrackets(expr);

        DebugLog.debug(tag, "calc, expr: " + expr);

        // Runs once: every path ends in break or return, which lets the error branches leave early
        // and still reach the preview update below.
        do {
            // a plain number alone needs no evaluation
            if (instant == true &&
                    expr.matches(String.format("^[0-9E.%c]*$", LocaleSymbols.decimalSeparator))) {
                // Only the preview skips; resultStr stays empty, so the result line is blanked
                // rather than echoing the number.
                break;
            }

            DebugLog.debug(tag, "calc, exp[display]: " + expr);

            // 인스턴트가 아닌 확정 계산일 때:
            if (instant == false) {
                // An expression ending in an operator and number, such as "5+3", stores "+3". A
                // bare number such as "8" has no step of its own, so the stored "+3" is appended
                // and "8+3" gives 11.
                String lastOpAndNum = extractLastOpAndNum(expr);
                if (lastOpAndNum != null) {
                    SettingPref.setLastOpAndNum(context, lastOpAndNum);
                } else {
                    lastOpAndNum = SettingPref.getLastOpAndNum(context);
                    if (lastOpAndNum != null) {
                        expr += lastOpAndNum;
                    }
                }

                DebugLog.debug(tag, "calc, lastOpAndNum: " + lastOpAndNum);
            }

            try {
                String evaluable = toEvaluable(context, expr);
                DebugLog.debug(tag, "calc, exp[calc]: " + evaluable);

                resultDouble = evaluator.evaluate(evaluable);
                DebugLog.debug(tag, "calc, res[double]: " + resultDouble);

                // NaN and infinity are rejected here rather than formatted: the result line is
                // cleared and null returned, with a toast only for the final result.
                if (Double.isNaN(resultDouble)) {
                    if (instant == false) {
                        showToast(context, String.format("%s (NaN)", context.getString(R.string.error_invalid_op)));
                    }
                    remoteViews.setTextViewText(R.id.calc_result_textview, "");
                    return null;

                } else if (Double.isInfinite(resultDouble)) {
                    if (instant == false) {
                        String infinite = (resultDouble == Double.POSITIVE_INFINITY ?
                                context.getString(R.string.error_positive_infinity) :
                                context.getString(R.string.error_negative_infinity));
                        showToast(context, String.format("%s (%s)", context.getString(R.string.error_invalid_op), infinite));
                    }
                    remoteViews.setTextViewText(R.id.calc_result_textview, "");
                    return null;
                }

                resultStr = formatResult(resultDouble);
                DebugLog.debug(tag, "calc, ansStr: " + resultStr);

                if (instant == false) {
                    // history는 expr, ans 순서로 저장해야 함.
                    remoteViews.setTextViewText(R.id.calc_result_textview, "");

                    // The result becomes the expression so a following operator key continues from
                    // it, while the just-calculated flag makes a following digit key start fresh
                    // in onKeypadKey.
                    expressionEditText.setText(resultStr);
                    remoteViews.setTextViewText(R.id.calc_expression_textview, expressionEditText.getText());

                    SettingPref.setJustCalced(context, true);

                    // 입력 수식과 결과값이 다른 경우에만 히스토리에 기록.
                    if (expr.equals(resultStr) == false) {
                        // expr may include the appended repeat step, so a second result press
                        // records "8+3", not "8".
                        saveHistory(expr, resultStr, "");
                    }
                }

            } catch (EmptyStackException | EvalException e) {
                // Format errors from the evaluator show a generic toast for the final result and
                // leave the preview blank.
                DebugLog.error(tag, "calc, " + e);
                if (instant == false) {
                    showToastRes(context, R.string.error_wrong_format);
                }
                break;

            } catch (NumberFormatException e) {
                DebugLog.error(tag, "calc, " + e);
                if (instant == false) {
                    // Only a message with exactly one colon is inspected; the text after it
                    // chooses the NaN or infinity toast, and any other message shows nothing.
                    String[] name = e.getMessage().split(":");
                    if (name.length == 2) {
                        if (name[1].contains("NaN")) {
                            showToast(context, String.format("%s (NaN)", context.getString(R.string.error_invalid_op)));
                        } else if (name[1].contains("Infinity")) {
                            showToast(context, String.format("%s (%s)",
                                    context.getString(R.string.error_invalid_op),
                                    context.getString(R.string.error_positive_infinity)));
                        }
                    }
                }
                break;

            } catch (ArithmeticException e) {
                DebugLog.error(tag, "calc, " + e);
                if (instant == false) {
                    // Checks run in order, so "NaN" wins over the infinity cases and any message
                    // containing "zero" maps to the invalid-operation toast.
                    String errMsg = e.getMessage();
                    if (errMsg.contains("NaN") == true) {
                        showToast(context, String.format("%s (NaN)", context.getString(R.string.error_invalid_op)));

                    } else if (errMsg.contains("+Infinity") == true) {
                        showToast(context, String.format("%s (%s)",
                                context.getString(R.string.error_invalid_op),
                                context.getString(R.string.error_positive_infinity)));

                    } else if (errMsg.contains("-Infinity") == true) {
                        showToast(context, String.format("%s (%s)",
                                context.getString(R.string.error_invalid_op),
                                context.getString(R.string.error_negative_infinity)));

                    } else if (errMsg.contains("zero") == true) {
                        showToastRes(context, R.string.error_invalid_op);

                    } else {
                        showToastRes(context, R.string.error_unknown);
                    }
                }
                break;

            } catch (RuntimeException e) {
                // Any other runtime failure is logged and printed; a toast appears only when its
                // message mentions an operator or a function.
                DebugLog.error(tag, "calc, " + e);
                if (instant == false) {
                    String errMsg = e.getMessage();
                    if (errMsg.contains("operator") == true
                            || errMsg.contains("function") == true) {
                        showToastRes(context, R.string.error_wrong_format);
                    }
                }
                e.printStackTrace();
                break;
            }

            break;
        } while (true);

        // Reached by the preview after success, skip or failure alike, since every failure path
        // breaks instead of returning; after a failure resultStr is empty.
        if (instant == true) {
            resultEditText.setText(resultStr);
            remoteViews.setTextViewText(R.id.calc_result_textview, resultEditText.getText());
        }

        return BigDecimal.valueOf(resultDouble);
    }

    /**
     * The result as the calculator shows it, with the locale's separators.
     */
    public static String formatResult(double resultDouble) {
        String lang = Locale.getDefault().getLanguage();
        // Arabic and Persian use English symbols with LocaleSymbols' separators swapped in, so the
        // digits come out as ASCII while the separators still follow the locale.
        boolean rtl = lang.equals("ar") || lang.equals("fa");

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(rtl ? Locale.ENGLISH : Locale.getDefault());
        if (rtl == true) {
            symbols.setDecimalSeparator(LocaleSymbols.decimalSeparator);
            symbols.setGroupingSeparator(LocaleSymbols.groupingSeparator);
        }

        // Up to 15 fraction digits, trailing zeros dropped and no grouping: 2.5 prints "2.5".
        DecimalFormat numberFormat = new DecimalFormat("0.###############", symbols);
        String resultStr = numberFormat.format(resultDouble);

        // Long outputs fall back to BigDecimal's text of the double, which may use an exponent:
        // 1e20 gives "1.0E+20" and 1/3 gives "0.3333333333333333". toEvaluable later turns "E+"
        // back into "E".
        if (resultStr.length() >= 15) {
            resultStr = BigDecimal.valueOf(resultDouble).toString().replace('.', LocaleSymbols.decimalSeparator);
        }
        return resultStr;
    }

    /**
     * Empties both editors and forgets the repeat-result step.
     */
    private void clearAll(Context context) {
        expressionEditText.clear();
        resultEditText.clear();
        clearLastOpAndNum(context);
    }

    private void clearLastOpAndNum(Context context) {
        SettingPref.setLastOpAndNum(context, null);
    }

    /**
     * Drops one trailing +, -, * or / and appends a ')' for each '(' left open: "(1+(2" becomes
     * "(1+(2))" and "5-" becomes "5". Surplus ')' leave the count negative and add nothing, and a
     * trailing '^' is kept.
     */
    public static String closeBrackets(String expr) {
        if (expr.endsWith("+")
                || expr.endsWith("-")
                || expr.endsWith("*")
                || expr.endsWith("/")) {
            expr = expr.substring(0, expr.length() - 1);
        }

        int openBracketCount = 0;
        for (int i = 0; i < expr.length(); i++) {
            if (expr.charAt(i) == '(') {
                openBracketCount += 1;
            } else if (expr.charAt(i) == ')') {
                openBracketCount -= 1;
            }
        }

        for (int i = 0; i < openBracketCount; i++) {
            expr += ")";
        }

        return expr;
    }

    /**
     * Turns display symbols into the evaluator's names. Order matters: the superscript-inverse
     * forms become asin, acos and atan first, and in degree mode the plain sin, cos and tan
     * replacement then also hits them, so inverse sine ends as "asind". The "E+" rewrite lets
     * exponent results from formatResult be parsed again.
     */
    public static String toEvaluable(Context context, String source) {
        String exp = source;
        exp = exp.replace("E+", "E");

        String sinInv = String.format("sin%s", "\u207b\u00b9");       // inverse as superscript
        String cosInv = String.format("cos%s", "\u207b\u00b9");
        String tanInv = String.format("tan%s", "\u207b\u00b9");

        exp = exp.replace(sinInv, "asin");
        exp = exp.replace(cosInv, "acos");
        exp = exp.replace(tanInv, "atan");

        if (SettingPref.isDegMode(context)) {
            exp = exp.replace("sin", "sind");
            exp = exp.replace("cos", "cosd");
            exp = exp.replace("tan", "tand");
        }

        exp = exp.replace("√", "sqrt");

        return exp;
    }

    /**
     * Scans from the end for the trailing operand and the operator before it: "12*35" gives "*35"
     * and "3^2" gives "^2". Returns null when the text is empty, ends in a non-digit, is only
     * digits, meets a character such as ')' or '%' before an operator, or when the sign belongs to
     * an exponent, as in "2E+5".
     */
    public static String extractLastOpAndNum(String expr) {
        String lastOpAndNum = "";
        int exprLength = expr.length();

        for (int i = exprLength - 1; i >= 0; i--) {
            char eachChar = expr.charAt(i);
            if ((eachChar >= '0' && eachChar <= '9') || eachChar == LocaleSymbols.decimalSeparator) {
                lastOpAndNum = eachChar + lastOpAndNum;
                continue;
            }

            if (i == (exprLength - 1)) {
                // 첫 글자에서 numeric이 아니면 무시
                break;
            }

            if (eachChar == '+' || eachChar == '-' || eachChar == '*' || eachChar == '/' || eachChar == '^') {
                if (eachChar == '+' || eachChar == '-') {
                    // A sign right after 'E' is part of an exponent, not an operator, so there is
                    // no step to remember.
                    if ((i - 1) >= 0 && expr.charAt(i - 1) == 'E') {
                        return null;
                    }
                }
            } else {
                // 이상한 글자면 무시
                break;
            }

            lastOpAndNum = eachChar + lastOpAndNum;
            return lastOpAndNum;
        }

        return null;
    }

    /**
     * Handles one key press. RESULT returns right after the final evaluation, so the repeat step
     * it stored survives. Every other key edits the expression, shows it, clears that step and
     * refreshes the preview.
     */
    private void onKeypadKey(Context context,
                             RemoteViews remoteViews,
                             KeypadView.KeypadKey keypadKey) {
        if (remoteViews == null) {
            return;
        }

        // Right after a result, a digit, dot, PI, E or RAND key starts a new expression. Any other
        // key continues from the expression reloaded from preferences, because the shared field
        // may be stale or, after a process restart, empty.
        if (SettingPref.isJustCalced(context) == true) {
            SettingPref.setJustCalced(context, false);
            // Matches every key whose name contains NUM, such as NUM1 and NUM00.
            if (keypadKey.toString().contains("NUM")
                    || keypadKey == KeypadView.KeypadKey.DOT
                    || keypadKey == KeypadView.KeypadKey.PI
                    || keypadKey == KeypadView.KeypadKey.E
                    || keypadKey == KeypadView.KeypadKey.RAND) {
                clearAll(context);
            } else {
                // Any '.' in the stored formula becomes the locale separator before the text is
                // loaded.
                expressionEditText.setText(SettingPref.getLastFormula(context).replace('.', LocaleSymbols.decimalSeparator));
            }
        } else {
            String expression = SettingPref.getLastFormula(context).replace('.', LocaleSymbols.decimalSeparator);
            expressionEditText.setText(expression);
        }

        switch (keypadKey) {
            case RESULT:
                calculate(remoteViews, context, false);
                return;
            case CLEAR:
                clearAll(context);
                break;
            default:
                editExpression(expressionEditText, keypadKey);
                break;
        }

        remoteViews.setTextViewText(R.id.calc_expression_textview, expressionEditText.getText());
        DebugLog.debug(tag, "inputKey, after: " + expressionEditText.getText());

        // Because every key but RESULT clears the step, "5+3", result, result gives 11 only when
        // nothing is pressed between the two result presses.
        clearLastOpAndNum(context);

        calculate(remoteViews, context, true);
    }

    /**
     * Applies an editing key to the expression; the main screen edits its expression with it too.
     */
    public static void editExpression(CalcEditText expressionEditText, KeypadView.KeypadKey keypadKey) {
        // Keys without a case here, such as RESULT, CLEAR, PI, E and RAND, leave the expression
        // unchanged; NUM00 is two single zero appends.
        switch (keypadKey) {
            case NUM1:
                expressionEditText.appendDigit(1);
                break;
            case NUM2:
                expressionEditText.appendDigit(2);
                break;
            case NUM3:
                expressionEditText.appendDigit(3);
                break;
            case NUM4:
                expressionEditText.appendDigit(4);
                break;
            case NUM5:
                expressionEditText.appendDigit(5);
                break;
            case NUM6:
                expressionEditText.appendDigit(6);
                break;
            case NUM7:
                expressionEditText.appendDigit(7);
                break;
            case NUM8:
                expressionEditText.appendDigit(8);
                break;
            case NUM9:
                expressionEditText.appendDigit(9);
                break;
            case NUM00:
                expressionEditText.appendDigit(0);
                expressionEditText.appendDigit(0);
                break;
            case NUM0:
                expressionEditText.appendDigit(0);
                break;
            case DOT:
                expressionEditText.appendDot();
                break;
            case DEL:
                expressionEditText.deleteLast();
                break;
            case PLUSMINUS:
                expressionEditText.toggleSign();
                break;
            case DIVIDEX:
                expressionEditText.reciprocal();
                break;
            case PLUS:
                expressionEditText.appendOperator("+");
                break;
            case MINUS:
                expressionEditText.appendOperator("-");
                break;
            case MULTIPLY:
                expressionEditText.appendOperator("*");
                break;
            case DIVIDE:
                expressionEditText.appendOperator("/");
                break;
            case POWER:
                expressionEditText.appendOperator("^");
                break;
            case BRACKET:
                expressionEditText.insertBracket();
                break;
            case PERCENT:
                expressionEditText.appendOperator("%");
                break;
        }
    }

    /**
     * Height is the text size times DeviceConfig's density scale, and width keeps the drawable's
     * aspect ratio: size 32.5 at scale 2 turns a 24×24 icon into 65×65 pixels. The resource must
     * resolve to a BitmapDrawable for the cast to succeed.
     */
    private void setButtonIcon(Context context, RemoteViews remoteViews, int id, int resId, float buttonTextSize) {
        Drawable d = ContextCompat.getDrawable(context, resId);

        float buttonHeight = buttonTextSize * DeviceConfig.getDensityScale();
        float buttonWidth = buttonHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), (int) buttonWidth, (int) buttonHeight, true);
        remoteViews.setImageViewBitmap(id, bitmap);
    }

    private void showToastRes(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
    }

    private void showToast(Context context, String msg) {
        // Null or empty messages are dropped without a toast.
        if (msg == null || msg.length() == 0) {
            return;
        }

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the broadcast for one key, aimed at this provider's class with action "keypad_click"
     * and the key's ordinal as extra. The ordinal is also the request code, so each key gets its
     * own PendingIntent instead of matching an existing one that differs only in extras. onReceive
     * maps the ordinal back through KeypadKey.values(), so sender and receiver must share one enum
     * order.
     */
    protected PendingIntent createKeyIntent(Context context, KeypadView.KeypadKey keypadKey) {
        Intent keyIntent = new Intent(context, this.getClass());
        keyIntent.setAction("keypad_click");
        keyIntent.putExtra("widget_key_value", keypadKey.ordinal());
        return PendingIntent.getBroadcast(context, keypadKey.ordinal(), keyIntent, DeviceConfig.isImmutableFlagSupported ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * On resize only the sizes are recomputed onto a fresh RemoteViews, and each helper pushes it
     * as a partial update, so the text and click bindings already set stay.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        DebugLog.debug(tag, "onAppWidgetOptionsChanged, appWidgetId: " + appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_appwidget_calc_full);
        updateExpressionTextSize(context, remoteViews, appWidgetId);
        updateTextSizes(context, remoteViews, appWidgetId);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        DebugLog.debug(tag, "onDeleted");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        DebugLog.debug(tag, "onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        DebugLog.debug(tag, "onEnabled");
        super.onEnabled(context);
    }

    /**
     * Entry point for every broadcast. The shared editors and evaluator are created before
     * super.onReceive dispatches to onUpdate, onAppWidgetOptionsChanged and the other callbacks,
     * so those can use them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (expressionEditText == null) {
            expressionEditText = new CalcEditText(context);
            // The listener captures the context of the first broadcast and writes every expression
            // change to SettingPref, which is where later key presses and onUpdate read the
            // formula from.
            expressionEditText.setOnNumberChangedListener(new FormulaTextWatcher.ExpressionListener() {
                @Override
                public void onExpressionChanged(String expr) {
                    DebugLog.debug(tag, "onNumberChanged: " + expr);
                    SettingPref.setLastFormula(context, expr);
                }
            });
        }
        if (resultEditText == null) {
            resultEditText = new CalcEditText(context);
        }
        if (evaluator == null) {
            evaluator = new Evaluator();
        }

        DebugLog.debug(tag, "onReceive, action: " + intent.getAction());
        // A broadcast flagged "conf_changed" makes both editors pick up the current locale's
        // symbols.
        if (intent.getBooleanExtra("conf_changed", false)) {
            DebugLog.debug(tag, "onReceive, configuration changed");
            expressionEditText.updateLocale();
            resultEditText.updateLocale();
        }

        if ("keypad_click".equals(intent.getAction())) {
            // A missing extra falls back to ordinal 0.
            KeypadView.KeypadKey keypadKey = KeypadView.KeypadKey.values()[intent.getIntExtra("widget_key_value", 0)];
            DebugLog.debug(tag, "onReceive, key: " + keypadKey);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_appwidget_calc_full);
            onKeypadKey(context, remoteViews, keypadKey);

            // Apply the changes
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, CalcFullAppWidget.class);
            int[] allWidgetIds = null;
            try {
                allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (allWidgetIds == null) {
                return;
            }

            // One RemoteViews carrying the new text is pushed to every instance, so all widgets
            // show the same expression. It is a partial update, so the click handlers that onUpdate
            // set stay when the launcher inflates the widget again.
            for (int widgetId : allWidgetIds) {
                try {
                    // Sizes for this instance are set on the shared views just before this
                    // instance receives them.
                    updateExpressionTextSize(context, remoteViews, widgetId);
                    appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // AppWidgetProvider only dispatches the standard widget actions, so "keypad_click"
        // broadcasts get no further handling there.
        super.onReceive(context, intent);
    }

    /**
     * Rebuilds every instance of this provider, found through getAppWidgetIds and not only from
     * the ids passed in, using the formula stored in SettingPref. It binds the keys, hides the
     * progress bar, shows the expression and its preview, sizes text and icons, and makes the text
     * area open MainActivity. Each instance then gets a full update that replaces its earlier
     * views.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.debug(tag, "onUpdate");

        if (expressionEditText == null) {
            expressionEditText = new CalcEditText(context);
            expressionEditText.setOnNumberChangedListener(new FormulaTextWatcher.ExpressionListener() {
                @Override
                public void onExpressionChanged(String expr) {
                    DebugLog.debug(tag, "onNumberChanged: " + expr);
                    SettingPref.setLastFormula(context, expr);
                }
            });
        }
        if (resultEditText == null) {
            resultEditText = new CalcEditText(context);
        }
        if (evaluator == null) {
            evaluator = new Evaluator();
        }

        DebugLog.debug(tag, "onUpdate, getLastExpr: " + SettingPref.getLastFormula(context));
        DebugLog.debug(tag, "onUpdate, getLastExpr replace: " + SettingPref.getLastFormula(context).replace('.', LocaleSymbols.decimalSeparator));

        // Restores the expression after a process restart, with '.' turned into the locale
        // separator.
        expressionEditText.setText(SettingPref.getLastFormula(context).replace('.', LocaleSymbols.decimalSeparator));
        DebugLog.debug(tag, "onUpdate, mExpressionEt: " + expressionEditText.getText());

        // Get all ids
        ComponentName thisWidget = new ComponentName(context, CalcFullAppWidget.class);
        int[] allWidgetIds = null;
        try {
            allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (allWidgetIds == null) {
            return;
        }

        for (int widgetId : allWidgetIds) {
            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_appwidget_calc_full);

            remoteViews.setOnClickPendingIntent(R.id.calc_num_1_button, createKeyIntent(context, KeypadView.KeypadKey.NUM1));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_2_button, createKeyIntent(context, KeypadView.KeypadKey.NUM2));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_3_button, createKeyIntent(context, KeypadView.KeypadKey.NUM3));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_4_button, createKeyIntent(context, KeypadView.KeypadKey.NUM4));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_5_button, createKeyIntent(context, KeypadView.KeypadKey.NUM5));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_6_button, createKeyIntent(context, KeypadView.KeypadKey.NUM6));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_7_button, createKeyIntent(context, KeypadView.KeypadKey.NUM7));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_8_button, createKeyIntent(context, KeypadView.KeypadKey.NUM8));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_9_button, createKeyIntent(context, KeypadView.KeypadKey.NUM9));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_0_button, createKeyIntent(context, KeypadView.KeypadKey.NUM0));
            remoteViews.setOnClickPendingIntent(R.id.calc_num_00_button, createKeyIntent(context, KeypadView.KeypadKey.NUM00));
            remoteViews.setOnClickPendingIntent(R.id.calc_dot_button, createKeyIntent(context, KeypadView.KeypadKey.DOT));
            remoteViews.setOnClickPendingIntent(R.id.calc_result_button, createKeyIntent(context, KeypadView.KeypadKey.RESULT));
            remoteViews.setOnClickPendingIntent(R.id.calc_plus_button, createKeyIntent(context, KeypadView.KeypadKey.PLUS));
            remoteViews.setOnClickPendingIntent(R.id.calc_minus_button, createKeyIntent(context, KeypadView.KeypadKey.MINUS));
            remoteViews.setOnClickPendingIntent(R.id.calc_multiply_button, createKeyIntent(context, KeypadView.KeypadKey.MULTIPLY));
            remoteViews.setOnClickPendingIntent(R.id.calc_divide_button, createKeyIntent(context, KeypadView.KeypadKey.DIVIDE));
            remoteViews.setOnClickPendingIntent(R.id.calc_plus_minus_button, createKeyIntent(context, KeypadView.KeypadKey.PLUSMINUS));
            remoteViews.setOnClickPendingIntent(R.id.calc_percent_button, createKeyIntent(context, KeypadView.KeypadKey.PERCENT));
            remoteViews.setOnClickPendingIntent(R.id.calc_clear_button, createKeyIntent(context, KeypadView.KeypadKey.CLEAR));
            remoteViews.setOnClickPendingIntent(R.id.calc_del_button, createKeyIntent(context, KeypadView.KeypadKey.DEL));

            remoteViews.setOnClickPendingIntent(R.id.calc_dividex_button, createKeyIntent(context, KeypadView.KeypadKey.DIVIDEX));
            remoteViews.setOnClickPendingIntent(R.id.calc_power_button, createKeyIntent(context, KeypadView.KeypadKey.POWER));
            remoteViews.setOnClickPendingIntent(R.id.calc_bracket_button, createKeyIntent(context, KeypadView.KeypadKey.BRACKET));

            remoteViews.setViewVisibility(R.id.progressbar, View.GONE);

            DebugLog.debug(tag, "onUpdate, calc_expression_textview to : " + expressionEditText.getText());
            remoteViews.setTextViewText(R.id.calc_expression_textview, expressionEditText.getText());
            // Writes the preview of the restored expression into this instance's result line.
            calculate(remoteViews, context, true);

            DebugLog.debug(tag, "onUpdate, widgetId: " + widgetId);
            // These helpers already push partial updates; the full update below then sends the
            // same views together with the click bindings.
            updateExpressionTextSize(context, remoteViews, widgetId);
            updateTextSizes(context, remoteViews, widgetId);

            // to launch main activity
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget id is the request code, so each instance keeps its own launch
            // PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.text_area_layout, PendingIntent.getActivity(context, widgetId, launchIntent, DeviceConfig.isImmutableFlagSupported ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));

            try {
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
