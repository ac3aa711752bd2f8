/*
 * Builds and shows Android dialogs and share or email chooser intents from static helpers that
 * expect an Activity as their context. Each method that builds a dialog first returns if that
 * Activity is finishing, then builds an AlertDialog, stores it in the shared alertDialog field,
 * applies the outside-touch setting and shows it. Shorter overloads fill in defaults and forward
 * to a fuller variant. A separate ProgressDialog is opened by showProgressDialog and closed by
 * dismissProgressDialog. Input and custom-view dialogs hide the soft keyboard from their button
 * and cancel handlers.
 */
package com.bellatia.libjee.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.util.DeviceConfig;
import app.util.Logger;

/**
 * Holds only static members, and being abstract it cannot be instantiated directly.
 */
public abstract class DialogUtils {

	/**
	 * Shared by showProgressDialog and dismissProgressDialog; while it is non-null and showing,
	 * further showProgressDialog calls do nothing.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Overwritten by every dialog-building method, so it only ever refers to the most recently
	 * created AlertDialog.
	 */
	private static AlertDialog alertDialog;

	/**
	 * Does nothing if no progress dialog exists or it is already hidden; any exception from
	 * dismiss is swallowed.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				// Cleared only after dismiss returns normally, so a failed dismiss leaves the
				// reference in place.
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same as sendEmailWithAttachment with no attachment.
	 */
	public static void sendEmail(Context context, String title, String emailTo, String subject, String text) {
		sendEmailWithAttachment(context, title, emailTo, subject, text, null);
	}

	public static void sendEmailWithAttachment(Context context, String title, String emailTo, String subject,
			String text, Uri uri) {
		// The context is cast to Activity, so a non-Activity context throws ClassCastException
		// here; a finishing Activity gets no chooser.
		if (((Activity) context).isFinishing()) {
			return;
		}

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// The rfc822 type narrows the chooser towards email apps rather than every text handler.
		emailIntent.setType("message/rfc822");

		// EXTRA_EMAIL takes a String array, so the single address is wrapped in a one-element
		// array.
		String[] tos = { emailTo };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		// The stream extra is added only when an attachment URI is given; with null the intent
		// carries just address, subject and body.
		if (uri != null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		// Wrapping in createChooser makes the system show an app picker with this title instead of
		// launching a default handler.
		context.startActivity(Intent.createChooser(emailIntent, title));
	}

	public static void shareText(Context context, String title, String text) {
		// Null or empty text returns before the Activity cast, so nothing is logged or launched.
		if (text == null || text.length() == 0) {
			return;
		}

		if (((Activity) context).isFinishing()) {
			return;
		}

		Logger.logInfo("BDDialog", "shareTextVia: " + text);

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);

		context.startActivity(Intent.createChooser(emailIntent, title));
	}

	/**
	 * Forwards with a null theme, keyboard not forced open and buttons not animated.
	 */
	public static void showViewDialog(Context context, Integer theme, CharSequence title, View view, CharSequence ok,
			CharSequence cancel, boolean canceledOnTouchOutside,
			final ViewDialogListener listener) {
		showCustomViewDialog(context, null, title, view, ok, cancel, canceledOnTouchOutside, false, false, listener);
	}

