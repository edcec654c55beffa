/*
 * Makes three menu items act as one three-way switch for a node attribute. Whichever item fires
 * ends up selected, the other two are cleared, and the selected node's attribute is set to "1" for
 * on, "0" for off or "2" for def. The accept flag swallows the event caused by each of the
 * listener's own setSelected calls.
 */
package sellevo.Listeners;

import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JMenuItem;

public class TripleStateItemListener implements ItemListener {
    private JMenuItem on;
    private JMenuItem off;
    private JMenuItem def;
    private MindMapController controller;
    /**
     * Set to false just before each setSelected made here, so the next itemStateChanged call,
     * expected to be the event that change fires back, is skipped and sets the flag to true again.
     */
    private boolean accept = true;
    private String attribute;

    public TripleStateItemListener(MindMapController controller, String attribute, JMenuItem on, JMenuItem off, JMenuItem def) {
        this.controller = controller;
        this.on = on;
        this.off = off;
        this.def = def;
        this.attribute = attribute;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        if (!accept) {
            accept = true;
            return;
        }

        // Only one source can match, so the three blocks never both run; clicking a selected item
        // to clear it re-selects it, so the switch never ends with no item on.
        if (itemEvent.getSource() == on) {
            if (!on.isSelected()) {
                accept = false;
                on.setSelected(true);
            }
            if (off.isSelected()) {
                accept = false;
                off.setSelected(false);
            }
            if (def.isSelected()) {
                accept = false;
                def.setSelected(false);
            }
            setAttribute("1");
        }
        // Example: on is selected and off is clicked; off fires, accept goes false, and
        // on.setSelected(false) fires an event that is swallowed and resets accept. Off is already
        // selected and def is not, so only "0" is written.
        if (itemEvent.getSource() == off) {
            if (on.isSelected()) {
                accept = false;
                on.setSelected(false);
            }
            if (!off.isSelected()) {
                accept = false;
                off.setSelected(true);
            }
            if (def.isSelected()) {
                accept = false;
                def.setSelected(false);
            }
            setAttribute("0");
        }
        if (itemEvent.getSource() == def) {
            if (on.isSelected()) {
                accept = false;
                on.setSelected(false);
            }
            if (off.isSelected()) {
                accept = false;
                off.setSelected(false);
            }
            if (!def.isSelected()) {
                accept = false;
                def.setSelected(true);
            }
            setAttribute("2");
        }
    }

    private void setAttribute(String s) {
        final MindMapNode selected = controller.getSelected();
        // Writes to whichever node is selected at this moment, at the position of the named
        // attribute.
        selected.getAttributes().setValue(selected.getAttributePosition(attribute), s);
    }
}
