/*
 * Extends the leanback vertical grid so D-pad navigation wraps around the ends of the list when
 * loop is on. dispatchKeyEvent checks key-down events against the selected position and the
 * adapter size before the grid's own handling runs. page is stored for callers and is not read
 * here.
 */
package tv.cap.player.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

public class LiveVerticalGridView extends VerticalGridView {
    private int page =0;

    /**
     * On by default; when false, presses at either end get no wraparound.
     */
    private boolean loop = true;
    public LiveVerticalGridView(Context context) {
        super(context);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int selectedPosition = getSelectedPosition();
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(  selectedPosition != -1 && getAdapter() != null){
                        int adapterSize = getAdapter().getItemCount();
                        // With 5 items and position 4 selected, DOWN moves the selection to 0 and
                        // consumes the event.
                        if(selectedPosition == adapterSize - 1 && loop){
                            setSelectedPosition(0);
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(  selectedPosition != -1 && getAdapter() != null) {
                        int adapterSize = getAdapter().getItemCount();
                        // UP at position 0 jumps to the last item, e.g. 4 of 5. Any other UP with
                        // a selection and an adapter returns false without reaching super, so the
                        // grid does not move the selection itself.
                        if (selectedPosition == 0 && loop ) {
                            setSelectedPosition(adapterSize - 1);
                            return true;
                        } else
                            return false;
                    }
                    break;
            }
        }
        // Key-up events, other keys, DOWN presses away from the end, and cases with no selection
        // or adapter all fall through to normal grid handling.
        return super.dispatchKeyEvent(event);
    }
}
