package sellevo.Actions;

import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

import sellevo.SciPloreUtils;

/**
 * The selected node stops being a monitoring node: its monitoring attributes go, the node and its
 * children stay.
 */
public class RemoveMonitoringDirAction extends AbstractMonitoringAction {

    public RemoveMonitoringDirAction(MindMapController controller) {
        super("sellevo_monitoringDir_remove", controller);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MindMapNode node = controller.getSelected();
        // The position is looked up for each name, because removing a row shifts the rows after
        // it.
        for (String name : new String[]{SciPloreUtils.MONITORING_DIR, SciPloreUtils.AUTO_UPDATE, SciPloreUtils.SUBFOLDERS}) {
            int row = node.getAttributePosition(name);
            // A negative position means the node lacks that attribute, and the node is left as it
            // is.
            if (row >= 0) {
                node.getAttributes().removeRow(row);
            }
        }
    }
}
