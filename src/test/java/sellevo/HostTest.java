/*
 * Checks the watch-folder panel and PDF import inside a full FreeMind frame. The panel tree must
 * track monitoring nodes as the map changes, open its editor on F2 and Enter, and ignore double
 * clicks on empty space. A PDF node must keep its link and sellevo attributes across save and
 * reload. JUnit builds a new instance for every test, and with it a new frame and controller;
 * monitoringNode adds a node whose monitoring folder attribute points at the temporary folder, and
 * findTree locates the panel's tree.
 */
package sellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import freemind.main.FreeMind;
import freemind.modes.MindMapNode;
import freemind.modes.NodeAdapter;
import freemind.modes.attributes.Attribute;
import freemind.modes.mindmapmode.MindMapController;
import freemind.view.mindmapview.NodeView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sellevo.Gui.MonDirJTree;
import sellevo.Gui.WatchFolderPanel;

/** The project's code on the host stand-in. */
public class HostTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FreeMind frame = new FreeMind();
    private final MindMapController controller = (MindMapController) frame.getController().getModeController();

    /**
     * Depth-first search; on a match inside a nested container it searches that container a second
     * time to return the tree.
     */
    static MonDirJTree findTree(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof MonDirJTree)
                return (MonDirJTree) component;
            if (component instanceof Container && findTree((Container) component) != null)
                return findTree((Container) component);
        }
        return null;
    }

    private MindMapNode monitoringNode(String text) {
        MindMapNode root = controller.getMap().getRootNode();
        // Appended as the root's last child, so monitoring nodes appear in the order they are
        // created.
        MindMapNode node = controller.addNewNode(root, root.getChildCount(), false);
        node.setUserObject(text);
        // This attribute row alone makes the node a monitoring node.
        node.getAttributes().addRow(new Attribute(SciPloreUtils.MONITORING_DIR, tmp.getRoot().getPath()));
        return node;
    }

    @Test
    public void incomingFoldersFollowTheMap() throws Exception {
        MindMapNode inbox = monitoringNode("Inbox");
        MonDirJTree tree = findTree(new WatchFolderPanel(controller));
        MindMapNode listRoot = (MindMapNode) tree.getModel().getRoot();
        // The panel lists only monitoring nodes, so nothing else on the map shows here.
        assertEquals(1, listRoot.getChildCount());
        assertTrue(inbox.getParentNode() == controller.getMap().getRootNode());
        int rows = tree.getRowCount();

        controller.addNewNode(inbox, 0, false).setUserObject("paper");
        // The new child adds one visible row, showing that the panel tree follows insertions under
        // a listed node.
        assertEquals(rows + 1, tree.getRowCount());

        MindMapNode later = monitoringNode("Later");
        // A monitoring node added after the panel was built joins the list at once, in map order.
        assertEquals(later, listRoot.getChildAt(1));
        later.getAttributes().removeRow(0);
        // Removing the attribute row takes the node off the list again.
        assertEquals(1, listRoot.getChildCount());
    }

    /** Focuses the tree (its cell editor edits only then) and hands the key to its key listeners. */
    private static void press(MonDirJTree tree, int key) throws Exception {
        // Tries up to 50 times, 100 ms apart, because focus moves asynchronously.
        for (int i = 0; i < 50 && !tree.hasFocus(); i++) {
            SwingUtilities.invokeAndWait(tree::requestFocusInWindow);
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            // Calls the key listeners directly instead of posting the event, so focus handling and
            // key bindings play no part.
            for (KeyListener listener : tree.getKeyListeners())
                listener.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
        });
    }

    @Test
    public void f2AndEnterOpenTheEditorInThePanelTree() throws Exception {
        MindMapNode paper = controller.addNewNode(monitoringNode("Inbox"), 0, false);
        paper.setUserObject("paper");
        WatchFolderPanel panel = new WatchFolderPanel(controller);
        MonDirJTree tree = findTree(panel);
        // The tree can only take focus, which the editor needs, once the panel is shown in a
        // visible frame.
        frame.insertComponentIntoHorizontalSplitPane(panel);
        frame.setVisible(true);
        try {
            // without a selection neither key does anything
            tree.clearSelection();
            press(tree, KeyEvent.VK_F2);
            press(tree, KeyEvent.VK_ENTER);
            assertFalse(tree.isEditing());
            assertEquals(0, paper.getChildCount());

            tree.setSelectionPath(tree.getPath(paper));
            // F2 edits the selected node in place.
            press(tree, KeyEvent.VK_F2);
            assertTrue(tree.isEditing());
            assertEquals(paper, tree.getEditingPath().getLastPathComponent());
            SwingUtilities.invokeAndWait(tree::cancelEditing);
            // Enter instead adds a new child under the selected node and starts editing it, which
            // is why the last child is the one being edited.
            press(tree, KeyEvent.VK_ENTER);
            assertTrue(tree.isEditing());
            MindMapNode child = (MindMapNode) paper.getChildAt(paper.getChildCount() - 1);
            assertEquals(child, tree.getEditingPath().getLastPathComponent());

            // the typed text reaches the map, and the panel tree hears of it at the child's panel path
            List<TreeModelEvent> changes = new ArrayList<TreeModelEvent>();
            // A NodeView subclass serves as the listener; only its treeNodesChanged override
            // records anything.
            tree.getModel().addTreeModelListener(new NodeView() {
                public void treeNodesChanged(TreeModelEvent e) {
                    changes.add(e);
                }
            });
            SwingUtilities.invokeAndWait(() -> {
                // the editor's container is the tree's last component, its text field inside it
                Container editor = (Container) tree.getComponent(tree.getComponentCount() - 1);
                ((JTextField) editor.getComponent(0)).setText("New child typed");
                // stopEditing commits the typed text through the editor into the map node.
                tree.stopEditing();
            });
            assertEquals("New child typed", child.getText());
            // The change must be reported at paper's path in the panel tree, not in the map's own
            // tree, with the new child among the changed children.
            assertTrue(changes.stream().anyMatch(e -> e.getTreePath().equals(tree.getPath(paper))
                    && Arrays.asList(e.getChildren()).contains(child)));
        } finally {
            // Disposed in finally so a failed assertion does not leave the frame open.
            frame.dispose();
        }
    }

    @Test
    public void doubleClickBesideTheRowsOpensNothing() throws Exception {
        monitoringNode("Inbox");
        MonDirJTree tree = findTree(new WatchFolderPanel(controller));
        List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that the click handling throws on the Event Dispatch Thread reach the default
        // handler, so they are collected here, and the old handler is restored afterwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Two press-and-release pairs at (5, 500), below the rows, with click counts 1 and
                // 2, form a double click on empty space.
                for (int click = 1; click <= 2; click++)
                    for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                        tree.dispatchEvent(new MouseEvent(tree, id, 0, 0, 5, 500, click, false, MouseEvent.BUTTON1));
            });
            // the click timer handles the double click after the multi-click interval
            Thread.sleep((Integer) Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval") + 500);
            // Flushes any event the timer queued before the exceptions are checked.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Compared with an empty list so that a failure prints the exceptions caught.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    @Test
    public void pdfNodeSurvivesSaveAndOpen() throws Exception {
        File map = tmp.newFile("map.mm");
        // The map is saved first so that the PDF beside it is linked by the relative name
        // "paper.pdf".
        controller.save(map);
        File pdf = tmp.newFile("paper.pdf");
        Files.copy(getClass().getResourceAsStream("paper.pdf"), pdf.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MindMapNode node = BookmarkMindMapNode.getBookmarksFromFile(pdf, frame.getController(), null);
        controller.insertNodeInto(node, controller.getMap().getRootNode(), 0);
        // The timestamp set during import is kept to compare after reloading.
        Date updated = ((NodeAdapter) node).getSELLEVOAttributes().getBookmarksUpdated();
        controller.save(map);

        MindMapController opened = (MindMapController) new FreeMind().getController().getModeController();
        // A fresh frame reads the file back, so every checked value comes from the saved map.
        opened.load(map);
        MindMapNode loaded = opened.getMap().getRootNode().getChildren().get(0);
        assertEquals("paper.pdf", loaded.getLink());
        assertEquals(SellevoAttributes.LinkType.document, ((NodeAdapter) loaded).getSELLEVOAttributes().getLinkType());
        assertEquals(updated, ((NodeAdapter) loaded).getSELLEVOAttributes().getBookmarksUpdated());
        assertEquals(SellevoAttributes.LinkType.bookmark,
                ((NodeAdapter) loaded.getChildren().get(0)).getSELLEVOAttributes().getLinkType());
    }
}
