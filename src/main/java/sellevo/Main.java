/*
 * Builds the host window, puts the sellevo toolbar on its west side, registers the window and
 * selection listeners, and fills a menu bar with file commands and incoming folder actions, which
 * are also handed to the mode controller. Opening a map refreshes the toolbar tree and, when auto
 * import is on, imports the folders of the monitoring nodes that getAutoImportNodes returns.
 * Saving writes the file and, when backup is allowed, posts the map's first backup and sends later
 * saves under the id that came back. An update check runs after the window is shown.
 */
package sellevo;

import freemind.main.FreeMind;
import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import sellevo.Actions.AddMonitoringDirAction;
import sellevo.Actions.AllUpdateMonitoringAction;
import sellevo.Actions.EditMonitoringDirAction;
import sellevo.Actions.RemoveMonitoringDirAction;
import sellevo.Actions.SmartUpdateMonitoringDirAction;
import sellevo.Actions.ViewLogsAction;
import sellevo.FileFilter.PdfFileFilter;
import sellevo.Gui.Preferences;
import sellevo.Gui.SellevoToolbar;
import sellevo.Listeners.SellevoAttributeListener;
import sellevo.Listeners.SellevoNodeSelectionListener;
import sellevo.Listeners.SellevoWindowStateListener;
import sellevo.Listeners.SellevoWindowsFocusListener;
import sellevo.Listeners.TripleStateItemListener;
import sellevo.Listeners.TripleStateNodeSelectionListener;
import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;

/**
 * Starts the program: the host window with a new map, joined to the sellevo parts.
 */
public class Main {
    final FreeMind frame;
    final MindMapController controller;
    final SellevoToolbar toolbar;
    /**
     * Kept so that open() can reuse its importFolders for the auto import after a map loads.
     */
    private final AllUpdateMonitoringAction updateAllAction;
    /** The id of the open map's backup on the web service, null before its first backup */
    private String backupId;

