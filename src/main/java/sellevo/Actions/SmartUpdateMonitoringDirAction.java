package sellevo.Actions;

import freemind.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.util.Collections;

/**
 * Imports the files of the selected monitoring node's folder that the node does not link to yet.
 */
public class SmartUpdateMonitoringDirAction extends AbstractMonitoringAction {

    public SmartUpdateMonitoringDirAction(MindMapController controller) {
        super("sellevo_monitoringDir_update", controller);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The selected node is taken as the monitoring node. Its folder comes from its attribute.
        importFolders(Collections.singletonList(controller.getSelected()));
    }
}
