/*
 * Drives the monitoring actions end to end on a real mind map controller. setUp builds a temporary
 * folder holding two PDFs, a text file and a subfolder with one more PDF, inserts a node to
 * receive them, and opens the watch-folder panel whose tree lists monitoring nodes. Each test runs
 * actions on the Event Dispatch Thread through run, which answers the folder chooser from a
 * background thread. The checks compare the node's children with the files on disk and ask the
 * panel tree whether the node is listed, covering import, both update actions, removal, cancelling
 * and dragging rows out of the tree.
 */
package sellevo.Actions;

import freemind.main.FreeMind;
import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;
import freemind.modes.mindmapmode.MindMapNodeModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.Before;
import org.junit.Test;

import sellevo.Gui.MonDirJTree;
import sellevo.Gui.Transferable.NodeTransferable;
import sellevo.Gui.WatchFolderPanel;
import sellevo.Preferences.SellevoPreferences;
import sellevo.SciPloreUtils;

import static org.junit.Assert.*;

public class MonitoringActionsTest {
    private File dir;
    private MindMapController controller;
    private MindMapNode node;
    private MonDirJTree tree;

    @Before
    public void setUp() throws Exception {
        // Stored preferences from earlier runs would change the import defaults, so the preference
        // node is emptied before each test.
        Preferences.userRoot().node("SellevoPreferences").clear();
        // Without this setting the subfolder "sub" would not be imported as a child node.
        SellevoPreferences.setImportSubfolders(true);
        dir = Files.createTempDirectory("incoming").toFile();
        new File(dir, "sub").mkdir();
        for (String name : new String[]{"a.pdf", "b.pdf", "c.txt", "sub/d.pdf"}) {
            write(name);
        }
        File map = new File(Files.createTempDirectory("map").toFile(), "test.mm");
        // The frame, node and panel are built on the Event Dispatch Thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            controller = (MindMapController) new FreeMind().getController().getModeController();
            MindMapNodeModel model = new MindMapNodeModel(controller.getFrame(), controller.getMap());
            model.setText("incoming");
            node = model;
            controller.insertNodeInto(node, controller.getMap().getRootNode(), 0);
            tree = find(new WatchFolderPanel(controller), MonDirJTree.class);
            // The actions work on the selected node, so it must be selected before any of them
            // runs.
            controller.select(node);
        });
        // relative links (the default) run through "../" to the folder
        controller.save(map);
    }

    @Test
    public void importsUpdatesAndRemovesFolder() throws Exception {
        run(new AddMonitoringDirAction(controller), dir);
        // Only .pdf files become nodes, so c.txt is left out, and the subfolder follows the files
        // as its own node.
        assertEquals(Arrays.asList("a.pdf", "b.pdf", "sub"), texts(node));
        MindMapNode sub = node.getChildren().get(2);
        assertEquals(Arrays.asList("d.pdf"), texts(sub));
        assertTrue(listed());

        write("e.pdf");
        // Smart update keeps the existing children and appends the new file at the end; null means
        // no chooser is expected.
        run(new SmartUpdateMonitoringDirAction(controller), null);
        assertEquals(Arrays.asList("a.pdf", "b.pdf", "sub", "e.pdf"), texts(node));
        write("sub/f.pdf");
        run(new AllUpdateMonitoringAction(controller), null);
        // Still four children, because the full update adds f.pdf inside sub rather than a new
        // node at this level.
        assertEquals(4, node.getChildCount());
        assertEquals(Arrays.asList("d.pdf", "f.pdf"), texts(sub));

        run(new RemoveMonitoringDirAction(controller), null);
        assertFalse(SciPloreUtils.isMonitoringNode(node));
        assertFalse(listed());
        // Removing monitoring drops the folder attribute and the panel entry but keeps the
        // imported children.
        assertEquals(4, node.getChildCount());
    }

    @Test
    public void cancellingTheChooserChangesNothing() throws Exception {
        // A folder named "cancel" makes run press Cancel instead of approving.
        run(new AddMonitoringDirAction(controller), new File("cancel"));
        assertFalse(SciPloreUtils.isMonitoringNode(node));
        assertEquals(0, node.getChildCount());
        assertFalse(listed());
    }

    @Test
    public void dragHandsOverEverySelectedNode() throws Exception {
        run(new AddMonitoringDirAction(controller), dir);
        List<MindMapNode> dragged = new ArrayList<MindMapNode>(node.getChildren().subList(0, 2));
        Clipboard clipboard = new Clipboard("drag");
        SwingUtilities.invokeAndWait(() -> {
            tree.addSelectionPath(tree.getPath(dragged.get(0)));
            tree.addSelectionPath(tree.getPath(dragged.get(1)));
            // Exports to a private clipboard rather than the system one, so the test neither
            // depends on nor disturbs the desktop clipboard.
            tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
        });
        // The transferred data is the list of selected nodes in selection order, both through the
        // tree's transfer handler and through a directly built transferable.
        assertEquals(dragged, clipboard.getData(NodeTransferable.sellevoNodeFlavor));
        assertEquals(dragged, new NodeTransferable(tree.getSelectionPaths()).getTransferData(NodeTransferable.sellevoNodeFlavor));
    }

    @Test
    public void dragFromEmptySpaceWithNothingSelectedDragsNothing() throws Exception {
        run(new AddMonitoringDirAction(controller), dir);
        SwingUtilities.invokeAndWait(() -> {
            tree.clearSelection();
            // The press at y 500 lies below the rows, and five drag events then move down in steps
            // of 10 to y 550; a drag that starts on empty space must not select anything.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 500, 1,
                    false, MouseEvent.BUTTON1));
            for (int y = 510; y <= 550; y += 10)
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, y,
                        0, false, MouseEvent.NOBUTTON));
        });
        assertNull(tree.getSelectionPaths());
    }

    private void write(String name) throws Exception {
        // Every file gets the same short PDF header as its content; the name is relative to dir
        // and may include the subfolder.
        Files.write(new File(dir, name).toPath(), "%PDF-1.4".getBytes());
    }

    private boolean listed() {
        // True while the root of the panel tree lists the node as one of its monitoring entries.
        return ((MindMapNode) tree.getModel().getRoot()).getChildren().contains(node);
    }

    private static List<String> texts(MindMapNode parent) {
        List<String> texts = new ArrayList<String>();
        for (MindMapNode child : parent.getChildren()) {
            texts.add(child.getText());
        }
        return texts;
    }

    /**
     * Runs the action on the EDT; a file chooser it shows gets folder, or is cancelled when the
     * folder's name is "cancel".
     */
    private static void run(Action action, File folder) throws Exception {
        // Polls every 50 ms for a showing window that contains a file chooser. The action holds
        // the Event Dispatch Thread inside its modal dialog, so the answer is queued with
        // invokeLater and runs in the dialog's own event loop.
        Thread chooserThread = new Thread(() -> {
            while (true) {
                for (Window window : Window.getWindows()) {
                    JFileChooser chooser = window.isShowing() ? find(window, JFileChooser.class) : null;
                    if (chooser != null) {
                        SwingUtilities.invokeLater(() -> {
                            chooser.setSelectedFile(folder);
                            if (folder.getName().equals("cancel")) chooser.cancelSelection();
                            else chooser.approveSelection();
                        });
                        // Each run answers one chooser, and then the thread ends.
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // Daemon, so a poller that never finds a chooser cannot keep the JVM alive.
        chooserThread.setDaemon(true);
        // The poller runs only when a folder is given; actions that show no chooser get null.
        if (folder != null) chooserThread.start();
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
    }

    private static <T> T find(Component component, Class<T> type) {
        // Depth-first search that returns the first component of the given type, checking the
        // starting component first.
        if (type.isInstance(component)) return type.cast(component);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
