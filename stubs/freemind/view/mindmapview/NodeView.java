/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.view.mindmapview;

import freemind.modes.MindMapNode;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/** The view of one node; it hears the map's changes. */
public class NodeView extends JComponent implements TreeModelListener {
    private MindMapNode model;

    public NodeView() {
    }

    public NodeView(MindMapNode model) {
        this.model = model;
    }

    public MindMapNode getModel() {
        return model;
    }

    public Font getTextFont() {
        return UIManager.getFont("Tree.font");
    }

    public void treeNodesChanged(TreeModelEvent e) {
    }

    public void treeNodesInserted(TreeModelEvent e) {
    }

    public void treeNodesRemoved(TreeModelEvent e) {
    }

    public void treeStructureChanged(TreeModelEvent e) {
    }
}
