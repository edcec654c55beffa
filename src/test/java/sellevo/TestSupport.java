package sellevo;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.sun.net.httpserver.HttpServer;

import webservice.WebServiceStandIn;

/**
 * Shared by the tests: the local web service, fresh preferences and a closer for message dialogs.
 */
public class TestSupport {
    private static File data;
    private static HttpServer server;

    /** Starts the web service once per JVM on the port of sellevo.service.url; returns its data folder. */
    public static synchronized File startService() throws Exception {
        // Only the first call starts the server. Later calls, from any test class, share it and
        // its data folder from the service.data property.
        if (server == null) {
            File folder = new File(System.getProperty("service.data"));
            server = WebServiceStandIn.start(servicePort(), folder);
            data = folder;
        }
        return data;
    }

    /** Stops the web service; startService starts it again. */
    public static synchronized void stopService() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static int servicePort() {
        // The URL must name its port explicitly. URI.getPort gives -1 when it has none.
        return URI.create(System.getProperty("sellevo.service.url")).getPort();
    }

    /** Removes every stored preference (keys and child nodes). */
    public static void resetPreferences() throws Exception {
        Preferences node = Preferences.userRoot().node("SellevoPreferences");
        // clear removes only this node's own keys, so child nodes are removed one by one below.
        node.clear();
        for (String child : node.childrenNames())
            node.node(child).removeNode();
    }

    /** Disposes each message dialog that shows up while open and keeps its message. */
    public static class DialogCloser implements AutoCloseable {
        /**
         * The watching thread adds messages while the test thread reads them.
         */
        private final List<String> messages = new CopyOnWriteArrayList<String>();
        /**
         * volatile, so the loop thread sees the change made by close().
         */
        private volatile boolean open = true;

        public DialogCloser() {
            Thread thread = new Thread(() -> {
                // The thread polls every 100 ms. Disposing a dialog hides it, so each dialog is
                // recorded once.
                while (open) {
                    for (Window window : Window.getWindows())
                        if (window instanceof JDialog && window.isVisible())
                            for (Component c : ((JDialog) window).getContentPane().getComponents())
                                if (c instanceof JOptionPane) {
                                    messages.add(String.valueOf(((JOptionPane) c).getMessage()));
                                    window.dispose();
                                }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            // As a daemon, a thread that has not yet stopped does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        public List<String> messages() {
            return messages;
        }

        public void close() {
            // Only asks the thread to stop. A pass already under way may still close a dialog and
            // add its message.
            open = false;
        }
    }
}
