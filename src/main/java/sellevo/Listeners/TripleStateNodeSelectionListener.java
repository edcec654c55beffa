/*
 * Sets a three-way group of menu items from the selected node's attribute when that node is a
 * monitoring node with at least one attribute. The other three hooks do nothing.
 */
package sellevo.Listeners;

import freemind.modes.MindMapNode;
import freemind.modes.ModeController;
import freemind.view.mindmapview.NodeView;

import javax.swing.JMenuItem;

import sellevo.SciPloreUtils;

public class TripleStateNodeSelectionListener implements ModeController.NodeSelectionListener {
    private JMenuItem on;
    private JMenuItem off;
    private JMenuItem def;
    private String attribute;

    public TripleStateNodeSelectionListener(String attribute, JMenuItem on, JMenuItem off, JMenuItem def) {
        this.on = on;
        this.off = off;
        this.def = def;
        this.attribute = attribute;
    }

    @Override
    public void onUpdateNodeHook(MindMapNode node) {

    }

    @Override
    public void onSelectHook(NodeView node) {
        // A node that fails either test leaves the items untouched, so they keep showing the
        // previous node's state.
        if (SciPloreUtils.isMonitoringNode(node.getModel()) && node.getModel().getAttributeTableLength() > 0) {
            // Comparing with the literal first lets a null value simply match nothing.
            final String value = node.getModel().getAttribute(attribute);
            // "0" selects off, "1" on, "2" def. Other values, or no such attribute, change nothing,
            // and items are never cleared here.
            if ("0".equals(value)) off.setSelected(true);
            if ("1".equals(value)) on.setSelected(true);
            if ("2".equals(value)) def.setSelected(true);
        }
    }

    @Override
    public void onDeselectHook(NodeView node) {

    }

    @Override
    public void onSaveNode(MindMapNode node) {

    }
}
