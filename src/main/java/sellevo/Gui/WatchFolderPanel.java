/*
 * Shows the map's monitored-folder nodes as a separate, editable tree in one tab, with a toolbar
 * of folder actions above it. The constructor builds the widgets and fills a DefaultTreeModel from
 * a synthetic root that lists the map's auto-import nodes. It then hooks listeners so that map
 * changes and map selections reach the tree and the buttons, and update rebuilds the tree the same
 * way when another map becomes active. Keys pressed in the tree edit the map through the
 * controller and then notify the tree model. The five toolbar buttons follow one rule: New is
 * enabled exactly when the selected node is not a monitoring node, and the other four exactly when
 * it is.
 */
package sellevo.Gui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import freemind.modes.MindMapNode;
import freemind.modes.ModeController;
import freemind.modes.mindmapmode.MindMapController;
import freemind.modes.mindmapmode.MindMapMapModel;
import freemind.modes.mindmapmode.MindMapNodeModel;
import freemind.view.mindmapview.NodeView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import sellevo.Actions.AddMonitoringDirAction;
import sellevo.Actions.AllUpdateMonitoringAction;
import sellevo.Actions.EditMonitoringDirAction;
import sellevo.Actions.RemoveMonitoringDirAction;
import sellevo.Actions.SmartUpdateMonitoringDirAction;
import sellevo.Gui.Transferable.NodeTransferable;
import sellevo.Listeners.MonDirNodeSelectionListener;
import sellevo.Listeners.NodeListener;
import sellevo.Localization.LocalizationSupport;
import sellevo.SciPloreUtils;

/**
 * A JTabbedPane with a single tab, which holds a two-row grid with the toolbar on top and the
 * scrolled tree below.
 */
public class WatchFolderPanel extends JTabbedPane{

    private JPanel panelFolderView;
    /**
     * The same tree instance lives as long as the panel and only its model is swapped, so the
     * listeners that setListeners hands it to stay valid across updates.
     */
    private MonDirJTree tree;
    private JScrollPane treePanel;
    /**
     * The constructor and update cast whatever ModeController they receive to this type, so a
     * controller of another mode ends in a ClassCastException.
     */
    private MindMapController controller;
    private JButton buttonNew;
    private JButton buttonEdit;
    private JButton buttonDelete;
    private JButton buttonUpdateSmart;
    private JButton buttonUpdateAll;

    public WatchFolderPanel(ModeController controller) {
        super();
        // The order of these steps matters. The controller must be set before init, whose actions
        // and icons read it. init must run before setViewportView and updateIcons, which use the
        // scroll pane and buttons it creates. The tree must exist before setListeners, which hands
        // it to the listeners.
        this.controller = (MindMapController) controller;
        init();
        tree = new MonDirJTree(this.controller.getController());
        tree.setModel(new DefaultTreeModel(getRootNode(controller)));
        tree.setEditable(true);
        setListeners();
        // With USE_SELECTION, the tree's selection follows a drag to show where a drop would land,
        // instead of drawing insertion lines between rows.
        tree.setDropMode(DropMode.USE_SELECTION);
        tree.setTransferHandler(new NodeTransferHandler(tree));
        treePanel.setViewportView(tree);
        treePanel.setAutoscrolls(true);
        tree.updatePath();
        updateIcons();
        // Key listeners run before the component's key bindings, so consuming the event in
        // onKeyPressed keeps the tree's own bindings for Delete, Enter and F2 from acting as well.
        tree.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
            }

            @Override
            public void keyPressed(KeyEvent keyEvent) {
                onKeyPressed(keyEvent);
            }

