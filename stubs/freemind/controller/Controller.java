/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.controller;

import freemind.main.FreeMindMain;
import freemind.modes.MindMap;
import freemind.modes.ModeController;

import java.util.Properties;

import javax.swing.JOptionPane;

public class Controller {
    private final FreeMindMain frame;
    private final Properties properties = new Properties();
    private ModeController modeController;

    public Controller(FreeMindMain frame) {
        this.frame = frame;
        properties.setProperty("links", "relative");
    }

    public FreeMindMain getFrame() {
        return frame;
    }

    public MindMap getMap() {
        return modeController.getMap();
    }

    public ModeController getModeController() {
        return modeController;
    }

    public void setModeController(ModeController modeController) {
        this.modeController = modeController;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public void errorMessage(Object message) {
        JOptionPane.showMessageDialog(frame.getJFrame(), String.valueOf(message), "FreeMind", JOptionPane.ERROR_MESSAGE);
    }
}
