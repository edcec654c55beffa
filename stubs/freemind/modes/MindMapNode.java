/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.modes;

import freemind.modes.attributes.NodeAttributeTableModel;

import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public interface MindMapNode extends MutableTreeNode {
    List<MindMapNode> getChildren();

    int getChildPosition(MindMapNode childNode);

    MindMapNode getParentNode();

    String getText();

    String getLink();

    boolean isFolded();

    boolean isLeft();

    /** @return the path from the map's root to this node */
    TreePath getPath();

    MindMap getMap();

    NodeAttributeTableModel getAttributes();

    List<String> getAttributeKeyList();

    int getAttributeTableLength();

    /** @return the value of the named attribute, null when the node has none */
    String getAttribute(String name);

    /** @return the row of the named attribute, -1 when the node has none */
    int getAttributePosition(String name);
}
