/*
 * Refreshes the controller's monitoring, import and reference actions on every node selection, so
 * their state follows the selected node. The other three hooks do nothing.
 */
package sellevo.Listeners;

import freemind.modes.MindMapNode;
import freemind.modes.ModeController;
import freemind.modes.mindmapmode.MindMapController;
import freemind.view.mindmapview.NodeView;

public class SellevoNodeSelectionListener implements ModeController.NodeSelectionListener {
    private MindMapController controller;

    public SellevoNodeSelectionListener(MindMapController controller) {
        this.controller = controller;
    }

    @Override
    public void onUpdateNodeHook(MindMapNode node) {

    }

    @Override
    public void onSelectHook(NodeView node) {
        // Runs in this order on each selection and does not use the selected view itself.
        controller.UpdateMonitoringActions();
        controller.UpdateImportActions();
        controller.UpdateReferenceActions();
    }

    @Override
    public void onDeselectHook(NodeView node) {

    }

    @Override
    public void onSaveNode(MindMapNode node) {

    }
}
