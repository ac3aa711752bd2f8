package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a key while it is held down. It never consumes the event, so the key's click listener
 * still sends the key once per press.
 */
public class ButtonTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.5f);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1.0f);
        }
        // Returning true would consume the press, and the click listener would never send the key.
        return false;
    }
}
