package sellevo.Thread;

import sellevo.Preferences.SellevoPreferences;
import sellevo.SciPloreWebClient;

/**
 * Sends one usage event to the web service in the background, while usage mining is allowed.
 */
public class EventSenderThread extends Thread {
    private final short event;
    private final String data;

    /**
     * The thread starts in its own constructor, so creating one sends the event. As a daemon, it
     * does not keep the JVM alive at exit.
     */
    public EventSenderThread(short event, String data) {
        this.event = event;
        this.data = data;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        // The permission is read when the thread runs, not when it is created.
        if (SellevoPreferences.getAllowUsageMining()) {
            SciPloreWebClient.sendEvent(event, data);
        }
    }
}
