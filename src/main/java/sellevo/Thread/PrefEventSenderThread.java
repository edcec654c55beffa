package sellevo.Thread;

import freemind.main.FreeMindMain;

import sellevo.Preferences.SellevoPreferences;

/**
 * Sends the pending preference events to the web service in the background.
 */
public class PrefEventSenderThread extends Thread {
    /**
     * The argument is unused. The thread starts on construction and, as a daemon, does not hold
     * the JVM open.
     */
    public PrefEventSenderThread(FreeMindMain freeMindMain) {
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        SellevoPreferences.checkInEvents();
    }
}
