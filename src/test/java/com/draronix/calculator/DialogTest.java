/*
 * Robolectric tests for the DialogUtils helpers: each shows a dialog on a bare activity, presses a
 * button, cancels or picks an item on the latest dialog, and checks which listener method ran.
 * Listener calls are appended to one shared list, so each test asserts on the order of all its
 * steps at the end.
 */
package com.draronix.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.bellatia.libjee.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private Activity activity;
    /**
     * Filled by every listener in a test; JUnit's fresh instance per test starts it empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Clicks a button on the most recently shown dialog, then idles the main looper so that work
     * the click posts runs before the next step.
     */
    private void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonDialogsCallTheirListeners() {
        DialogUtils.ConfirmDialogListener confirm = new DialogUtils.ConfirmDialogListener() {
            public void onCancelled() { calls.add("cancelled"); }
            public void onPositive() { calls.add("positive"); }
            public void onNegative() { calls.add("negative"); }
        };
        DialogUtils.showConfirmDialog(activity, "title", "message", "ok", "cancel", true, confirm);
        click(AlertDialog.BUTTON_POSITIVE);
        // The same dialog built from resource ids; the same listener now gets the negative button.
        DialogUtils.showConfirmDialogById(activity, R.string.app_name, R.string.msg_sure_delete, android.R.string.ok, android.R.string.cancel, true, confirm);
        click(AlertDialog.BUTTON_NEGATIVE);
        DialogUtils.showConfirmDialog(activity, "title", "message", "ok", "cancel", true, confirm);
        // Cancelling instead of clicking must reach onCancelled.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        DialogUtils.showMultiButtonDialog(activity, "title", "message", "yes", "later", "never", true, new DialogUtils.MultiButtonDialogListener() {
            public void onCancelled() { calls.add("cancelled"); }
            public void onPositive() { calls.add("yes"); }
            public void onNegative() { calls.add("never"); }
            public void onNeutral() { calls.add("later"); }
        });
        // The neutral button maps to onNeutral, which records "later".
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(List.of("positive", "negative", "cancelled", "later"), calls);
    }

    @Test
    public void inputAndListDialogsReportTheChoice() {
        DialogUtils.showInputDialog(activity, "title", null, "old", null, 20, "ok", "cancel", true, new DialogUtils.InputDialogListener() {
            public void onTextEntered(String text) { calls.add(text); }
            public void onCancelled() { calls.add("cancelled"); }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The text field is found as the focused view of the dialog's content.
        EditText field = (EditText) shadowOf(dialog).getView().findFocus();
        // Masking with TYPE_MASK_CLASS ignores variation flags and compares only the input class.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText("PROMO2026");
        click(AlertDialog.BUTTON_POSITIVE);

        DialogUtils.showListDialog(activity, "title", null, new CharSequence[]{"a", "b"}, true, true, new DialogUtils.ListDialogListener() {
            public void onItemSelected(int index) { calls.add("item " + index); }
            public void onCancelled() { calls.add("cancelled"); }
        });
        // Clicking item 1 reports index 1 to onItemSelected; no button press is needed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(List.of("PROMO2026", "item 1"), calls);
    }

    @Test
    public void shareSendsTextAndDropsAnEmptyOne() {
        // Empty text starts no activity at all.
        DialogUtils.shareText(activity, "share", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        DialogUtils.shareText(activity, "share", "1+1=2");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as EXTRA_INTENT, and the shared text sits in that
        // inner intent.
        assertEquals("1+1=2", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
