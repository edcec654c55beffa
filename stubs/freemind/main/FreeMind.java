/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.main;

import freemind.controller.Controller;
import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;
import freemind.view.mindmapview.NodeView;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The main window: the map as a tree above the selected node's attribute table. A component can
 * be put beside the map in a horizontal split pane. The log goes to a file in the FreeMind
 * directory.
 */
public class FreeMind extends JFrame implements FreeMindMain {
    private static FileHandler logHandler;
    private final Controller controller = new Controller(this);
    private final JSplitPane mapPane;
    private JSplitPane horizontalSplitPane;

    public FreeMind() {
        super("FreeMind");
        openLog();
        final MindMapController modeController = new MindMapController(controller);
        final JTree mapView = new JTree((TreeModel) modeController.getMap()) {
            // the map shows each node's text
            public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
                    boolean hasFocus) {
                return ((MindMapNode) value).getText();
            }
        };
        mapView.setEditable(true);
        final JTable attributeView = new JTable();
        mapView.addTreeSelectionListener(e -> {
            TreePath path = mapView.getSelectionPath();
            MindMapNode node = path == null ? null : (MindMapNode) path.getLastPathComponent();
            if (node != null)
                attributeView.setModel(node.getAttributes());
            modeController.select(node);
        });
        // FreeMind always has a selected node: the root of a new or opened map
        ((TreeModel) modeController.getMap()).addTreeModelListener(new NodeView() {
            public void treeStructureChanged(TreeModelEvent e) {
                // after the tree itself has dropped the old map's selection
                SwingUtilities.invokeLater(() -> mapView.setSelectionRow(0));
            }
        });
        mapView.setSelectionRow(0);
        mapPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(mapView), new JScrollPane(attributeView));
        mapPane.setResizeWeight(0.8);
        getContentPane().add(mapPane, BorderLayout.CENTER);
        setSize(900, 600);
    }

    private void openLog() {
        if (logHandler != null)
            return;
        try {
            new File(getFreemindDirectory()).mkdirs();
            logHandler = new FileHandler(getFreemindDirectory() + File.separator + "log.%g", true);
            logHandler.setFormatter(new SimpleFormatter());
            Logger.getLogger("").addHandler(logHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public URL getResource(String name) {
        return FreeMind.class.getClassLoader().getResource(name);
    }

    public JFrame getJFrame() {
        return this;
    }

    public String getFreemindDirectory() {
        return System.getProperty("user.home") + File.separator + ".freemind";
    }

    public Controller getController() {
        return controller;
    }

    public void insertComponentIntoHorizontalSplitPane(JComponent component) {
        removeHorizontalSplitPane();
        getContentPane().remove(mapPane);
        horizontalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, component, mapPane);
        getContentPane().add(horizontalSplitPane, BorderLayout.CENTER);
        revalidate();
    }

    public void removeHorizontalSplitPane() {
        if (horizontalSplitPane == null)
            return;
        getContentPane().remove(horizontalSplitPane);
        horizontalSplitPane = null;
        getContentPane().add(mapPane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }
}
