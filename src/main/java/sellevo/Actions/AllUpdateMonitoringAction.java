package sellevo.Actions;

import freemind.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

import sellevo.SciPloreUtils;

/**
 * Imports the new files of every monitoring node of the map.
 */
public class AllUpdateMonitoringAction extends AbstractMonitoringAction {

    public AllUpdateMonitoringAction(MindMapController controller) {
        super("sellevo_monitoringDir_all_update", controller);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Gathers every monitoring node from the root with false, where opening a map passes true.
        importFolders(SciPloreUtils.getAutoImportNodes(controller.getMap().getRootNode(), false));
    }
}
