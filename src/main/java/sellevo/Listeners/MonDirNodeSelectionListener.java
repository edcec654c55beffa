/*
 * Keeps the monitoring tree's root in step with the map: on each node update, a node that now
 * counts as a monitoring node is appended under the tree root, and one that no longer counts is
 * removed from it. The other three hooks do nothing.
 */
package sellevo.Listeners;

import freemind.modes.MindMapNode;
import freemind.modes.ModeController;
import freemind.view.mindmapview.NodeView;

import javax.swing.tree.DefaultTreeModel;

import sellevo.Gui.MonDirJTree;
import sellevo.SciPloreUtils;

public class MonDirNodeSelectionListener implements ModeController.NodeSelectionListener {
    private MonDirJTree tree;

    public MonDirNodeSelectionListener(MonDirJTree tree) {
        this.tree = tree;
    }

    @Override
    public void onUpdateNodeHook(MindMapNode node) {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        MindMapNode root = (MindMapNode) model.getRoot();
        // The map parent is read before root.insert or root.remove and written back after each, so
        // the node keeps the parent it had in the map whatever those calls set.
        final MindMapNode parent = node.getParentNode();
        // The contains check keeps a node from being appended twice. New entries go to the end of
        // the root's children.
        if (SciPloreUtils.isMonitoringNode(node) && !root.getChildren().contains(node)) {
            root.insert(node, root.getChildCount());
            node.setParent(parent);
            tree.updateUI();
        }
        if (!SciPloreUtils.isMonitoringNode(node) && root.getChildren().contains(node)) {
            root.remove(node);
            node.setParent(parent);
            tree.updateUI();
        }
    }

    @Override
    public void onSelectHook(NodeView node) {

    }

    @Override
    public void onDeselectHook(NodeView node) {

    }

    @Override
    public void onSaveNode(MindMapNode node) {

    }
}
