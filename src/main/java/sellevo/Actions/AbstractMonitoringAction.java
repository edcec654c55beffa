package sellevo.Actions;

import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

import sellevo.BibTex;
import sellevo.BookmarkMindMapNode;
import sellevo.FileFilter.MonDirFileFilter;
import sellevo.Gui.WaitDialog;
import sellevo.Localization.LocalizationSupport;
import sellevo.SciPloreUtils;
import sellevo.SellevoAttributes;

/**
 * Base of the incoming folder actions: imports the files of monitored folders as children of
 * their monitoring nodes while a WaitDialog shows which folder is read.
 */
public abstract class AbstractMonitoringAction extends AbstractAction {

    protected MindMapController controller;

    public AbstractMonitoringAction(String key, MindMapController controller) {
        super(LocalizationSupport.message(key));
        this.controller = controller;
    }

    /**
     * Imports the files of the given monitoring nodes' folders that the nodes do not link to yet.
     * Returns when the import is done or canceled through the dialog.
     */
    public void importFolders(List<MindMapNode> nodes) {
        // Must be a MyTask and not a plain Task, or the dialog's events would never reach it.
        Task task = new MyTask(nodes);
        WaitDialog dialog = new WaitDialog(controller.getFrame(), task);
        // Both directions are wired: the dialog hears the task's folder and done events, and the
        // task hears the dialog's cancel.
        task.addPropertyChangeListener(dialog);
        dialog.addPropertyChangeListener(task);
        // The task starts before the dialog is shown, because setVisible below returns only when
        // the dialog closes.
        task.execute();
        // On the EDT done() cannot run before the dialog's own event loop does, so it closes it,
        // even when the background work is already over.
        dialog.setVisible(true);
    }

    /**
     * Builds the new nodes in the background as pairs {new node, parent}, a parent before its
     * children, and inserts them into the map on the EDT unless canceled.
     */
    public class Task extends SwingWorker<List<MindMapNode[]>, Object> implements PropertyChangeListener {
        private List<MindMapNode> nodes;
        private MonDirFileFilter filter = new MonDirFileFilter();
        private HashMap<String, Collection<BibTex>> bibTexMap;

        public Task(List<MindMapNode> nodes) {
            this.nodes = nodes;
        }

        @Override
        protected List<MindMapNode[]> doInBackground() {
            // The BibTeX map is read once per run, off the EDT, and shared by every monitoring
            // node and file of the run.
            bibTexMap = BookmarkMindMapNode.ReadBibtexFile();
            List<MindMapNode[]> result = new ArrayList<MindMapNode[]>();
            for (MindMapNode node : nodes) {
                // Each monitoring node has its own set. A file is skipped when any node at any
                // depth under its monitoring node links to it.
                Set<Path> linked = new HashSet<Path>();
                collectLinks(node, linked);
                // When the folder is missing or unreadable, listFiles gives null and nothing is
                // imported for that node.
                importFolder(new File(node.getAttribute(SciPloreUtils.MONITORING_DIR)), node,
                        SciPloreUtils.isImportSubfolders(node), linked, result);
            }
            return result;
        }

        private void collectLinks(MindMapNode node, Set<Path> linked) {
            // Nodes without a link add null. No file path ever equals null.
            linked.add(getLinkPath(node));
            for (MindMapNode child : node.getChildren()) {
                collectLinks(child, linked);
            }
        }

        private void importFolder(File dir, MindMapNode parent, boolean subfolders, Set<Path> linked,
                                  List<MindMapNode[]> result) {
            // Fired before listing, so the dialog names even a folder that turns out unreadable.
            firePropertyChange("watchFolder", null, dir.getPath());
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            // Sorting gives a stable order to the queued children.
            Arrays.sort(files);
            for (File file : files) {
                // Checked for each entry, so a cancel stops within one file. done() then drops
                // everything queued so far.
                if (isCancelled()) {
                    return;
                }
                if (file.isDirectory()) {
                    if (subfolders) {
                        // The folder node is queued before its contents, which keeps every parent
                        // ahead of its children in the result.
                        importFolder(file, getFolderNode(file, parent, result), true, linked, result);
                    }
                } else if (filter.accept(file) && !linked.contains(normalize(file))) {
                    // The node is only built here. It is inserted into the map on the EDT in
                    // done().
                    MindMapNode child = BookmarkMindMapNode.getBookmarksFromFile(file, controller.getController(), bibTexMap);
                    result.add(new MindMapNode[]{child, parent});
                }
            }
        }

        /**
         * The child of parent that links to dir, or a new one that is queued for insertion.
         */
        private MindMapNode getFolderNode(File dir, MindMapNode parent, List<MindMapNode[]> result) {
            // A newly created folder node has no children, so every subfolder below it also gets a
            // new node.
            for (MindMapNode child : parent.getChildren()) {
                // Reusing the linked child keeps a re-run from adding a second node for the same
                // folder.
                if (normalize(dir).equals(getLinkPath(child))) {
                    return child;
                }
            }
            MindMapNode node = new BookmarkMindMapNode(dir, dir.getName(), controller.getController(),
                    SellevoAttributes.LinkType.document);
            result.add(new MindMapNode[]{node, parent});
            return node;
        }

        private Path getLinkPath(MindMapNode node) {
            String link = SciPloreUtils.getLink(node, controller.getController());
            return link == null ? null : Paths.get(link);
        }

        private Path normalize(File file) {
            return file.toPath().toAbsolutePath().normalize();
        }

        @Override
        protected void done() {
            if (!isCancelled()) {
                try {
                    // get() does not wait, because done() runs after doInBackground has ended. A
                    // failure in the background arrives here as an exception and is logged.
                    for (MindMapNode[] pair : get()) {
                        // Appended as the last child. Parents come first in the list, so each
                        // parent is already in the map here.
                        controller.insertNodeInto(pair[0], pair[1], pair[1].getChildCount());
                    }
                } catch (Exception e) {
                    SciPloreUtils.logException(getClass().getName(), e, Level.WARNING);
                }
            }
            // Runs even after a cancel, so the monitoring nodes are refreshed either way.
            for (MindMapNode node : nodes) {
                controller.nodeChanged(node);
            }
            // This event is what closes the dialog.
            firePropertyChange("MyTask", null, StateValue.DONE);
        }

        /**
         * Closing the WaitDialog cancels the import.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("canceled")) {
                // No interrupt: the import loop stops by checking isCancelled.
                cancel(false);
            }
        }
    }

    /**
     * WaitDialog hands its events only to listeners whose class name contains "MyTask".
     */
    private class MyTask extends Task {
        private MyTask(List<MindMapNode> nodes) {
            super(nodes);
        }
    }
}
