/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.main;

import freemind.controller.Controller;

import java.awt.Container;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JFrame;

public interface FreeMindMain {
    URL getResource(String name);

    JFrame getJFrame();

    Container getContentPane();

    String getFreemindDirectory();

    Controller getController();

    void insertComponentIntoHorizontalSplitPane(JComponent component);

    void removeHorizontalSplitPane();
}
