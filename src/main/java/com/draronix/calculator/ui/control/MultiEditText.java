/*
 * Text field for a calculator entry of at most two operands and one operator. The entry is kept as
 * a raw expression, with ASCII operators and '.' as decimal point, apart from the text the field
 * shows. setKey builds the expression one keypad key at a time: it reduces a pending operation
 * before a second operator, normalizes the terms, applies the optional DigitLimiter and redraws,
 * while the setText methods load a value from code. All of them parse through splitExpression, and
 * the display adds prefix, typographic operator signs and suffix. Losing focus evaluates a pending
 * operation.
 */
package com.draronix.calculator.ui.control;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.draronix.calculator.ui.view.KeypadView;

import java.math.BigDecimal;
import java.text.NumberFormat;

import limits.DigitLimiter;
import calculator.NumberHelper;
import app.util.DeviceConfig;
import app.util.Logger;

public class MultiEditText extends AppCompatEditText {
	public enum FormatType {
		CURRENCY,
		PERCENT,
		NUMBER
	}
	
	public interface OnExpressionChangeListener {
		public void onExpressionChanged(View v, int length, String expression);
	}
	
	/**
	 * Raw input such as "-12.5*3"; the shown text is derived from it, and each setter and key
	 * handler replaces it before redrawing.
	 */
	private String expression;
	private int maxDigits;
	/**
	 * Fraction digits allowed; while 0, the DOT key is ignored. Starts at 2 and is changed by
	 * setDigitLimit.
	 */
	private int decimalDigits;
	private FormatType formatType;
	/**
	 * Prefix and suffix wrap the shown expression; init and setFormatType never leave them null.
	 */
	private String prefix;
	private String suffix;
	/**
	 * Null until setDigitLimit is called; while null, setKey skips the limit check.
	 */
	private DigitLimiter digitLimiter;
	
	/**
	 * Maps an ASCII operator to the sign shown, e.g. "*" to "×" and "-" to the typographic minus;
	 * any other input gives null.
	 */
	private static String toDisplaySymbol(String symbol) {
		if (symbol == null) {
			return null;
		} else if (symbol.equals("+")) {
			return "+";
		} else if (symbol.equals("-")) {
			return "−";
		} else if (symbol.equals("*")) {
			return "×";
		} else if (symbol.equals("/")) {
			return "÷";
		} else {
			return null;
		}
	}
	
	public MultiEditText(Context context) {
		super(context);
		
		init(context);
	}
	
