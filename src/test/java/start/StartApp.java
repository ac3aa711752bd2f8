/*
 * Runs the calculator under Robolectric, turns the -Dkeys property into button resource ids, and
 * clicks them on either a simulated full widget or the activity the launcher intent resolves to.
 * The main looper is drained after every click, so posted work settles before the next key. The
 * widget path prints only its two text views. The activity path also prints the stored history
 * rows and writes a PNG of the whole window.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draronix.calculator.R;
import com.draronix.calculator.db.CalcHistoryTable;
import com.draronix.calculator.ui.appwidget.CalcFullAppWidget;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app as Android would start it, presses the keys given in
 * -Dkeys on the real buttons and prints what the screen shows. With -Dwidget=true the keys go to
 * a home-screen widget instead.
 *
 * Keys are separated by spaces: numbers, + - * / = . ( ) ^ %, or a key's name (clear, del, sin,
 * cos, tan, arcsin, pi, e, root, fact, log, ln, rand, degrad, mc, mplus, mminus, mr, plus_minus,
 * dividex).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {
    /**
     * This string and the array below are matched by position, so both parentheses map to the same
     * "bracket" name and their order must be kept in step.
     */
    private static final String SYMBOLS = "+-*/=.()^%";
    private static final String[] SYMBOL_NAMES = {"plus", "minus", "multiply", "divide", "result", "dot", "bracket", "bracket", "power", "percent"};

    private static List<Integer> keyIds(Context context, String keys) {
        List<String> names = new ArrayList<>();
        for (String token : keys.trim().split("\\s+")) {
            // A run of digits becomes one press per digit, so "12" gives num_1 then num_2.
            if (token.matches("\\d+")) {
                for (char digit : token.toCharArray()) {
                    names.add("num_" + digit);
                }
            } else if (token.length() == 1 && SYMBOLS.contains(token)) {
                names.add(SYMBOL_NAMES[SYMBOLS.indexOf(token)]);
            } else if (!token.isEmpty()) {
                // Any other token is used as a resource name as it stands, for example "sin" looks
                // up calc_sin_button.
                names.add(token);
            }
        }
        List<Integer> ids = new ArrayList<>();
        for (String name : names) {
            // getIdentifier returns 0 for an unknown name, so a bad key fails here before any
            // button is clicked. For example "+" becomes plus, then calc_plus_button.
            int id = context.getResources().getIdentifier("calc_" + name + "_button", "id", context.getPackageName());
            if (id == 0) {
                throw new IllegalArgumentException("no key " + name);
            }
            ids.add(id);
        }
        return ids;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no keys, splitting the trimmed empty string yields one empty token, which keyIds
        // skips, so nothing is pressed.
        String keys = System.getProperty("keys", "");
        // Boolean.getBoolean is true only when the system property "widget" equals "true",
        // ignoring case.
        if (Boolean.getBoolean("widget")) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int widgetId = shadowOf(manager).createWidget(CalcFullAppWidget.class, R.layout.view_appwidget_calc_full);
            for (int id : keyIds(context, keys)) {
                // The widget's view is fetched again for each key rather than reused from before
                // the loop.
                shadowOf(manager).getViewFor(widgetId).findViewById(id).performClick();
                // Idling runs everything queued on the main thread, so the click's effects finish
                // before the next key is pressed.
                shadowOf(Looper.getMainLooper()).idle();
            }
            View widget = shadowOf(manager).getViewFor(widgetId);
            System.out.println("widget expression: " + text(widget, R.id.calc_expression_textview));
            System.out.println("widget result:     " + text(widget, R.id.calc_result_textview));
            return;
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // The explicit class name comes from the resolved launcher entry, so the activity is not
        // hard-coded here.
        launch.setClassName(context, launcher.activityInfo.name);
        // setup() takes the activity through its start-up lifecycle until it is visible.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : keyIds(context, keys)) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("expression: " + text(screen, R.id.expression_edittext));
        System.out.println("result:     " + text(screen, R.id.result_textview));
        System.out.println("history:");
        for (Object row : CalcHistoryTable.getInstance(context).getRows()) {
            CalcHistoryTable.CalcHistoryRow historyRow = (CalcHistoryTable.CalcHistoryRow) row;
            System.out.println("  " + historyRow.formula + " = " + historyRow.result);
        }

        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h720dp
        // qualifiers in @Config.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
