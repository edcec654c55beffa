/*
 * Turns focus moves between this application and the outside into events: gaining focus sends
 * EVENT_APP_MAX and losing it sends EVENT_APP_MIN. Each event carries the open map file's name, or
 * an empty string when there is no frame, controller, map or file.
 */
package sellevo.Listeners;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;

import sellevo.SciPloreUtils;
import sellevo.Thread.EventSenderThread;

public class SellevoWindowsFocusListener implements WindowFocusListener {
    @Override
    public void windowGainedFocus(WindowEvent windowEvent) {
        // getOppositeWindow is null when focus comes from a window of another application or from
        // none, so a switch between this application's own windows sends nothing.
        if (windowEvent.getOppositeWindow() == null) {
            // The || chain checks each link left to right and stops at the first null, so no later
            // getter runs on a null object.
            if (SciPloreUtils.frame == null || SciPloreUtils.frame.getController() == null ||
                    SciPloreUtils.frame.getController().getMap() == null || SciPloreUtils.frame.getController().getMap().getFile() == null) {
                new EventSenderThread(SciPloreUtils.EVENT_APP_MAX, "");
            } else {
                final File file = SciPloreUtils.frame.getController().getMap().getFile();
                // Only the file name is sent, without its directory.
                new EventSenderThread(SciPloreUtils.EVENT_APP_MAX, file.getName());
            }
        }
    }

    @Override
    public void windowLostFocus(WindowEvent windowEvent) {
        // Same rule as on gaining focus: a focus move to another of this application's windows
        // sends no event.
        if (windowEvent.getOppositeWindow() == null) {
            if (SciPloreUtils.frame == null || SciPloreUtils.frame.getController() == null ||
                    SciPloreUtils.frame.getController().getMap() == null || SciPloreUtils.frame.getController().getMap().getFile() == null) {
                new EventSenderThread(SciPloreUtils.EVENT_APP_MIN, "");
            } else {
                final File file = SciPloreUtils.frame.getController().getMap().getFile();
                new EventSenderThread(SciPloreUtils.EVENT_APP_MIN, file.getName());
            }
        }
    }
}
