/*
 * Makes a component behave like a help link: the cursor turns to a hand while the pointer is over
 * it and reverts on exit, and pressing a button shows a message dialog with the localized text for
 * the resource key.
 */
package sellevo.Listeners;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

import sellevo.Localization.LocalizationSupport;

public class PreferencesMouseListener implements MouseListener {
    private Component component;
    private String resourceKey;

    public PreferencesMouseListener(Component c, String resourceKey) {
        this.resourceKey = resourceKey;
        this.component = c;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Opens on press, not on click, so the dialog appears even if the pointer moves before
        // release; the null parent gives the dialog no owner window.
        JOptionPane.showMessageDialog(null, LocalizationSupport.message(resourceKey));
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        component.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }
}