            @Override
            public void keyReleased(KeyEvent keyEvent) {
            }
        });
    }

    /**
     * NodeListener follows changes in the map model, while MonDirNodeSelectionListener and
     * SelectionListener follow selections in the map view. With no map loaded, only the two
     * selection listeners are added. Each call creates fresh instances, and update calls this only
     * when the controller changes, so one controller gets one set from this panel.
     */
    private void setListeners(){
        MindMapMapModel mapModel = (MindMapMapModel) controller.getMap();
        if(mapModel != null){
            mapModel.addTreeModelListener(new NodeListener(tree));
        }
        controller.registerNodeSelectionListener(new MonDirNodeSelectionListener(tree));
        controller.registerNodeSelectionListener(new SelectionListener());
    }

    private void onKeyPressed(KeyEvent keyEvent){
        if(keyEvent.getKeyCode() == KeyEvent.VK_DELETE){
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            // Deletes every selected node, not just the lead one. The parent is read before
            // deleteNode, so the model can still be told which node lost a child after that child
            // is gone.
            for(TreePath path : tree.getSelectionModel().getSelectionPaths()){
                MindMapNode node = (MindMapNode) path.getLastPathComponent();
                MindMapNode parent = node.getParentNode();
                controller.deleteNode(node);
                model.nodeChanged(parent);
            }
            keyEvent.consume();
        }
        if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER){
            // Consumed before the selection check, so Enter is swallowed even when nothing is
            // selected; F2 below behaves the same way.
            keyEvent.consume();
            // Enter appends a new child as the last child of the lead selection, on the same side
            // as its parent, and opens the editor on it at once. Without a selection it does nothing.
            if(tree.getSelectionModel().getLeadSelectionPath() == null){
                return;
            }
            MindMapNode node = (MindMapNode) tree.getSelectionModel().getLeadSelectionPath().getLastPathComponent();
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            // For example, a node that already has 3 children gets the new node at index 3, after
            // all of them.
            MindMapNode newNode = controller.addNewNode(node,node.getChildCount(),node.isLeft());
            model.nodeChanged(node);
            tree.startEditingAtPath(tree.getPath(newNode));
        }
        if(keyEvent.getKeyCode() == KeyEvent.VK_F2){
            keyEvent.consume();
            // F2 starts in-place editing of the lead selected node; this relies on the tree having
            // been made editable in the constructor. Without a selection it does nothing.
            if(tree.getSelectionModel().getLeadSelectionPath() == null){
                return;
            }
            MindMapNode node = (MindMapNode) tree.getSelectionModel().getLeadSelectionPath().getLastPathComponent();
            tree.startEditingAtPath(tree.getPath(node));
        }
    }

    /**
     * Builds the static layout only. The tree is placed into the scroll pane later by the
     * constructor, once it exists.
     */
    private void init(){
        panelFolderView = new JPanel();
        panelFolderView.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        addTab("Incoming Folders",panelFolderView);
        JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panelFolderView.add(panel3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null));
        treePanel = new JScrollPane();
        // Color(-1) sets every RGB bit, which gives white.
        treePanel.setBackground(new Color(-1));
        panel3.add(treePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        treePanel.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(200, -1), null, 0, false));
        JPanel panelToolbar = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setBorderPainted(false);
        toolBar.setMargin(new Insets(0,0,0,0));
        buttonNew = new JButton();
        // setAction copies the action's name, tooltip and any icon onto the button. Clearing the
        // text afterwards leaves an icon-only button, and the icon and tooltip set next replace
        // whatever the action supplied. If these calls were reordered, setAction would overwrite
        // them. The same sequence repeats for all five buttons.
        buttonNew.setAction(new AddMonitoringDirAction(controller));
        buttonNew.setText("");
        buttonNew.setIcon(new ImageIcon(controller.getResource("images/filenew.png")));
        buttonNew.setToolTipText(LocalizationSupport.message("sellevo_monitoringDir_add"));
        toolBar.add(buttonNew);
        buttonEdit = new JButton();
        buttonEdit.setAction(new EditMonitoringDirAction(controller));
        buttonEdit.setText("");
        buttonEdit.setIcon(new ImageIcon(controller.getResource("images/icons/edit.png")));
        buttonEdit.setToolTipText(LocalizationSupport.message("sellevo_monitoringDir_edit"));
        toolBar.add(buttonEdit);
        buttonDelete = new JButton();
        buttonDelete.setAction(new RemoveMonitoringDirAction(controller));
        buttonDelete.setText("");
        buttonDelete.setIcon(new ImageIcon(controller.getResource("images/editdelete.png")));
        buttonDelete.setToolTipText(LocalizationSupport.message("sellevo_monitoringDir_remove"));
        toolBar.add(buttonDelete);
        buttonUpdateSmart = new JButton();
        buttonUpdateSmart.setAction(new SmartUpdateMonitoringDirAction(controller));
        buttonUpdateSmart.setText("");
        buttonUpdateSmart.setIcon(new ImageIcon(controller.getResource("images/icons/wizard.png")));
        buttonUpdateSmart.setToolTipText(LocalizationSupport.message("sellevo_monitoringDir_update"));
        toolBar.add(buttonUpdateSmart);
        buttonUpdateAll = new JButton();
        buttonUpdateAll.setAction(new AllUpdateMonitoringAction(controller));
        buttonUpdateAll.setText("");
        buttonUpdateAll.setIcon(new ImageIcon(controller.getResource("images/redo.png")));
        buttonUpdateAll.setToolTipText(LocalizationSupport.message("sellevo_monitoringDir_all_update"));
        toolBar.add(buttonUpdateAll);
        panelToolbar.add(toolBar);
        panelToolbar.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null));
        // The toolbar row may only grow horizontally and can shrink vertically, while the tree row
        // wants to grow both ways, so the tree takes the height the toolbar leaves.
        panelFolderView.add(panelToolbar, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
    }

    /**
     * Called when the active map changes: the model is rebuilt from the new controller's map and
     * listeners are registered for a controller the panel did not have yet; those of the same
     * controller serve on. Listeners registered on an earlier controller are not removed here.
     */
    public void update(ModeController controller) {
        boolean newController = this.controller != controller;
        this.controller = (MindMapController) controller;
        // A new model is built on every call, even for the same controller, because getRootNode
        // always creates a fresh synthetic root.
        tree.setModel(new DefaultTreeModel(getRootNode(controller)));
        if(newController){
            setListeners();
        }
        // updatePath and updateIcons run only after the new model is in place, so both see the
        // newly active map.
        tree.updatePath();
        updateIcons();
        tree.repaint();
    }

    /**
     * Applies the same enable rule as SelectionListener, but to the controller's current
     * selection. It runs at construction and after update, so the buttons match the map before any
     * selection event arrives.
     */
    private void updateIcons() {
        if(SciPloreUtils.isMonitoringNode(controller.getSelected())){
            buttonNew.setEnabled(false);
            buttonEdit.setEnabled(true);
            buttonDelete.setEnabled(true);
            buttonUpdateAll.setEnabled(true);
            buttonUpdateSmart.setEnabled(true);
        }else{
            buttonNew.setEnabled(true);
            buttonEdit.setEnabled(false);
            buttonDelete.setEnabled(false);
            buttonUpdateAll.setEnabled(false);
            buttonUpdateSmart.setEnabled(false);
        }
    }

    /**
     * Builds a root that exists only for this tree. It copies the text of the real map root and
     * lists, as its direct children, the auto-import nodes that getAutoImportNodes returns, in
     * that order. With no map or no map root, the result is a node with no children.
     */
    private MindMapNode getRootNode(ModeController controller){
        MindMapNodeModel root = new MindMapNodeModel(controller.getFrame(),controller.getMap());
        if(controller != null && controller.getMap() != null && controller.getMap().getRootNode() != null){
            List<MindMapNode> importNodes = SciPloreUtils.getAutoImportNodes(controller.getMap().getRootNode(),false);
            root.setText(controller.getMap().getRootNode().getText());
            for(int i = 0; i < importNodes.size(); i++){
                // Each node's real parent is saved before insert and set back afterwards. Whatever
                // insert does to the parent link, the node then still points to its place in the
                // map while this root lists it as a child. As a result, getParentNode, which the
                // Delete key handler relies on, returns the real map parent.
                MindMapNode parent = importNodes.get(i).getParentNode();
                root.insert(importNodes.get(i),root.getChildCount());
                importNodes.get(i).setParent(parent);
            }
        }
        return root;
    }

    /**
     * Supports dragging nodes out of the tree: it offers both copy and move and packs the selected
     * nodes into a NodeTransferable.
     */
    private class NodeTransferHandler extends TransferHandler {

        /**
         * Set by the constructor to the panel's own tree; createTransferable reads its selection.
         */
        JTree tree;

        private NodeTransferHandler(JTree tree) {
            this.tree = tree;
        }

        public int getSourceActions(JComponent comp) {
            return COPY_OR_MOVE;
        }

        public Transferable createTransferable(
                JComponent comp)
        {
            // Every selected path contributes its last component, in the order the selection model
            // returns them; the lead selection gets no special place.
            TreePath[] selections = tree.getSelectionModel().getSelectionPaths();
            List<MindMapNode> selectedNodes = new ArrayList<MindMapNode>();
            for(TreePath selection : selections){
                MindMapNode node = (MindMapNode)selection.getLastPathComponent();
                selectedNodes.add(node);
            }
            return new NodeTransferable(selectedNodes);
        }
    }

    /**
     * Keeps the toolbar in step with the map view: selecting or updating a node applies the enable
     * rule to that node. Deselect and save do nothing, so the buttons keep the state set by the
     * last select or update.
     */
    private class SelectionListener implements ModeController.NodeSelectionListener {

        @Override
        public void onUpdateNodeHook(MindMapNode mindMapNode) {
            if(SciPloreUtils.isMonitoringNode(mindMapNode)){
                buttonNew.setEnabled(false);
                buttonEdit.setEnabled(true);
                buttonDelete.setEnabled(true);
                buttonUpdateAll.setEnabled(true);
                buttonUpdateSmart.setEnabled(true);
            }else{
                buttonNew.setEnabled(true);
                buttonEdit.setEnabled(false);
                buttonDelete.setEnabled(false);
                buttonUpdateAll.setEnabled(false);
                buttonUpdateSmart.setEnabled(false);
            }
        }

        @Override
        public void onSelectHook(NodeView nodeView) {
            if(SciPloreUtils.isMonitoringNode(nodeView.getModel())){
                buttonNew.setEnabled(false);
                buttonEdit.setEnabled(true);
                buttonDelete.setEnabled(true);
                buttonUpdateAll.setEnabled(true);
                buttonUpdateSmart.setEnabled(true);
            }else{
                buttonNew.setEnabled(true);
                buttonEdit.setEnabled(false);
                buttonDelete.setEnabled(false);
                buttonUpdateAll.setEnabled(false);
                buttonUpdateSmart.setEnabled(false);
            }
        }

        @Override
        public void onDeselectHook(NodeView nodeView) {

        }

        @Override
        public void onSaveNode(MindMapNode mindMapNode) {

        }
    }
}
