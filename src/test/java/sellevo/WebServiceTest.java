/*
 * Exercises SciPloreWebClient, SellevoPreferences and event sending against the local web service,
 * which is started once for the class with ada/secret as its only user. Every test begins with
 * emptied preferences. DialogCloser records the text of each message dialog and disposes it, so
 * tests can assert which messages appeared and in what order. The service's data folder is read
 * directly to check stored mind maps and the events log. One test swaps the service for a server
 * that answers every call with 521 and restarts the service afterwards.
 */
package sellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sellevo.Listeners.SellevoWindowStateListener;
import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.SciPloreWebClient.ValidationState;
import sellevo.TestSupport.DialogCloser;
import sellevo.Thread.EventSenderThread;

public class WebServiceTest {
    private static File data;

    @BeforeClass
    public static void startService() throws Exception {
        data = TestSupport.startService();
        // Files.write without options truncates, so any users already in the file are replaced by
        // ada.
        Files.write(new File(data, "users.properties").toPath(), "ada=secret\n".getBytes());
    }

    @Before
    public void resetPreferences() throws Exception {
        TestSupport.resetPreferences();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void validatesUserData() {
        try (DialogCloser closer = new DialogCloser()) {
            assertEquals(ValidationState.VALID, SciPloreWebClient.validateUserData("ada", "secret"));
            assertEquals(ValidationState.NOT_VALID, SciPloreWebClient.validateUserData("ada", "wrong"));
            // An empty name is refused with its own message; the valid call above shows none, so
            // exactly two messages are expected.
            assertEquals(ValidationState.NOT_VALID, SciPloreWebClient.validateUserData("", "secret"));
            assertEquals(Arrays.asList(LocalizationSupport.message("user.name.or.password.wrong"),
                    LocalizationSupport.message("user.name.is.not.allowed.to.be.empty")), closer.messages());
        }
    }

    @Test
    public void createsAnonymousUserTheServiceKnows() {
        // The anonymous name made here is expected to be registered with the service, so a second
        // registration of that name returns false.
        SellevoPreferences.createUUID();
        // a second creation of the same name is refused: the name is taken
        assertFalse(SciPloreWebClient.createAnonymousUser(SellevoPreferences.getAnonymousUserName()));
    }

    @Test
    public void serviceDownAnswerEndsAnonymousUserCreation() throws Exception {
        // The real service must release the port before the 521 server can bind it.
        TestSupport.stopService();
        // in its place, a front that answers every call with 521, "web server is down"
        HttpServer down = HttpServer.create(new InetSocketAddress("localhost", TestSupport.servicePort()), 0);
        down.createContext("/", exchange -> {
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(521, -1);
            exchange.close();
        });
        down.start();
        try {
            // a new name, then the same name again while it is still not validated
            Thread creation = new Thread(() -> {
                SellevoPreferences.createUUID();
                SellevoPreferences.createUUID();
            });
            creation.setDaemon(true);
            creation.start();
            creation.join(10000);
            assertFalse(creation.isAlive());
            assertFalse(SellevoPreferences.getCredentialsValidated());
        } finally {
            down.stop(0);
            // stopService cleared the server, so this starts a fresh one on the same data folder
            // for later tests.
            TestSupport.startService();
        }
    }

    @Test
    public void storesAndReplacesMindMap() throws Exception {
        assertTrue(SellevoPreferences.validateBackupEntry("ada", "secret"));
        // validating the stored entry again keeps its password as it was stored
        String digest = SellevoPreferences.getPassword();
        assertTrue(SellevoPreferences.validateBackupEntry());
        assertEquals(digest, SellevoPreferences.getPassword());
        String id = SciPloreWebClient.postMindMap("<map>one</map>", "a.mm");
        // The service stores each map as mindmaps/<user>/<id>.mm, with the id that postMindMap
        // returned.
        File map = new File(data, "mindmaps/ada/" + id + ".mm");
        assertEquals("<map>one</map>", read(map));
        // Putting with the same id overwrites that file instead of creating a new one.
        SciPloreWebClient.putMindMap("<map>two</map>", id, "a.mm");
        assertEquals("<map>two</map>", read(map));
    }

    @Test
    public void refusesMindMapOfUnknownUserOrWrongPassword() {
        SellevoPreferences.setAnonymousUserName("ghost");
        // An unknown user gets null, and this call is outside any closer.
        assertNull(SciPloreWebClient.postMindMap("<map/>", "a.mm"));
        assertTrue(SellevoPreferences.validateBackupEntry("ada", "secret"));
        // Replaces the password that validation stored, so the next post fails authentication and
        // shows one message.
        SellevoPreferences.setPassword("wrong");
        try (DialogCloser closer = new DialogCloser()) {
            assertNull(SciPloreWebClient.postMindMap("<map/>", "a.mm"));
            assertEquals(Arrays.asList(LocalizationSupport.message("user.name.or.password.wrong")), closer.messages());
        }
    }

    @Test
    public void tellsNewerVersionOnce() throws Exception {
        Files.write(new File(data, "version.xml").toPath(), ("<application><name>Sellevo</name><version>9.9</version>"
                + "<releaseNote>New</releaseNote><versionStatus>stable</versionStatus></application>").getBytes());
        SellevoPreferences.setUpdateInfo(true);
        try (DialogCloser closer = new DialogCloser()) {
            SciPloreUtils.checkForUpdate(null);
            assertEquals(1, closer.messages().size());
            // The second check shows nothing, because the first one stored 9.9 as the informed
            // version (asserted below).
            SciPloreUtils.checkForUpdate(null);
            assertEquals(1, closer.messages().size());
        }
        assertEquals("9.9", SellevoPreferences.getInformedUpdateVersion());
    }

    @Test
    public void sendsEventsOnlyWithUsageMining() throws Exception {
        // nanoTime makes both values unique in events.log, which keeps lines from earlier tests
        // and runs.
        String off = "off-" + System.nanoTime(), on = "on-" + System.nanoTime();
        SellevoPreferences.setAllowUsageMining(false);
        // join returns at once on a thread that was never started, so reading the log right after
        // relies on the constructor starting the send.
        new EventSenderThread(SciPloreUtils.EVENT_VIEW_LOGS, off).join();
        SellevoPreferences.setAllowUsageMining(true);
        new EventSenderThread(SciPloreUtils.EVENT_VIEW_LOGS, on).join();
        String log = read(new File(data, "events.log"));
        assertFalse(log.contains(off));
        // A sent line starts with the app id and event id, each followed by a tab, and ends with a
        // tab and the sent value.
        assertTrue(Arrays.stream(log.split("\n")).anyMatch(line -> line.endsWith("\t" + on)
                && line.startsWith(SciPloreUtils.APP_ID + "\t" + SciPloreUtils.EVENT_VIEW_LOGS + "\t")));
    }

    private static long minimizedEvents() throws Exception {
        File log = new File(data, "events.log");
        String prefix = SciPloreUtils.APP_ID + "\t" + SciPloreUtils.EVENT_APP_MIN + "\t";
        // Counts minimize lines, with 0 before the service has written any log.
        return log.exists() ? Arrays.stream(read(log).split("\n")).filter(line -> line.startsWith(prefix)).count() : 0;
    }

    @Test
    public void iconifyingANormalWindowSendsMinimized() throws Exception {
        long before = minimizedEvents();
        // Normal to iconified is the transition expected to send one minimize event.
        new SellevoWindowStateListener().windowStateChanged(
                new WindowEvent(new JFrame(), WindowEvent.WINDOW_STATE_CHANGED, Frame.NORMAL, Frame.ICONIFIED));
        // The event arrives on its own thread, so this polls up to 50 times 100 ms (5 s) until the
        // count changes.
        for (int i = 0; i < 50 && minimizedEvents() == before; i++)
            Thread.sleep(100);
        assertEquals(before + 1, minimizedEvents());
    }
}