    public static void main(String[] args) {
        // The whole window is built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The close operation is set after the constructor has already made the frame
                // visible.
                new Main().frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            }
        });
    }

    Main() {
        frame = new FreeMind();
        SciPloreUtils.frame = frame;
        // The cast requires the host to start in mind map mode; any other mode controller throws
        // ClassCastException.
        controller = (MindMapController) frame.getController().getModeController();
        toolbar = new SellevoToolbar(frame.getController());
        frame.getContentPane().add(toolbar, BorderLayout.WEST);
        frame.addWindowStateListener(new SellevoWindowStateListener());
        frame.addWindowFocusListener(new SellevoWindowsFocusListener());
        controller.registerNodeSelectionListener(new SellevoNodeSelectionListener(controller));

        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu(LocalizationSupport.message("file"));
        menuBar.add(file);
        file.add(action("open", e -> open()));
        file.add(action("save", e -> save()));
        Action importPdf = action("import.pdf", e -> importPdf());
        file.add(importPdf);
        file.add(action("preferences", e -> new Preferences(frame).showPrefs()));
        file.add(new ViewLogsAction(controller));

        JMenu folders = new JMenu(LocalizationSupport.message("incoming.folders"));
        menuBar.add(folders);
        Action add = new AddMonitoringDirAction(controller);
        Action edit = new EditMonitoringDirAction(controller);
        Action remove = new RemoveMonitoringDirAction(controller);
        Action update = new SmartUpdateMonitoringDirAction(controller);
        updateAllAction = new AllUpdateMonitoringAction(controller);
        // The menu shows the actions in this order: add, edit, remove, update, update all.
        for (Action action : new Action[]{add, edit, remove, update, updateAllAction}) {
            folders.add(action);
        }
        Action autoUpdate = tripleStateMenu(folders, "auto.update", SciPloreUtils.AUTO_UPDATE);
        Action subfolders = tripleStateMenu(folders, "subfolders", SciPloreUtils.SUBFOLDERS);
        // The same Action objects go to the controller, so when the controller enables or disables
        // them, the menu items change with them.
        controller.setMonitoringActions(add, edit, remove, update, updateAllAction, autoUpdate, subfolders);
        controller.setImportActions(importPdf);
        frame.setJMenuBar(menuBar);

        frame.setVisible(true);
        SciPloreUpdateCheck.checkForUpdate(frame);
    }

    /**
     * Wraps a listener in an Action named by a localized key, so lambdas can be used as menu
     * entries.
     */
    private static Action action(String key, final ActionListener listener) {
        return new AbstractAction(LocalizationSupport.message(key)) {
            public void actionPerformed(ActionEvent e) {
                listener.actionPerformed(e);
            }
        };
    }

    /**
     * Adds a submenu of on / off / default items for the attribute of the selected monitoring node.
     * @return the action that enables the submenu
     */
    private Action tripleStateMenu(JMenu parent, String key, String attribute) {
        // The action does nothing when run. It exists so that the returned Action can enable or
        // disable the whole submenu.
        JMenu menu = new JMenu(action(key, e -> { }));
        JCheckBoxMenuItem on = new JCheckBoxMenuItem(LocalizationSupport.message("on"));
        JCheckBoxMenuItem off = new JCheckBoxMenuItem(LocalizationSupport.message("off"));
        JCheckBoxMenuItem def = new JCheckBoxMenuItem(LocalizationSupport.message("default"));
        // One listener serves all three items, so it can handle them as a group for the attribute.
        TripleStateItemListener listener = new TripleStateItemListener(controller, attribute, on, off, def);
        for (JMenuItem item : new JMenuItem[]{on, off, def}) {
            item.addItemListener(listener);
            menu.add(item);
        }
        // A selection listener updates the three items each time another node is selected.
        controller.registerNodeSelectionListener(new TripleStateNodeSelectionListener(attribute, on, off, def));
        parent.add(menu);
        return menu.getAction();
    }

    /**
     * Returns null when the user cancels, and the callers treat that as "do nothing".
     */
    private File chooseFile(boolean save) {
        JFileChooser chooser = new JFileChooser();
        int answer = save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame);
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** Opens a map, then updates its incoming folders that are set to auto update. */
    private void open() {
        File file = chooseFile(false);
        if (file == null) {
            return;
        }
        try {
            controller.load(file);
        } catch (IOException e) {
            frame.getController().errorMessage(e.getMessage());
            return;
        }
        // A newly loaded map has no backup id yet, so its first backed-up save posts a new copy
        // instead of overwriting the backup of the map that was open before.
        backupId = null;
        toolbar.updateTree();
        if (SellevoPreferences.getAutoImport()) {
            List<MindMapNode> nodes = SciPloreUtils.getAutoImportNodes(controller.getMap().getRootNode(), true);
            // An empty list is skipped, so the modal wait dialog does not open for nothing.
            if (!nodes.isEmpty()) {
                updateAllAction.importFolders(nodes);
            }
        }
    }

    /** Saves the map to its file (asking for one the first time) and backs it up when backup is on. */
    private void save() {
        File file = controller.getMap().getFile();
        // Only a map that was never saved asks for a file, and the assignment inside the condition
        // keeps the chosen file. Canceling the chooser saves nothing.
        if (file == null && (file = chooseFile(true)) == null) {
            return;
        }
        try {
            controller.save(file);
            if (SellevoPreferences.getAllowBackup()) {
                // The backup sends the file just written, read back as UTF-8 text.
                String mindmap = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // The first backup of this map posts it and keeps the returned id; later saves put
                // the new version under that id.
                if (backupId == null) {
                    backupId = SciPloreWebClient.postMindMap(mindmap, file.getName());
                } else {
                    SciPloreWebClient.putMindMap(mindmap, backupId, file.getName());
                }
            }
        } catch (IOException e) {
            // The error message is shown in the host window; a failed save leaves backupId as it
            // was.
            frame.getController().errorMessage(e.getMessage());
        }
    }

    /** Imports a PDF's bookmarks, comments and highlights under the selected node. */
    private void importPdf() {
        File file = chooseFile(false);
        if (file == null) {
            return;
        }
        // Only files the PDF filter accepts get through; any other file shows an error and nothing
        // is inserted.
        if (!new PdfFileFilter().accept(file)) {
            JOptionPane.showMessageDialog(frame, LocalizationSupport.message("only.pdf.files.can.be.imported"),
                    LocalizationSupport.message("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        MindMapNode selected = controller.getSelected();
        // The BibTeX file is read again on each import, so the node gets the current entry data.
        MindMapNode node = BookmarkMindMapNode.getBookmarksFromFile(file, frame.getController(),
                BookmarkMindMapNode.ReadBibtexFile());
        // The imported tree becomes the last child of the node that is selected when the import
        // runs.
        controller.insertNodeInto(node, selected, selected.getChildCount());
        // The attribute listener is attached after the node is inserted. Only later attribute
        // edits reach it, not the rows that were added during the import.
        node.getAttributes().addTableModelListener(
                new SellevoAttributeListener(node.getAttributes(), SciPloreUtils.EVENT_BIB_LINKED));
    }
}
