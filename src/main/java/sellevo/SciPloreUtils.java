/*
 * Static helpers used across the sellevo code: they pack a map's text into a zip archive, write to
 * java.util.logging, run the start-time checks against stored preferences and the web service, and
 * read the attributes that mark a node as a monitoring node. The start checks read and write
 * SellevoPreferences, so each call changes what the next one sees: counters grow by one per call,
 * and the update and IR notices stop appearing once shown. The node helpers combine per-node
 * attribute values with the global preference defaults and walk a node's subtree recursively.
 */
package sellevo;

import freemind.controller.Controller;
import freemind.main.FreeMind;
import freemind.main.FreeMindMain;
import freemind.modes.MindMapNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.sciplore.xml.XmlApplication;

import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;

/**
 * Helpers shared by the sellevo classes: the application's constants, logging, the start checks
 * and the rules of monitoring nodes.
 */
public class SciPloreUtils {
    public static final String APP_ID = "sellevo";
    /**
     * checkForUpdate compares this number with the version the web service reports, so "0.7"
     * counts as newer while "0.6" or "0.55" do not.
     */
    public static final double APP_VERSION_Double = 0.6;
    public static final String APP_VERSION_SHORT = "0.6";
    public static final double PREF_VERSION_Double = 1.0;

    /** Usage events sent to the web service */
    public static final short EVENT_BIB_LINKED = 1;
    public static final short EVENT_BACKUP = 2;
    public static final short EVENT_IRMM = 3;
    public static final short EVENT_IRLD = 4;
    public static final short EVENT_AUTO_IMPORT = 5;
    public static final short EVENT_VIEW_LOGS = 6;
    public static final short EVENT_APP_MIN = 7;
    public static final short EVENT_APP_MAX = 8;

    /** Attributes of a monitoring node: its folder, and its settings ("1" on, "0" off, "2" default) */
    public static final String MONITORING_DIR = "sellevo_monitoring_dir";
    public static final String AUTO_UPDATE = "sellevo_auto_update";
    public static final String SUBFOLDERS = "sellevo_subfolders";

    /** Attribute that holds a node's BibTeX key */
    public static final String SELLEVO_REFKEY_NAME = "bibtexkey";

    public static final ArrayList<String> DEFAULT_FILE_TYPES = new ArrayList<String>(Arrays.asList(".pdf"));

    /** The IR notice is shown at this start */
    private static final int IR_NOTIFICATION_STARTS = 5;

    /**
     * Parent window for the IR notice; when it is null the dialog has no owner.
     */
    public static FreeMindMain frame;

    /**
     * One generator shared by all getRandom calls.
     */
    private static final Random random = new Random();

