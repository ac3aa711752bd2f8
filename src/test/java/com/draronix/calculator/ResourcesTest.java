/*
 * Checks under Robolectric that the app's resources match what its code relies on. Hard-coded
 * drawable numbers must equal the generated constants and load the same bitmap. Each layout must
 * inflate into the view classes the code casts its children to. One set-up activity per test
 * instance supplies the context for both loading drawables and inflating layouts. A failing view
 * check reports the resource entry name of the id that failed.
 */
package com.draronix.calculator;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draronix.calculator.ui.control.CalcEditText;
import com.draronix.calculator.ui.control.KeyButton;
import com.draronix.calculator.ui.view.KeypadAddView;
import com.draronix.calculator.ui.view.KeypadHistoryView;
import com.draronix.calculator.ui.view.KeypadMainView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity,
     * already taken through its setup lifecycle.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Passes only if the literal number and the constant are the same id and that id loads a
     * bitmap drawable. A drawable of another type fails on the cast with ClassCastException.
     */
    private void assertDrawable(int number, int named) {
        assertEquals(named, number);
        BitmapDrawable byNumber = (BitmapDrawable) activity.getDrawable(number);
        // sameAs compares the bitmaps' size, config and pixels, not object identity.
        assertTrue(byNumber.getBitmap().sameAs(((BitmapDrawable) activity.getDrawable(named)).getBitmap()));
    }

    @Test
    public void landKeypadNumbersAreTheMainKeypadImages() {
        // If resource generation assigns different ids, assertEquals fails before any drawable is
        // loaded.
        assertDrawable(2131165322, R.drawable.ic_x_del);
        assertDrawable(2131165324, R.drawable.ic_x_dividex_blue);
        assertDrawable(2131165325, R.drawable.ic_x_plus_minus);
        assertDrawable(2131165326, R.drawable.ic_x_power);
    }

    /**
     * With a null parent the root's XML layout params are not applied, and the returned view is
     * the layout's own root.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(activity).inflate(layout, null);
    }

    /**
     * findViewById gives null for an id the layout lacks, and isInstance(null) is false. So a
     * missing id and a wrong class both fail, with a message such as "row1".
     */
    private static void assertViews(View root, Class<?> type, int... ids) {
        for (int id : ids) {
            assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(root.findViewById(id)));
        }
    }

    @Test
    public void layoutsInflateIntoTheClassesTheCodeCasts() {
        int[] rows = {R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5};
        int[] images = {R.id.calc_dividex_button, R.id.calc_power_button, R.id.calc_plus_minus_button, R.id.calc_del_button};
        // All three keypads share rows 1 to 5. The main keypad has a dot key where the others have
        // the degree/radian key. The add keypad is not checked for the four image buttons.
        for (int layout : new int[]{R.layout.view_keypad_main, R.layout.view_keypad_land, R.layout.view_keypad_add}) {
            View keypad = inflate(layout);
            assertViews(keypad, TableRow.class, rows);
            assertViews(keypad, KeyButton.class, layout == R.layout.view_keypad_main ? R.id.calc_dot_button : R.id.calc_degrad_button);
            if (layout != R.layout.view_keypad_add) {
                assertViews(keypad, ImageButton.class, images);
            }
        }
        // row6 is checked only in the main and add keypads, not in the landscape one.
        assertViews(inflate(R.layout.view_keypad_main), TableRow.class, R.id.row6);
        assertViews(inflate(R.layout.view_keypad_add), TableRow.class, R.id.row6);

        View history = inflate(R.layout.view_keypad_history);
        assertViews(history, RecyclerView.class, R.id.history_recyclerview);
        assertViews(history, TextView.class, R.id.empty_textview);
        assertViews(inflate(R.layout.view_history_item), TextView.class, R.id.history_formula_textview, R.id.history_result_textview);

        // The banner's root itself must be the native ad view, so it is checked with instanceof
        // rather than by id.
        View banner = inflate(R.layout.native_ad_banner);
        assertTrue(banner instanceof NativeAdView);
        assertViews(banner, ImageView.class, R.id.ad_app_icon);
        assertViews(banner, TextView.class, R.id.ad_headline, R.id.ad_fb_subtitle, R.id.ad_body);
        assertViews(banner, Button.class, R.id.ad_call_to_action);

        View main = inflate(R.layout.activity_main);
        assertViews(main, CalcEditText.class, R.id.expression_edittext);
        assertViews(main, TextView.class, R.id.result_textview);
        assertViews(main, KeypadMainView.class, R.id.keypad_main);
        assertViews(main, KeypadAddView.class, R.id.keypad_add);
        assertViews(main, KeypadHistoryView.class, R.id.keypad_history);
        // ad_layout is only required to exist; its class is not checked.
        assertNotNull(main.findViewById(R.id.ad_layout));
    }
}
