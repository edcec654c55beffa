/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.modes.attributes;

import freemind.modes.MindMap;
import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The attribute table of one node: name and value columns, and a last empty row in which a new
 * attribute is typed. A change of a node in the map is reported to its controller.
 */
public class NodeAttributeTableModel extends AbstractTableModel {
    private final MindMapNode node;
    private final Vector<Attribute> attributes = new Vector<Attribute>();
    private final int[] columnWidths = {75, 75};

    public NodeAttributeTableModel(MindMapNode node) {
        this.node = node;
    }

    public Vector<Attribute> getAttributes() {
        return attributes;
    }

    public void addRow(Attribute attribute) {
        attributes.add(attribute);
        changed();
    }

    public void removeRow(int row) {
        attributes.remove(row);
        changed();
    }

    public void setValue(int row, String value) {
        attributes.get(row).setValue(value);
        changed();
    }

    public int getColumnWidth(int col) {
        return columnWidths[col];
    }

    public void setColumnWidth(int col, int width) {
        columnWidths[col] = width;
    }

    public int getRowCount() {
        return attributes.size() + 1;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int col) {
        return col == 0 ? "Name" : "Value";
    }

    public Object getValueAt(int row, int col) {
        if (row == attributes.size())
            return "";
        return col == 0 ? attributes.get(row).getName() : attributes.get(row).getValue();
    }

    public boolean isCellEditable(int row, int col) {
        return row < attributes.size() || col == 0;
    }

    public void setValueAt(Object value, int row, int col) {
        if (row == attributes.size()) {
            if (!value.toString().isEmpty())
                addRow(new Attribute(value.toString(), ""));
        } else if (col == 0) {
            attributes.get(row).setName(value.toString());
            changed();
        } else {
            setValue(row, value.toString());
        }
    }

    private void changed() {
        fireTableDataChanged();
        MindMap map = node.getMap();
        if (map != null && map.getModeController() != null && node.getPath().getPathComponent(0) == map.getRootNode())
            ((MindMapController) map.getModeController()).nodeChanged(node);
    }
}
