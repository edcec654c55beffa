/*
 * Forwards changes in the mind map's tree model to the monitoring tree. Each of the four callbacks
 * looks for a root child whose subtree holds the event's path. On the first match it rebuilds the
 * event in the monitoring tree's own path and indices through getTreeModelEvent, passes it
 * straight to every listener of the tree's model, calls tree.updatePath and returns. A removal
 * that falls in no such subtree instead drops any removed node that is a monitoring node from the
 * root.
 */
package sellevo.Listeners;

import freemind.modes.MindMapNode;
import freemind.view.mindmapview.NodeView;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import sellevo.Gui.MonDirJTree;
import sellevo.SciPloreUtils;

public class NodeListener extends NodeView {
    private MonDirJTree tree;

    public NodeListener(MonDirJTree tree) {
        this.tree = tree;
    }
    @Override
    public void treeNodesChanged(TreeModelEvent treeModelEvent) {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        MindMapNode root = (MindMapNode) model.getRoot();
        // The root's children are the monitoring nodes appended by MonDirNodeSelectionListener,
        // and each one heads a subtree worth forwarding.
        final List<MindMapNode> children = root.getChildren();
        for (MindMapNode child : children) {
            final TreePath childPath = child.getPath();
            // isDescendant is true when the event path equals or extends childPath; with childPath
            // [A, B], an event at [A, B, C] matches, but [A, D] does not.
            if (childPath.isDescendant(treeModelEvent.getTreePath())) {
                final TreeModelEvent newEvent = getTreeModelEvent(treeModelEvent);
                // Listeners are called directly rather than through the model's fire methods, so
                // they receive the translated event.
                for (TreeModelListener listener : model.getTreeModelListeners()) {
                    listener.treeNodesChanged(newEvent);
                }
                tree.updatePath();
                // Stopping at the first matching child forwards each change at most once, even if
                // several children match.
                return;
            }
        }
    }

    @Override
    public void treeNodesInserted(TreeModelEvent treeModelEvent) {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        MindMapNode root = (MindMapNode) model.getRoot();
        final List<MindMapNode> children = root.getChildren();
        for (MindMapNode child : children) {
            final TreePath childPath = child.getPath();
            if (childPath.isDescendant(treeModelEvent.getTreePath())) {
                final TreeModelEvent newEvent = getTreeModelEvent(treeModelEvent);
                for (TreeModelListener listener : model.getTreeModelListeners()) {
                    listener.treeNodesInserted(newEvent);
                }
                tree.updatePath();
                return;
            }
        }
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent treeModelEvent) {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        MindMapNode root = (MindMapNode) model.getRoot();
        final List<MindMapNode> children = root.getChildren();
        for (MindMapNode child : children) {
            final TreePath childPath = child.getPath();
            if (childPath.isDescendant(treeModelEvent.getTreePath())) {
                final TreeModelEvent newEvent = getTreeModelEvent(treeModelEvent);
                for (TreeModelListener listener : model.getTreeModelListeners()) {
                    listener.treeNodesRemoved(newEvent);
                }
                tree.updatePath();
                return;
            }
        }
        // Reached only when no monitoring subtree holds the event path; each removed child is cast
        // to MindMapNode, and any monitoring node among them is dropped from the root with a
        // repaint per removal.
        for (Object child : treeModelEvent.getChildren()) {
            if (SciPloreUtils.isMonitoringNode((MindMapNode) child)) {
                root.remove((MindMapNode) child);
                tree.updateUI();
            }
        }
    }

    @Override
    public void treeStructureChanged(TreeModelEvent treeModelEvent) {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        MindMapNode root = (MindMapNode) model.getRoot();
        final List<MindMapNode> children = root.getChildren();
        for (MindMapNode child : children) {
            final TreePath childPath = child.getPath();
            if (childPath.isDescendant(treeModelEvent.getTreePath())) {
                final TreeModelEvent newEvent = getTreeModelEvent(treeModelEvent);
                for (TreeModelListener listener : model.getTreeModelListeners()) {
                    listener.treeStructureChanged(newEvent);
                }
                tree.updatePath();
                return;
            }
        }
    }

    // Translates the map event into the path and child indices of the monitoring tree
    private TreeModelEvent getTreeModelEvent(TreeModelEvent treeModelEvent) {
        final TreePath eventPath = tree.getPath((MindMapNode) treeModelEvent.getTreePath().getLastPathComponent());
        // Children are resolved against the translated path before their indices are taken,
        // because the indices are positions under eventPath.
        final Object children[] = tree.getChildren(eventPath, treeModelEvent.getChildren());
        final int childIndices[] = tree.getChildIndices(eventPath, children);
        return new TreeModelEvent(treeModelEvent.getSource(), eventPath, childIndices, children);
    }
}
