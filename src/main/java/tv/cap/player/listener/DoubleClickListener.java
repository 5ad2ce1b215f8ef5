/*
 * Wraps a GestureDetector so that any view it is attached to reports double taps to an
 * OnDoubleClick callback.
 */
package tv.cap.player.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that runs its callback when the view is tapped twice in quick succession.
 */
public class DoubleClickListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public DoubleClickListener(Context context, OnDoubleClick callback) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes onTouch claim the gesture, so the detector gets
                // the rest of the touch sequence it needs to see a second tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                callback.onDoubleClick();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The returned value decides whether the touch is consumed, so the view's own touch
        // handling may not run.
        return gestureDetector.onTouchEvent(event);
    }

    public interface OnDoubleClick {
        void onDoubleClick();
    }
}
