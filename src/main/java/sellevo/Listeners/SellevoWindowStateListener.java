package sellevo.Listeners;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import sellevo.SciPloreUtils;
import sellevo.Thread.EventSenderThread;

public class SellevoWindowStateListener implements WindowStateListener {
    @Override
    public void windowStateChanged(WindowEvent e) {
        // Any iconified state is a minimized window: 1 from a normal window, 1 | 6 = 7 from a
        // maximized one.
        if ((e.getNewState() & Frame.ICONIFIED) != 0) {
            new EventSenderThread(SciPloreUtils.EVENT_APP_MIN, "");
        } else if (e.getNewState() == Frame.MAXIMIZED_BOTH) {
            new EventSenderThread(SciPloreUtils.EVENT_APP_MAX, "");
        }
    }
}