	public MultiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}	
	
	public MultiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init(context);
	}		
	
	/**
	 * Called from each constructor. In the layout editor (isInEditMode) the font asset and keypad
	 * setting are skipped. When the app uses its own keypad, the system soft keyboard is not shown
	 * on focus.
	 */
	private void init(Context context) {
		formatType = FormatType.NUMBER;
		prefix = "";
		suffix = "";
		expression = "";
		maxDigits = 10;
		decimalDigits = 2;
		
		if (!isInEditMode()) {
			if (DeviceConfig.useCustomKeypad) {
				setShowSoftInputOnFocus(false);
			}
			setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
		}
		
		requestFocus();
		
		// Leaving the field settles a pending operation, e.g. "2+3" is then shown as 5.
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					evaluate();
				}
			}
		});
	}
	
	private void moveCursorToEnd() {
		int length = getText().length();
		setSelection(length, length);
	}
	
	/**
	 * Returns {first term, operator, second term}, where operator or second term may be null.
	 * Operators are looked for in the order +, inner minus, *, /, and only the first two pieces
	 * are kept. A leading minus is a sign: "-5-3" is split as "5-3" and gives {"-5", "-", "3"}. A
	 * trailing operator leaves no second term: "12+" gives {"12", "+", null}.
	 */
	private static String[] splitExpression(String expression) {
		String[] termsList = new String[] { expression };
		String operation = "+";

		if (expression.contains("+")) {
			termsList = expression.split("\\+");
		} else if (NumberHelper.hasInnerMinus(expression)) {
			operation = "-";
			if (expression.startsWith("-")) {
				String expressionTrimmed = expression.substring(1, expression.length());			
				termsList = expressionTrimmed.split("-");
				termsList[0] = "-" + termsList[0];
			} else {
				termsList = expression.split("-");
			}
		} else if (expression.contains("*")) {
			operation = "*";
			termsList = expression.split("\\*");
		} else if (expression.contains("/")) {
			operation = "/";
			termsList = expression.split("/");
		} else {
			operation = null;
		}
		
		// Add missing zero.
		if (termsList.length == 0) {
			if (operation != null) {
				termsList = new String[] { "0" };
			}
		}
		
		String nums[] = new String[] {
			termsList[0],
			operation,
			(termsList.length > 1) ? termsList[1] : null
		};
		
		return nums;
	}
	
	/**
	 * Replaces the expression with the result of its operation and shows it; returns false when
	 * there is nothing to compute. Operands are parsed as doubles, e.g. "6/4" becomes 1.5 and is
	 * written by formatPlainAuto.
	 */
	public boolean evaluate() {
		if (expression == null || expression.length() == 0) {
			return false;
		}
		
		String[] terms = splitExpression(expression);
		
		// With only an operator after the first term, as in "12+", the operator is dropped and
		// "12" is shown.
		if (terms[1] == null) {
			// No operation to perform => No evaluation.
			return false;
		} else if (terms[2] == null) {
			// Only one operand => No evaluation.
			setTextWithFormat(terms[0]);
			return true;
		}
		
		double val1 = NumberHelper.parseDoubleSafe(terms[0]);
		double val2 = NumberHelper.parseDoubleSafe(terms[2]);
		
		String operation = terms[1];		
		double result = 0;
		
		if (operation.equals("+")) {
			result = val1 + val2;
		} else if (operation.equals("-")) {
			result = val1 - val2;
		} else if (operation.equals("*")) {
			result = val1 * val2;
		} else if (operation.equals("/")) {
			result = val1 / val2;
		}
		
		String resultStr = NumberHelper.formatPlainAuto(result);
		setTextWithFormat(resultStr);
		
		return true;
	}
	
	/**
	 * Computes what evaluate would, but leaves the expression and the display untouched; a single
	 * operand is returned as parsed, and empty input gives 0.
	 */
	public double computeValue() {
		if (expression == null || expression.length() == 0) {
			return 0;
		}
		
		String[] terms = splitExpression(expression);
		
		double val1 = NumberHelper.parseDoubleSafe(terms[0]);
		if (terms[1] == null || terms[2] == null) {
			// Only one operand.
			return val1;
		}
		double val2 = NumberHelper.parseDoubleSafe(terms[2]);
		
		String operation = terms[1];		
		if (operation.equals("+")) {
			return val1 + val2;
		} else if (operation.equals("-")) {
			return val1 - val2;
		} else if (operation.equals("*")) {
			return val1 * val2;
		} else if (operation.equals("/")) {
			return (val1 / val2);
		}
		
		return 0;
	}	
	
	public void clear() {
		expression = "";
		setText("");
	}
	
	public String getTextWithoutFormat() {
		return expression;
	}
	
	public double getDouble() {
		return getDoubleOrDefault(0.0);
	}
	
	/**
	 * An expression with an operator is computed; otherwise it is parsed, with defaultVal as
	 * fallback.
	 */
	public double getDoubleOrDefault(double defaultVal) {
		if (NumberHelper.containsOperator(expression)) {
			return computeValue();
		} else {
			return NumberHelper.parseDoubleOrDefault(expression, defaultVal);
		}
	}
	
	/**
	 * totalDigits and decimalDigits go to a new DigitLimiter that setKey uses to reject keys; a
	 * decimalDigits of 0 also disables the DOT key.
	 */
	public void setDigitLimit(int totalDigits, int decimalDigits) {
		this.maxDigits = totalDigits + decimalDigits;
		this.decimalDigits = decimalDigits;
		digitLimiter = new DigitLimiter(totalDigits, decimalDigits);
	}
	
	public void setDoubleWithFormatStripZeros(double value) {
		setTextWithFormatStripZeros(NumberHelper.formatPlainAuto(value));
	}

    @Deprecated
    public void setDoubleWithFormatStripZeros(double value, int decimalDigits) {
        setTextWithFormatStripZeros(NumberHelper.formatPlainAuto(value), decimalDigits);
    }
	
	// Makes the text box selectable only, without a visible cursor.
	public void setFocusOnly() {
		setRawInputType(InputType.TYPE_CLASS_TEXT);
		setTextIsSelectable(true);
		setCursorVisible(false);
	}
	
	public void setFormatType(FormatType formatType) {
		setFormatType(formatType, null, null);
	}
	
	public void setKey(KeypadView.KeypadKey key) {
		setKey(key, null);
	}
	
	public void setLongWithFormatStripZeros(long value) {
		setTextWithFormatStripZeros(String.valueOf(value));
	}

    @Deprecated
    public void setLongWithFormatStripZeros(long value, int decimalDigits) {
        setTextWithFormatStripZeros(String.valueOf(value), decimalDigits);
    }
	
	/**
	 * Loads a value from code: the locale decimal separator becomes '.', the result becomes the
	 * expression that later keys continue, and each term is shown through formatInput between
	 * prefix and suffix. Null or empty clears the field.
	 */
	public void setTextWithFormat(String expressionStr) {
		if (expressionStr == null) {
			expressionStr = "";
		} else {
			expressionStr = expressionStr.replace(NumberHelper.getDecimalSeparator(), ".");
		}
		expression = expressionStr;
		
		if (expression.length() == 0) {
			setText("");
		} else {
			String[] terms = splitExpression(expression);
			String exprDisplay = NumberHelper.formatInput(terms[0]);
			if (terms[1] != null) {
				exprDisplay += toDisplaySymbol(terms[1]);
			}
			if (terms[2] != null) {
				exprDisplay += NumberHelper.formatInput(terms[2]);
			}
			
			Logger.logInfo("MultiEditText", "setTextWithFormat: " + exprDisplay);			
			setText(String.format("%s%s%s", prefix, exprDisplay, suffix));
			
			moveCursorToEnd();
		}
	}	
	
	/**
	 * Like setTextWithFormat, but each term is parsed as a double and shown through formatAuto.
	 */
	public void setTextWithFormatStripZeros(String expressionStr) {
		if (expressionStr == null) {
			expressionStr = "";
		} else {
			expressionStr = expressionStr.replace(NumberHelper.getDecimalSeparator(), ".");
		}
		expression = expressionStr;
		
		if (expression.length() == 0) {
			setText("");
		} else {
			String[] terms = splitExpression(expression);
			String exprDisplay = NumberHelper.formatAuto(NumberHelper.parseDoubleSafe(terms[0]));
			if (terms[1] != null) {
				exprDisplay += toDisplaySymbol(terms[1]);
			}
			if (terms[2] != null) {
				exprDisplay += NumberHelper.formatAuto(NumberHelper.parseDoubleSafe(terms[2]));
			}
			
			Logger.logInfo("MultiEditText", "setTextWithFormatStripZeros: " + exprDisplay);			
			setText(String.format("%s%s%s", prefix, exprDisplay, suffix));
			
			moveCursorToEnd();
		}
	}

    @Deprecated
    public void setTextWithFormat(String expressionStr, int decimalDigits) {
		if (expressionStr == null) {
			expressionStr = "";
		} else {
			expressionStr = expressionStr.replace(NumberHelper.getDecimalSeparator(), ".");
		}
		expression = expressionStr;
		
		if (expression.length() == 0) {
			setText("");
		} else {
			String[] terms = splitExpression(expression);
			String exprDisplay = NumberHelper.formatRounded(terms[0], decimalDigits);
			if (terms[1] != null) {
				exprDisplay += toDisplaySymbol(terms[1]);
			}
			if (terms[2] != null) {
				exprDisplay += NumberHelper.formatRounded(terms[2], decimalDigits);
			}
			
			Logger.logInfo("MultiEditText", "setTextWithFormat: " + exprDisplay);			
			setText(String.format("%s%s%s", prefix, exprDisplay, suffix));
			
			moveCursorToEnd();
		}
	}
	
	
	@Deprecated
	public void setTextWithFormatStripZeros(String expressionStr, int decimalDigits) {
		expression = expressionStr.replace(NumberHelper.getDecimalSeparator(), ".");
		
		if (expression.length() == 0) {
			setText("");
		} else {
			String[] terms = splitExpression(expression);
			String exprDisplay = NumberHelper.formatFixed(NumberHelper.parseDoubleSafe(terms[0]), decimalDigits);
			if (terms[1] != null) {
				exprDisplay += toDisplaySymbol(terms[1]);
			}
			if (terms[2] != null) {
				exprDisplay += NumberHelper.formatFixed(NumberHelper.parseDoubleSafe(terms[2]), decimalDigits);
			}
			
			Logger.logInfo("MultiEditText", "setTextWithFormatStripZeros: " + exprDisplay);			
			setText(String.format("%s%s%s", prefix, exprDisplay, suffix));
			
			moveCursorToEnd();
		}
	}
	
	/**
	 * A non-null suffix is stored with a leading space, so "kg" shows as "12 kg"; the prefix is
	 * used as given.
	 */
	public void setFormatType(FormatType formatType, String prefix, String suffix) {
		this.formatType = formatType;
		
		// PERCENT forces a "%" suffix and no prefix, ignoring the passed prefix and suffix.
		if (formatType == FormatType.PERCENT) {
			this.prefix = "";
			this.suffix = "%";
		} else {
			if (prefix == null) {
				this.prefix = "";
			} else {
				this.prefix = prefix;
			}		
			if (suffix == null) {
				this.suffix = "";
			} else {
				this.suffix = " " + suffix;
			}
		}
	}
	
	/**
	 * Applies one keypad key to the expression, redraws, and then passes changeListener the
	 * resulting expression and its length, also when the key changed nothing. lastExpression is
	 * kept so the entry can be restored when a key cannot apply.
	 */
	public void setKey(KeypadView.KeypadKey key, OnExpressionChangeListener changeListener) {
		String lastExpression = expression;
		
		Logger.logInfo("MultiEditText", "setKey: " + key);
		
		if (key == KeypadView.KeypadKey.NUM1) {
			expression += "1";
		} else if (key == KeypadView.KeypadKey.NUM2) {
			expression += "2";
		} else if (key == KeypadView.KeypadKey.NUM3) {
			expression += "3";
		} else if (key == KeypadView.KeypadKey.NUM4) {
			expression += "4";
		} else if (key == KeypadView.KeypadKey.NUM5) {
			expression += "5";			
		} else if (key == KeypadView.KeypadKey.NUM6) {
			expression += "6";
		} else if (key == KeypadView.KeypadKey.NUM7) {
			expression += "7";
		} else if (key == KeypadView.KeypadKey.NUM8) {
			expression += "8";
		} else if (key == KeypadView.KeypadKey.NUM9) {
			expression += "9";
		} else if (key == KeypadView.KeypadKey.NUM0) {
			expression += "0";
		} else if (key == KeypadView.KeypadKey.NUM00) {
			expression += "00";
		} else if (key == KeypadView.KeypadKey.DOT) {
			// A point is added only to the term being typed and at most once per term: "" gives
			// "0.", "5+" gives "5+0.", and "5+2.1" is left unchanged.
			if (decimalDigits > 0) {			
		        String[] terms = splitExpression(expression);
		        if (terms[1] == null) {
		        	if (!expression.contains(".")) {
		        		if (expression.length() == 0) {
		        			expression += NumberFormat.getInstance().format(0);
		        		}
		        		expression += ".";
		        	}
		        } else if (terms[2] == null) {
		        	expression += NumberFormat.getInstance().format(0) + ".";
		        } else {
		        	if (!terms[2].contains(".")) {
		        		expression += ".";
		        	}
		        }
			}
		} else if (key == KeypadView.KeypadKey.DEL) {
			if (expression.length() > 0) {
				expression = expression.substring(0, expression.length() - 1);
				// A lone minus left by deleting the digit of "-5" is removed too.
				if (expression.equals("-")) {
					expression = "";
				}
			}
		} else if (key == KeypadView.KeypadKey.CLEAR) {
			expression = "";
		} else if (key == KeypadView.KeypadKey.PLUSMINUS) {
			// Negating empty or "0" gives "-0"; pressing again gives "0", since BigDecimal("-0")
			// is zero and negates to "0".
			if (expression.length() == 0 || expression.equals("0")) {
				// Edge case.
				expression = "-0";
			} else {
				// A pending operation is reduced first, so "2+3" becomes -5; toPlainString keeps
				// very large or small results out of exponent notation.
				if (NumberHelper.containsOperator(expression)) {
					evaluate();
				}
				
				try {
					expression = new BigDecimal(expression).negate().toPlainString();
				} catch (NumberFormatException e) {
					// A division by zero evaluates to no number; the sign key then changes nothing.
					expression = lastExpression;
				}
			}				
		} else if (key == KeypadView.KeypadKey.PLUS) {
			// A trailing operator is swapped, so "5+" then MINUS gives "5-"; a full operation is
			// evaluated first, so "2+3" then PLUS gives "5+".
			if (NumberHelper.endsWithOperator(expression)) {
				expression = expression.substring(0, expression.length() - 1);
			} else if (NumberHelper.containsOperator(expression)) {
				// Got a third term => Perform operation.
				evaluate();
			}
			
			expression += "+";
		} else if (key == KeypadView.KeypadKey.MINUS) {
			if (NumberHelper.endsWithOperator(expression)) {
				expression = expression.substring(0, expression.length() - 1);
			} else if (NumberHelper.containsOperator(expression)) {
				// Got a third term => Perform operation.
				evaluate();
			}
			
			expression += "-";
		} else if (key == KeypadView.KeypadKey.MULTIPLY) {
			if (NumberHelper.endsWithOperator(expression)) {
				expression = expression.substring(0, expression.length() - 1);
			} else if (NumberHelper.containsOperator(expression)) {
				// Got a third term => Perform operation.
				evaluate();
			}
			
			expression += "*";
		} else if (key == KeypadView.KeypadKey.DIVIDE) {
			if (NumberHelper.endsWithOperator(expression)) {
				expression = expression.substring(0, expression.length() - 1);
			} else if (NumberHelper.containsOperator(expression)) {
				// Got a third term => Perform operation.
				evaluate();
			}
			
			expression += "/";
		}
		
		// An empty expression shows nothing, not even prefix and suffix.
		if (expression.length() == 0) {
			setText("");
		} else {
			// Normalize the expression.
	        String[] terms = splitExpression(expression);
	        
	        // truncateDecimal may drop a trailing point, so it is added back to let the user keep
	        // typing decimals.
	        String normalizedExpression = NumberHelper.truncateDecimal(terms[0]) + (terms[0].endsWith(".") ? "." : "");
	        if (terms[1] != null) {
	        	normalizedExpression += terms[1];
	        }
	        if (terms[2] != null) {	        	
	        	normalizedExpression += NumberHelper.truncateDecimal(terms[2]) + (terms[2].endsWith(".") ? "." : "");
	        }
	        
	        // Re-splitting keeps terms in step with the normalized expression used for the limit
	        // check and the display.
	        if (!expression.equals(normalizedExpression)) {
	        	expression = normalizedExpression;
	        	terms = splitExpression(normalizedExpression);
	        }
	        
	        // Reject the input that would exceed the digit limits.
	        if (digitLimiter != null && key != KeypadView.KeypadKey.DEL && key != KeypadView.KeypadKey.CLEAR) {
				// Both operands are checked when present; on failure the whole key is undone,
				// including an evaluation it triggered, since lastExpression was taken before it.
				if (terms[2] != null ? (digitLimiter.exceedsLimit(terms[0]) || digitLimiter.exceedsLimit(terms[2]))
						             : digitLimiter.exceedsLimit(terms[0])) {
					// Restore the last valid expression.
					expression = lastExpression;
					terms = splitExpression(lastExpression);
				}
	        }
	        
			String exprDisplay = NumberHelper.formatInput(terms[0]);
			if (terms[1] != null) {
				exprDisplay += toDisplaySymbol(terms[1]);
			}
			if (terms[2] != null) {
				exprDisplay += NumberHelper.formatInput(terms[2]);
			}
			
			Logger.logInfo("MultiEditText", "setKey: " + exprDisplay);
			setText(String.format("%s%s%s", prefix, exprDisplay, suffix));
			
			moveCursorToEnd();
		}
		
		if (changeListener != null) {
			changeListener.onExpressionChanged(this, expression.length(), expression);
		}
	}	
}
