/*
 * Watches one node's attribute table and rescans every attribute on each change, starting an
 * EventSenderThread with the stored event code and the value of the reference-key attribute.
 */
package sellevo.Listeners;

import freemind.modes.attributes.Attribute;
import freemind.modes.attributes.NodeAttributeTableModel;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import sellevo.SciPloreUtils;
import sellevo.Thread.EventSenderThread;

/**
 * Sends the given event once an attribute named SELLEVO_REFKEY_NAME (case-insensitive) gets a
 * non-empty value. It then stops listening.
 */
public class SellevoAttributeListener implements TableModelListener {
    NodeAttributeTableModel model;
    /**
     * Event code passed to EventSenderThread; the tableChanged parameter of the same name shadows
     * it, hence this.event.
     */
    Short event;

    public SellevoAttributeListener(NodeAttributeTableModel model, Short event) {
        this.model = model;
        this.event = event;
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        Vector<Attribute> attributes = this.model.getAttributes();
        if (attributes != null) {
            for (Attribute a : attributes) {
                if (a.getName().equalsIgnoreCase(SciPloreUtils.SELLEVO_REFKEY_NAME) && !a.getValue().isEmpty()) {
                    // Within one change, every matching attribute starts a thread, because the
                    // loop goes on after the listener is removed.
                    new EventSenderThread(this.event, a.getValue());
                    this.model.removeTableModelListener(this);
                }
            }
        }
    }
}
