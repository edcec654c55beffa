/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.modes;

import freemind.main.FreeMindMain;
import freemind.modes.attributes.Attribute;
import freemind.modes.attributes.NodeAttributeTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import sellevo.SellevoAttributes;

/** A node of the map: text, link, children and an attribute table. */
public abstract class NodeAdapter implements MindMapNode {
    private final FreeMindMain frame;
    private final MindMap map;
    private final List<MindMapNode> children = new ArrayList<MindMapNode>();
    private final NodeAttributeTableModel attributes = new NodeAttributeTableModel(this);
    private MindMapNode parent;
    private String text = "";
    private String link;
    private boolean folded;
    private boolean left;
    private SellevoAttributes sellevoAttributes = new SellevoAttributes();

    protected NodeAdapter(FreeMindMain frame, MindMap map) {
        this.frame = frame;
        this.map = map;
    }

    public FreeMindMain getFrame() {
        return frame;
    }

    public MindMap getMap() {
        return map;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isFolded() {
        return folded;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public SellevoAttributes getSELLEVOAttributes() {
        return sellevoAttributes;
    }

    public void setSELLEVOAttributes(SellevoAttributes sellevoAttributes) {
        this.sellevoAttributes = sellevoAttributes;
    }

    public List<MindMapNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public int getChildPosition(MindMapNode childNode) {
        return children.indexOf(childNode);
    }

    public MindMapNode getParentNode() {
        return parent;
    }

    public TreePath getPath() {
        LinkedList<MindMapNode> path = new LinkedList<MindMapNode>();
        for (MindMapNode node = this; node != null; node = node.getParentNode())
            path.addFirst(node);
        return new TreePath(path.toArray());
    }

    public NodeAttributeTableModel getAttributes() {
        return attributes;
    }

    public List<String> getAttributeKeyList() {
        List<String> keys = new ArrayList<String>();
        for (Attribute attribute : attributes.getAttributes())
            keys.add(attribute.getName());
        return keys;
    }

    public int getAttributeTableLength() {
        return attributes.getAttributes().size();
    }

    public String getAttribute(String name) {
        int position = getAttributePosition(name);
        return position < 0 ? null : attributes.getAttributes().get(position).getValue();
    }

    public int getAttributePosition(String name) {
        return getAttributeKeyList().indexOf(name);
    }

    /** Adds the child and makes this its parent; it is not taken from an earlier parent. */
    public void insert(MutableTreeNode child, int index) {
        children.add(index, (MindMapNode) child);
        child.setParent(this);
    }

    public void remove(int index) {
        children.remove(index).setParent(null);
    }

    public void remove(MutableTreeNode node) {
        remove(children.indexOf(node));
    }

    /** Sets the text, as an edit in a tree does, and tells the map's listeners of it. */
    public void setUserObject(Object object) {
        setText(String.valueOf(object));
        ((DefaultTreeModel) map).nodeChanged(this);
    }

    public void removeFromParent() {
        if (parent != null)
            parent.remove(this);
    }

    public void setParent(MutableTreeNode newParent) {
        parent = (MindMapNode) newParent;
    }

    public TreeNode getChildAt(int childIndex) {
        return children.get(childIndex);
    }

    public int getChildCount() {
        return children.size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public Enumeration<? extends TreeNode> children() {
        return Collections.enumeration(children);
    }

    public String toString() {
        return text;
    }
}
