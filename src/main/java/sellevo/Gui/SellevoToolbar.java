/*
 * Builds a panel holding one vertical button that toggles a WatchFolderPanel into and out of the
 * frame's horizontal split pane. isShown records whether the panel should be visible, and onShow
 * flips it. hideToolbar and showToolbar hide or show the toolbar and remove or rebuild the panel
 * without changing the flag. updateTree refreshes the panel only while one exists.
 */
package sellevo.Gui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import freemind.controller.Controller;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SellevoToolbar extends JPanel{
    private VerticalButton buttonShow;

    private Controller controller;

    /**
     * Survives hideToolbar, so showToolbar can rebuild the panel the user had open.
     */
    private boolean isShown = false;

    private WatchFolderPanel watchFolderPanel;

    public SellevoToolbar(Controller controller)
    {
        super(); //constructs super as javax.swing.JPanel
        // init creates buttonShow, so it must run before the listener is added; the listener reads
        // controller only when clicked, after it is set.
        init();
        this.controller = controller;

        buttonShow.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onShow();
            }
        });

    }

    public void onShow()
    {
        if(isShown)
        {
            controller.getFrame().removeHorizontalSplitPane();
            // Dropping the reference makes updateTree skip refreshes while nothing is shown.
            watchFolderPanel = null;
        }
        else
        {
            watchFolderPanel = new WatchFolderPanel(controller.getModeController());
            controller.getFrame().insertComponentIntoHorizontalSplitPane(watchFolderPanel);
        }
        isShown = !isShown;
    }

    public void hideToolbar()
    {
        setVisible(false);
        controller.getFrame().removeHorizontalSplitPane();
        watchFolderPanel = null;
    }

    public void showToolbar()
    {
        setVisible(true);
        if(isShown)
        {
            watchFolderPanel = new WatchFolderPanel(controller.getModeController());
            controller.getFrame().insertComponentIntoHorizontalSplitPane(watchFolderPanel);
        }
    }


    private void init()
    {
        // Two-by-two grid with the button panel in the bottom-right cell; the button is anchored
        // north and keeps a fixed vertical size.
        setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1));
        JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        add(panel5, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        buttonShow = new VerticalButton("Incoming Folders", true);
        panel5.add(buttonShow, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    public void updateTree()
    {
        if(watchFolderPanel != null)
            watchFolderPanel.update(controller.getModeController());
    }


}