    public static byte[] zip(String text) {
        // The try-with-resources closes the zip stream before toByteArray is read, and closing
        // writes the archive's closing records; bytes read inside the block would form an
        // incomplete archive.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The result is a single-entry archive named "mindmap.mm" that holds the text as
            // UTF-8.
            zip.putNextEntry(new ZipEntry("mindmap.mm"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static String parseBoolean(Boolean value) {
        // The argument is unboxed, so a null value throws NullPointerException; true gives "1" and
        // false gives "0", the same encoding isOn reads back.
        return value ? "1" : "0";
    }

    public static void log(String className, String msg, Level level) {
        Logger.getLogger(className).log(level, msg);
    }

    public static void logException(String className, Exception e, Level level) {
        // The full stack trace becomes the log message, written to the logger of the given class
        // name.
        log(className, getStackTraceAsString(e), level);
    }

    public static String getStackTraceAsString(Exception e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    /**
     * Tells the user once of each version newer than this one that the web service names.
     */
    public static void checkForUpdate(FreeMind f) {
        if (!SellevoPreferences.getUpdateInfo()) {
            return;
        }
        XmlApplication app = SciPloreWebClient.checkVersion();
        // Returns early when the notice is turned off, the service gave no answer or no version,
        // or the user was already told of exactly this version; the check compares strings, so
        // "0.70" and "0.7" count as different.
        if (app == null || app.getVersion() == null || app.getVersion().equals(SellevoPreferences.getInformedUpdateVersion())) {
            return;
        }
        try {
            // Example: a reported "0.7" parses to 0.7 > 0.6 and goes on to the dialog, while "0.6"
            // stops here. A version such as "1.0-beta" fails to parse and is only logged.
            if (Double.parseDouble(app.getVersion()) <= APP_VERSION_Double) {
                return;
            }
        } catch (NumberFormatException e) {
            log(SciPloreUtils.class.getName(), "Unknown version: " + app.getVersion(), Level.WARNING);
            return;
        }
        JOptionPane.showMessageDialog(f, MessageFormat.format(LocalizationSupport.message("new.version.available"),
                app.getName(), app.getVersion(), app.getReleaseNote()), LocalizationSupport.message("update"),
                JOptionPane.INFORMATION_MESSAGE);
        // Stored only after the dialog, so the next call with the same version returns at the
        // equality check above.
        SellevoPreferences.setInformedUpdateVersion(app.getVersion());
    }

    public static void checkStartCounter() {
        // Adds one per call; nothing here caps the counter.
        SellevoPreferences.setStartCounter(SellevoPreferences.getStartCounter() + 1);
    }

    public static void checkIrNotification() {
        // The counter is incremented and saved on every call, even after the notice has been
        // turned off.
        int starts = SellevoPreferences.getIrNotificationCounter() + 1;
        SellevoPreferences.setIrNotificationCounter(starts);
        // With IR_NOTIFICATION_STARTS at 5, the fifth call shows the notice (counter 5) and clears
        // the flag, so later calls never show it again.
        if (SellevoPreferences.getShowIrNotification() && starts >= IR_NOTIFICATION_STARTS) {
            JOptionPane.showMessageDialog(frame == null ? null : frame.getJFrame(),
                    LocalizationSupport.message("ir.notification"), LocalizationSupport.message("ir.notification.title"),
                    JOptionPane.INFORMATION_MESSAGE);
            SellevoPreferences.setShowIrNotification(false);
        }
    }

    public static int getRandom(int n) {
        // Uniform in 0..n-1; n must be positive or nextInt throws IllegalArgumentException.
        return random.nextInt(n);
    }

    public static boolean isMonitoringNode(MindMapNode node) {
        // A node counts as monitoring when the folder attribute is present at all, whatever its
        // value; a null node gives false.
        return node != null && node.getAttribute(MONITORING_DIR) != null;
    }

    public static boolean isAutoUpdate(MindMapNode node) {
        // An explicit "1" or "0" on the node wins; any other value, or a missing attribute, falls
        // back to the global auto-update preference.
        return isOn(node.getAttribute(AUTO_UPDATE), SellevoPreferences.getAutoMonDir());
    }

    public static boolean isImportSubfolders(MindMapNode node) {
        return isOn(node.getAttribute(SUBFOLDERS), SellevoPreferences.getImportSubfolders());
    }

    /** "1" is on, "0" off, anything else the default */
    private static boolean isOn(String value, boolean defaultValue) {
        // Example: with a default of true, "1" and "2" give true, "0" gives false, and null gives
        // true.
        if ("1".equals(value)) {
            return true;
        }
        if ("0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * @return the monitoring nodes under root (root included), with onlyAuto those set to auto update
     */
    public static List<MindMapNode> getAutoImportNodes(MindMapNode root, boolean onlyAuto) {
        List<MindMapNode> nodes = new ArrayList<MindMapNode>();
        // Pre-order walk: each node is added before its descendants, so the list follows the map
        // from top to bottom.
        if (isMonitoringNode(root) && (!onlyAuto || isAutoUpdate(root))) {
            nodes.add(root);
        }
        for (MindMapNode child : root.getChildren()) {
            // The recursion goes as deep as the subtree does.
            nodes.addAll(getAutoImportNodes(child, onlyAuto));
        }
        return nodes;
    }

    /**
     * @return the absolute path of the file the node links to, a relative link taken from the map's
     *         folder; null when the node has no link
     */
    public static String getLink(MindMapNode node, Controller controller) {
        String link = node.getLink();
        if (link == null || link.isEmpty()) {
            return null;
        }
        File file = new File(link);
        // On an unsaved map there is no map file, so a relative link stays relative and
        // getAbsoluteFile below resolves it against the process's working directory.
        if (!file.isAbsolute() && controller.getMap().getFile() != null) {
            file = new File(controller.getMap().getFile().getAbsoluteFile().getParentFile(), link);
        }
        // normalize removes "." and ".." steps; for example, a map at /m/x/map.mm with the link
        // "../other/a.pdf" gives /m/other/a.pdf.
        return file.getAbsoluteFile().toPath().normalize().toString();
    }
}
