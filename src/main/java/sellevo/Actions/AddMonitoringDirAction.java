/*
 * Lets the user pick a folder and records it on the selected node as a monitoring folder, with
 * auto update and subfolders set to the value that follows the preferences. It then imports that
 * folder through the inherited background import, which skips files the node's subtree already
 * links to.
 */
package sellevo.Actions;

import freemind.modes.MindMapNode;
import freemind.modes.attributes.Attribute;
import freemind.modes.attributes.NodeAttributeTableModel;
import freemind.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.JFileChooser;

import sellevo.SciPloreUtils;

/**
 * Makes the selected node a monitoring node of a folder the user picks and imports that folder.
 */
public class AddMonitoringDirAction extends AbstractMonitoringAction {

    public AddMonitoringDirAction(MindMapController controller) {
        super("sellevo_monitoringDir_add", controller);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((String) getValue(NAME));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Canceling the chooser returns before the selection is read, so the node gets no
        // attribute rows.
        if (chooser.showOpenDialog(controller.getFrame().getJFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The node is taken from the selection only after the chooser closes, so it is the node
        // selected at that moment.
        MindMapNode node = controller.getSelected();
        NodeAttributeTableModel attributes = node.getAttributes();
        // Auto update and subfolders start at "2": they follow the preferences.
        attributes.addRow(new Attribute(SciPloreUtils.MONITORING_DIR, chooser.getSelectedFile().getPath()));
        attributes.addRow(new Attribute(SciPloreUtils.AUTO_UPDATE, "2"));
        attributes.addRow(new Attribute(SciPloreUtils.SUBFOLDERS, "2"));
        // The stored path is the chooser's raw path; the import turns it back into a File and
        // compares link paths after normalizing them.
        importFolders(Collections.singletonList(node));
    }
}