	public static void showCustomViewDialog(Context context, Integer theme, CharSequence title, final View view,
			CharSequence ok, CharSequence cancel, boolean canceledOnTouchOutside,
			boolean showSoftInput, boolean animateButtons, final ViewDialogListener listener) {
		if (((Activity) context).isFinishing()) {
			return;
		}

		// A null theme becomes 0, which AlertDialog.Builder treats as the context's default alert
		// dialog theme.
		int themeId = 0;
		if (theme != null) {
			themeId = theme;
		}

		// All three handlers hide the keyboard for the supplied view so it does not stay open
		// after the dialog closes; none of them notify the caller.
		alertDialog = new AlertDialog.Builder(context, themeId)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeviceConfig.hideSoftInput(view);
					}
				})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeviceConfig.hideSoftInput(view);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DeviceConfig.hideSoftInput(view);
					}
				})
				.create();

		// When enabled, both buttons fade in each time the dialog is shown.
		if (animateButtons) {
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(final DialogInterface dialog) {
					if (dialog != null) {
						AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
						// With 1000 ms duration and a 500 ms start offset, the buttons start
						// fading at 0.5 s and are fully opaque 1.5 s after showing; one animation
						// object drives both buttons.
						fadeIn.setDuration(1000);
						fadeIn.setStartOffset(500);
						fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());

						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).startAnimation(fadeIn);
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).startAnimation(fadeIn);
					}
				}
			});
		}
		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		// Only when requested does the window ask for the keyboard to be visible; a null window
		// skips this.
		if (showSoftInput && alertDialog.getWindow() != null) {
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		alertDialog.show();
	}

	public interface ViewDialogListener {
	}

	/**
	 * Shows a single-line text entry dialog; the positive button passes the current text to
	 * listener.onTextEntered, while the negative button or a cancel calls onCancelled.
	 */
	public static void showInputDialogWithType(Context context, CharSequence title, CharSequence message,
			final CharSequence text, CharSequence hint, int length, int inputType, boolean selectAll, CharSequence ok, CharSequence cancel,
			boolean canceledOnTouchOutside,
			final InputDialogListener listener) {
		// The layout listener below reads this copy of selectAll.
		final boolean finSelectAll = selectAll;
		if (((Activity) context).isFinishing()) {
			return;
		}
		LinearLayout layout = new LinearLayout(context);

		final EditText editText = new EditText(context);
		editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		// Caps input at length characters; for example with length 20, typing a 21st character is
		// rejected.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
		if (hint != null) {
			editText.setHint(hint);
		}
		// A 20-pixel margin on every side keeps the field off the dialog edges.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 20;
		lp.rightMargin = 20;
		lp.topMargin = 20;
		lp.bottomMargin = 20;

		editText.setLayoutParams(lp);
		// Preselection only happens when there is initial text; otherwise the field starts empty
		// with the cursor at 0.
		if (text != null && text.length() > 0) {
			editText.setText(text);

			// Re-apply the selection whenever the field's size changes.
			if (DeviceConfig.isHoneycombOrLater) {
				// The selection is set from layout callbacks so it is applied once the field has
				// real dimensions.
				editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
							int oldTop, int oldRight, int oldBottom) {
						// Only a change in width or height triggers it, e.g. the first layout from
						// 0 to the measured size; a pure move does not.
						if ((right != oldRight) || (bottom != oldBottom)) {
							try {
								if (finSelectAll) {
									// Selecting 0 to text.length() highlights everything, while
									// the else branch places the cursor after the last character.
									editText.setSelection(0, text.length());
								} else {
									editText.setSelection(text.length(), text.length());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				if (finSelectAll) {
					editText.setSelection(0, text.length());
				} else {
					editText.setSelection(text.length(), text.length());
				}
			}
		}

		// Applied after setText, so the initial text is set before the input type changes.
		editText.setInputType(inputType);

		layout.addView(editText);
		// Focus is requested before the dialog is built so that the visible soft-input mode set
		// later opens the keyboard on this field.
		editText.requestFocus();

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setView(layout)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read before the keyboard is hidden and before the listener
						// is called.
						final String str = editText.getText().toString();
						DeviceConfig.hideSoftInput(editText);
						if (listener != null) {
							listener.onTextEntered(str);
						}
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeviceConfig.hideSoftInput(editText);
						if (listener != null) {
							listener.onCancelled();
						}

					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DeviceConfig.hideSoftInput(editText);
						if (listener != null) {
							listener.onCancelled();
						}
					}
				});
		// Dismissal covers every closing path, so the keyboard is hidden even when the dialog is
		// dismissed without a button or cancel.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DeviceConfig.hideSoftInput(editText);
			}
		});
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// Unlike showCustomViewDialog, the keyboard is always requested here.
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alertDialog.show();
	}

	public static void showInputDialog(Context context, CharSequence title, CharSequence message, final CharSequence text, CharSequence hint, int length,
			CharSequence ok, CharSequence cancel,
			boolean canceledOnTouchOutside,
			final InputDialogListener listener) {
		// Plain text with auto-complete, and the initial text fully selected.
		int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
		showInputDialogWithType(context, title, message, text, hint, length, inputType, true, ok, cancel, canceledOnTouchOutside, listener);
	}

	public interface InputDialogListener {
		void onTextEntered(String text);

		void onCancelled();
	}

	public interface ListDialogListener {
		void onItemSelected(int index);

		void onCancelled();
	}

	/**
	 * A tap on an item passes its zero-based index to onItemSelected; back or an outside touch
	 * calls onCancelled.
	 */
	public static void showListDialog(Context context, CharSequence title, CharSequence message, final CharSequence[] items, boolean canceledOnTouchOutside,
			final boolean largeTitle, final ListDialogListener listener) {
		if (((Activity) context).isFinishing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onItemSelected(which);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onCancelled();
						}
					}
				});

		// Replaces the default title with a larger, two-line-maximum TextView.
		if (largeTitle) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			TextViewCompat.setTextAppearance(titleView, android.R.style.TextAppearance_Large);
			// The DeviceConfig.dpToPx result for 22 is truncated to int by the cast, then used for
			// left, top and right padding; bottom padding is 0.
			int padding = (int) DeviceConfig.dpToPx(22.0f);
			titleView.setPadding(padding, padding, padding, 0);
			titleView.setMaxLines(2);
			builder.setCustomTitle(titleView);
		}

		alertDialog = builder.create();

		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		alertDialog.show();
	}

	public interface MessageDialogListener {
	}

	/**
	 * Cancelable, not linkified, via showCancelableMessageDialog.
	 */
	public static void showMessageDialog(Context context, CharSequence title, CharSequence message,
			CharSequence ok, boolean canceledOnTouchOutside,
			final MessageDialogListener l) {
		showCancelableMessageDialog(context, title, message, true, ok, canceledOnTouchOutside, l);
	}

	/**
	 * Keeps linkify off and forwards to showLinkableMessageDialog.
	 */
	public static void showCancelableMessageDialog(Context context, CharSequence title, CharSequence message, final boolean cancelable,
			CharSequence ok, boolean canceledOnTouchOutside,
			final MessageDialogListener l) {
		showLinkableMessageDialog(context, title, message, cancelable, ok, canceledOnTouchOutside, false, l);
	}

	/**
	 * The OK button and cancel handlers do nothing beyond the default dismissal; cancelable false
	 * blocks back-button cancellation.
	 */
	public static void showLinkableMessageDialog(Context context, CharSequence title, CharSequence message, final boolean cancelable,
			CharSequence ok, boolean canceledOnTouchOutside, boolean linkify,
			final MessageDialogListener l) {
		if (((Activity) context).isFinishing()) {
			return;
		}

		alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		alertDialog.show();

		// The message TextView is looked up only after show(), because findViewById on the dialog
		// needs its content views to exist; link movement makes links in the message tappable.
		if (linkify) {
			((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) alertDialog.findViewById(android.R.id.message)).setTextIsSelectable(true);
		}
	}

	/**
	 * Does nothing if a progress dialog is already showing, so repeated calls do not stack
	 * dialogs; any exception is printed and swallowed.
	 */
	public static void showProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener l) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				return;
			}
			if (((Activity) context).isFinishing()) {
				return;
			}
			// ProgressDialog.show both creates and displays the dialog, and the result replaces
			// the shared field read by dismissProgressDialog.
			progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable, l);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMax(100);
			// Outside touches never cancel it, whatever cancelable says about the back button.
			progressDialog.setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface MultiButtonDialogListener {
		void onCancelled();

		void onPositive();

		void onNegative();

		void onNeutral();
	}

	/**
	 * Cancelable variant of showMultiButtonDialogFull.
	 */
	public static void showMultiButtonDialog(Context context, CharSequence title, CharSequence message,
			CharSequence uploadText, CharSequence downloadText, CharSequence cancelText, boolean canceledOnTouchOutside,
			final MultiButtonDialogListener l) {
		showMultiButtonDialogFull(context, title, message, true, uploadText, downloadText, cancelText, canceledOnTouchOutside, l);
	}

	public static void showMultiButtonDialogFull(Context context, CharSequence title, CharSequence message, final boolean cancelable,
			CharSequence uploadText, CharSequence downloadText, CharSequence cancelText, boolean canceledOnTouchOutside,
			final MultiButtonDialogListener l) {
		if (((Activity) context).isFinishing()) {
			return;
		}

		// Positive maps to onPositive, neutral to onNeutral, negative to onNegative, and a cancel
		// to onCancelled; a null listener makes every button just close the dialog.
		alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(uploadText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if (l != null) {
									l.onPositive();
								}
							}
						}).setNeutralButton(downloadText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (l != null) {
									l.onNeutral();
								}
							}
						}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (l != null) {
							l.onNegative();
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (l != null) {
							l.onCancelled();
						}
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		alertDialog.show();
	}

	public interface ConfirmDialogListener {
		void onCancelled();

		void onPositive();

		void onNegative();
	}

	/**
	 * Resolves the four string resource IDs through context.getText and shows a cancelable
	 * confirmation.
	 */
	public static void showConfirmDialogById(Context context, int title, int message, int ok, int cancel,
			boolean canceledOnTouchOutside,
			final ConfirmDialogListener l) {
		showConfirmDialogFull(context, context.getText(title), context.getText(message),
				true, context.getText(ok), context.getText(cancel), canceledOnTouchOutside, l);
	}

	/**
	 * Cancelable variant of showConfirmDialogFull.
	 */
	public static void showConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel,
			boolean canceledOnTouchOutside,
			final ConfirmDialogListener l) {
		showConfirmDialogFull(context, title, message, true, ok, cancel, canceledOnTouchOutside, l);
	}

	public static void showConfirmDialogFull(Context context, CharSequence title, CharSequence message, final boolean cancelable,
			CharSequence ok, CharSequence cancel, boolean canceledOnTouchOutside,
			final ConfirmDialogListener l) {
		if (((Activity) context).isFinishing()) {
			return;
		}

		// With cancelable false, back cannot close the dialog, but an outside touch still can when
		// canceledOnTouchOutside is true.
		alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if (l != null) {
									l.onPositive();
								}
							}
						})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (l != null) {
							l.onNegative();
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (l != null) {
							l.onCancelled();
						}
					}
				})
				.create();
		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		alertDialog.show();
	}

}
