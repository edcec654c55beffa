/*
 * Checks that building Main opens a visible frame with the toolbar in its content pane and two
 * menus, and that the toolbar's onShow puts a split pane with a WatchFolderPanel on the left. It
 * also checks that saving through the first menu stores a backup for user grace on the local web
 * service. Preferences are reset and filled in before construction, and the DialogCloser disposes
 * any message dialog that would block the event thread. The two saves must add exactly one backup
 * file, and that file must hold the text from the second save.
 */
package sellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import freemind.modes.MindMapNode;
import freemind.modes.attributes.Attribute;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sellevo.Gui.WatchFolderPanel;
import sellevo.Preferences.SellevoPreferences;

public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startJoinsTheToolbarAndMenuAndSaveBacksUp() throws Exception {
        File data = TestSupport.startService();
        // The entry starts with a newline so it lands on its own line even if the file does not
        // end with one; APPEND keeps the users other tests wrote, since the service and its data
        // folder live for the whole JVM.
        Files.write(new File(data, "users.properties").toPath(), "\ngrace=hopper\n".getBytes("UTF-8"),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        TestSupport.resetPreferences();
        SellevoPreferences.setVersion(SciPloreUtils.APP_VERSION_Double);
        SellevoPreferences.setPrefVersion(SciPloreUtils.PREF_VERSION_Double);
        SellevoPreferences.setAllowUsageMining(false);
        // Must succeed before Main is built, because the backups counted below are expected in
        // grace's folder.
        assertTrue(SellevoPreferences.validateBackupEntry("grace", "hopper"));
        // A one-element array lets the lambda run on the event thread hand the new Main back,
        // since a lambda can only capture effectively final locals.
        final Main[] main = new Main[1];
        try (TestSupport.DialogCloser closer = new TestSupport.DialogCloser()) {
            SwingUtilities.invokeAndWait(() -> main[0] = new Main());
        }
        assertTrue(main[0].frame.isVisible());
        assertTrue(main[0].toolbar.getParent() == main[0].frame.getContentPane());
        assertEquals(2, main[0].frame.getJMenuBar().getMenuCount());
        SwingUtilities.invokeAndWait(() -> main[0].toolbar.onShow());
        // The cast fails, and so does the test, if component 1 of the content pane is not a split
        // pane after onShow.
        JSplitPane split = (JSplitPane) main[0].frame.getContentPane().getComponent(1);
        assertTrue(split.getLeftComponent() instanceof WatchFolderPanel);

        // a monitoring node without the auto-update and subfolder attributes can be selected
        MindMapNode root = main[0].controller.getMap().getRootNode();
        MindMapNode inbox = main[0].controller.addNewNode(root, 0, false);
        inbox.getAttributes().addRow(new Attribute(SciPloreUtils.MONITORING_DIR, tmp.getRoot().getPath()));
        SwingUtilities.invokeAndWait(() -> main[0].controller.select(inbox));

        File backupFolder = new File(data, "mindmaps/grace");
        // Backups from earlier runs may already be in the folder, so only the change in count is
        // checked; a folder that does not exist yet counts as 0.
        int earlier = backupFolder.exists() ? backupFolder.list().length : 0;
        main[0].controller.save(tmp.newFile("map.mm"));
        // Item 1 of menu 0 is the save action clicked twice below.
        JMenuItem save = main[0].frame.getJMenuBar().getMenu(0).getItem(1);
        SwingUtilities.invokeAndWait(save::doClick);
        main[0].controller.getMap().getRootNode().setUserObject("Second version");
        SwingUtilities.invokeAndWait(save::doClick);
        // Two clicks add one file: the second save must replace the backup made by the first
        // rather than add another.
        assertEquals(earlier + 1, backupFolder.list().length);
        String backups = "";
        // The new backup's file name is not known, so every backup is read and searched for the
        // second text.
        for (File backup : backupFolder.listFiles())
            backups += new String(Files.readAllBytes(backup.toPath()), "UTF-8");
        assertTrue(backups.contains("Second version"));
        main[0].frame.dispose();
    }
}
