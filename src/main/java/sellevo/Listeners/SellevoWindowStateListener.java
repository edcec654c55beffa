package sellevo.Listeners;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import sellevo.SciPloreUtils;
import sellevo.Thread.EventSenderThread;

public class SellevoWindowStateListener implements WindowStateListener {
    @Override
    public void windowStateChanged(WindowEvent e) {
        // Exact match on ICONIFIED plus MAXIMIZED_BOTH, which is 1 | 6 = 7. Iconifying from a
        // normal window (state 1) sends nothing.
        if ((e.getNewState() == (Frame.ICONIFIED | Frame.MAXIMIZED_BOTH))) {
            new EventSenderThread(SciPloreUtils.EVENT_APP_MIN, "");
        } else if (e.getNewState() == Frame.MAXIMIZED_BOTH) {
            new EventSenderThread(SciPloreUtils.EVENT_APP_MAX, "");
        }
    }
}
