/*
 * Moves the selected monitoring node to another folder by rewriting its folder attribute in place,
 * so its auto update and subfolders rows stay as they were. It then imports the new folder.
 */
package sellevo.Actions;

import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.JFileChooser;

import sellevo.SciPloreUtils;

/**
 * Points the selected monitoring node at another folder and imports that folder.
 */
public class EditMonitoringDirAction extends AbstractMonitoringAction {

    public EditMonitoringDirAction(MindMapController controller) {
        super("sellevo_monitoringDir_edit", controller);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MindMapNode node = controller.getSelected();
        // The chooser opens in the node's current folder.
        JFileChooser chooser = new JFileChooser(node.getAttribute(SciPloreUtils.MONITORING_DIR));
        chooser.setDialogTitle((String) getValue(NAME));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(controller.getFrame().getJFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The new path is written at the row found for the folder attribute's name. The node must
        // already have that row, because nothing here adds one.
        node.getAttributes().setValue(node.getAttributePosition(SciPloreUtils.MONITORING_DIR),
                chooser.getSelectedFile().getPath());
        // Children imported from the old folder stay, and files they already link to are not
        // imported again.
        importFolders(Collections.singletonList(node));
    }
}
