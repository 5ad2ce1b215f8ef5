/*
 * Fragment base whose key-event and first-focus hooks both return true and do nothing else.
 */
package tv.cap.player.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {

    public boolean myOnKeyDown(KeyEvent event) {
        return true;
    }
    public boolean setMyFirstFocus(boolean bool) {
        return true;
    }
}
