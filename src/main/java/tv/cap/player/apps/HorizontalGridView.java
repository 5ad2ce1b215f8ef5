package tv.cap.player.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Leanback horizontal grid that can wrap focus from the last item to the first and back, like
 * LiveVerticalGridView does for rows.
 */
public class HorizontalGridView extends androidx.leanback.widget.HorizontalGridView {

    /**
     * Wrapping is on unless setLoop(false) is called.
     */
    private boolean loop = true;
    public HorizontalGridView(Context context) {
        super(context);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int selectedPosition = getSelectedPosition();
        // Only key-down events wrap. getSelectedPosition returns -1 when nothing is selected, and
        // the event then goes to the normal handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && loop && selectedPosition != -1 && getAdapter() != null) {
            int adapterSize = getAdapter().getItemCount();
            // DPAD_RIGHT on the last item goes to the first, DPAD_LEFT on the first to the last.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && selectedPosition == adapterSize - 1) {
                setSelectedPosition(0);
                // Returning true consumes the event, so the normal handling does not also move the
                // focus. With one item, both keys select item 0 again.
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && selectedPosition == 0) {
                setSelectedPosition(adapterSize - 1);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
