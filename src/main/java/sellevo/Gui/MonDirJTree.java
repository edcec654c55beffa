package sellevo.Gui;

import freemind.controller.Controller;
import freemind.modes.MindMapNode;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import sellevo.Gui.Transferable.NodeTransferable;
import sellevo.SciPloreUtils;

/**
 * Tree of MindMapNodes with custom mouse handling: Ctrl/Shift multiselection, single-click edit,
 * double-click open, triple-click expand or collapse, and dragging of all selected nodes.
 */
public class MonDirJTree extends JTree implements  DragSourceListener, DragGestureListener {

    List<MouseListener> standardMouseListeners = new ArrayList<MouseListener>();
    /*drag and drop*/
    DragGestureRecognizer recognizer;
    MouseEvent mouseEvent;
    /*single click editing*/
    boolean isSingleClickInSelection = false;
    private Controller controller;

    public MonDirJTree(Controller controller)
    {
        this.controller = controller;

        //DragSource for dnd
        DragSource dragSource = DragSource.getDefaultDragSource();
        // Drag gestures on this tree call dragGestureRecognized, and drag events come back to this
        // class as DragSourceListener.
        recognizer = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

        //use the leaf icon for all nodes
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        // Every node, including nodes with children, shows the leaf icon. The same renderer is
        // handed to the editor so editing keeps that icon.
        renderer.setOpenIcon(renderer.getLeafIcon());
        renderer.setClosedIcon(renderer.getLeafIcon());
        renderer.setDisabledIcon(renderer.getLeafIcon());
        renderer.setIcon(renderer.getLeafIcon());
        setCellRenderer(renderer);

        //remove standardListener to save the lastMouseEvent in mousePressed
        standardMouseListeners = new ArrayList<MouseListener>();
        // getMouseListeners returns an array copy, so removing listeners inside the loop does not
        // disturb the iteration. The removed default listeners are kept and replayed only for
        // unconsumed events, and by the motion listener while dragging.
        for(MouseListener mouseListener : getMouseListeners())
        {
            standardMouseListeners.add(mouseListener);
            removeMouseListener(mouseListener);
        }

        //add custom Clicklistener
        addMouseListener(new JTreeMouseListener(this));
        //add custom MouseMotionListener for fix dnd
        addMouseMotionListener(new JTreeMouseMotionListener(this));
        //add new TreeCellEditor that shows the leaf icon while editing
        setCellEditor(new TreeCellEditor(this, renderer));
    }

    /**
     * This constructor sets up none of the custom mouse handling, drag support, renderer or
     * editor, and leaves controller null.
     */
    public MonDirJTree(TreeNode node)
    {
        super(node);
    }


    /**
     * Einklappen der Gelesenen Elemente
     */
    public void updatePath()
    {
        // The model must be a DefaultTreeModel whose root is a MindMapNode; any other model fails
        // the cast.
        DefaultTreeModel model = (DefaultTreeModel) this.getModel();
        MindMapNode root = (MindMapNode) model.getRoot();
        updatePath(root);
        this.updateUI();
    }

    /**
     * Einklappen der Gelesenen Elemente
     */
    private void updatePath(MindMapNode parent)
    {
        // Mirrors the map's fold state. A folded child is collapsed and its subtree skipped; an
        // unfolded child is expanded and visited recursively.
        List<MindMapNode> children = parent.getChildren();
        for (MindMapNode child : children)
        {
            TreePath childpath = getPath(child);
            if (child.isFolded())
            {
                this.collapsePath(childpath);
                continue;
            }
            this.expandPath(childpath);
            updatePath(child);
        }

    }

    /**
     * Getting the Path from Root to the node
     * @param node
     * @return
     */
    public TreePath getPath(MindMapNode node)
    {
        // The path runs root first and node last, e.g. [root, A, B] for B under A.
        Vector pathVector = new Vector();
        createPath(node, pathVector);
        return new TreePath(pathVector.toArray());
    }

    /**
     * Prepends the node and its ancestors up to the root to the pathVector
     * @param node
     * @param pathVector
     */
    private void createPath(MindMapNode node, final Vector pathVector)
    {
        // node must be a descendant of the root and not the root itself. The recursion stops only
        // at a direct child of the root and otherwise climbs via getParentNode. With root R, A
        // under R and B under A, createPath(B) builds [B], then [A, B], then [R, A, B].
        DefaultTreeModel model = (DefaultTreeModel) this.getModel();
        MindMapNode root = (MindMapNode) model.getRoot();
        pathVector.add(0, node);
        if(root.getChildren().contains(node))
        {
            pathVector.add(0, root);
            return;
        }
        else
        {
            createPath(node.getParentNode(), pathVector);
        }
        return;
    }

    /**
     * return the exsisting nodes with the same name
     * @param eventPath
     * @param children
     * @return
     */
    public Object[] getChildren(TreePath eventPath, Object[] children)
    {
        if(children == null)
        {
            return null;
        }

        // Nodes are matched by text, not identity, so the result holds the parent's own nodes. A
        // child with no text match is dropped, so the result can be shorter than children. When
        // texts repeat, the first parent child wins.
        ArrayList<Object> result = new ArrayList<Object>();

        MindMapNode parent = (MindMapNode)eventPath.getLastPathComponent();

        for (Object child : children)
        {
            for(Object parentChild : parent.getChildren())
            {
                MindMapNode childNode = (MindMapNode) child;
                MindMapNode parentChildNode = (MindMapNode) parentChild;
                if(parentChildNode.getText().equals(childNode.getText()))
                {
                    result.add(parentChild);
                    break;
                }
            }
        }
        return result.toArray();
    }

    /**
     * return the exsisting node-indices with the same name
     * @param eventPath
     * @param children
     * @return
     */
    public int[] getChildIndices(TreePath eventPath, Object[] children)
    {
        if(children == null)
        {
            return null;
        }

        // One index per entry, in the order of children, as reported by getChildPosition.
        ArrayList<Integer> positions =  new ArrayList<Integer>();

        MindMapNode parent = (MindMapNode)eventPath.getLastPathComponent();

        for (Object child : children)
        {
            positions.add(parent.getChildPosition((MindMapNode)child));
        }

        int[] result = new int[positions.size()];

        for (int i=0; i <positions.size(); i++)
        {
            result[i] = positions.get(i);
        }
        return result;
    }

	
	/*DRAG AND DROP*/

    /**
     * Override to make sure Keystrokes are working again
     * @param dragSourceDragEvent
     */
    @Override
    public void dragEnter(DragSourceDragEvent dragSourceDragEvent)
    {

    }

    /**
     * Override to make sure Keystrokes are working again
     * @param dragSourceDragEvent
     */
    @Override
    public void dragOver(DragSourceDragEvent dragSourceDragEvent)
    {
    }

    /**
     * Override to make sure Keystrokes are working again
     * if an Action on the keyboard occur the cursor will change
     * @param dragSourceDragEvent
     */
    @Override
    public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
        // Runs when the user presses or releases a modifier mid-drag, so the cursor follows the
        // new action.
        dragSourceDragEvent.getDragSourceContext().setCursor(getCursorByAction(dragSourceDragEvent.getUserAction()));
    }

    /**
     * Override to make sure Keystrokes are working again
     * @param dragSourceEvent
     */
    @Override
    public void dragExit(DragSourceEvent dragSourceEvent) {
    }

    /**
     * After a move, selects the path closest to the last mouse press
     * @param dragSourceDropEvent
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
        // Focus returns to the tree after the drop. mouseEvent is the last plain left press, so
        // after a move the row nearest that press is added to the selection.
        requestFocus();
        if(dragSourceDropEvent.getDropAction() == DnDConstants.ACTION_MOVE)
        {
            TreePath path =  getClosestPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            addSelectionPath(path);
        }
    }

    /**
     * Starts dragging the selected nodes
     * @param dragGestureEvent
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dragGestureEvent)
    {
        List<MindMapNode> nodes = new ArrayList<MindMapNode>();
        // Every selected node is dragged, not only the one under the pointer; with none selected
        // nothing is dragged.
        if(this.getSelectionPaths() == null)
        {
            return;
        }
        for(TreePath treePath : this.getSelectionPaths())
        {
            nodes.add((MindMapNode)treePath.getLastPathComponent());
        }
        dragGestureEvent.startDrag(getCursorByAction(dragGestureEvent.getDragAction()),new NodeTransferable(nodes),this);
    }



    /**
     * return defined Cursor for action
     * @param dragAction
     * @return
     */
    public Cursor getCursorByAction(int dragAction)
    {
        // Any other action, including ACTION_COPY_OR_MOVE, gets the move cursor.
        switch(dragAction)
        {
            case DnDConstants.ACTION_COPY:   return DragSource.DefaultCopyDrop;
            case DnDConstants.ACTION_LINK:   return DragSource.DefaultLinkDrop;
            default:                         return DragSource.DefaultMoveDrop;
        }
    }

    /*BEGIN CUSTOM LISTENERS*/
    /**
     * This custom MouseListener allows the Windows-Typical-DoubleClickEvents (SingleClick edit, DoubleClick open, TripleClick unfold)
     * and allow Shift/Ctrl with Mouse-Selection
     */
    private class JTreeMouseListener implements MouseListener
    {

        MonDirJTree tree;
        /**
         * Selection as it stood after the last processed click. processSingleClick compares
         * against it to decide whether to start editing.
         */
        TreePath[] oldSelPaths;

        /*Double && SingleClick Settings*/
        Integer DoubleClickTime = (Integer) Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
        /**
         * Left releases during one multi-click interval are counted in clickCount. When the timer
         * fires, the count selects single, double or triple handling, and any count above 3 is
         * ignored. The count is then reset to 0.
         */
        Timer timer = null;
        short clickCount = 0;

        private JTreeMouseListener(MonDirJTree mouseTree)
        {
            tree = mouseTree;
        }

        @Override
        public void mousePressed(MouseEvent event)
        {
            if ((event.getButton() != MouseEvent.BUTTON1))
            {
                //Ignore extra buttons or not left click
                return;
            }

            //allow multiselection
            if(event.isControlDown())
            {
                // Ctrl+press adds the row under the pointer without clearing the selection.
                // Consuming the event and returning keeps the default listeners from resetting it.
                TreePath selPath = tree.getPathForLocation(event.getX(), event.getY());
                tree.getSelectionModel().addSelectionPath(selPath);
                event.consume();
                return;
            }

            //allow shift selection
            if(event.isShiftDown())
            {
                // Shift+press adds the rows from the lead row to the clicked row, or from row 0
                // when there is no lead row. The existing selection stays.
                int selRow = tree.getRowForLocation(event.getX(), event.getY());
                int leadRow = tree.getSelectionModel().getLeadSelectionRow();
                if(leadRow >=0)
                {
                    TreePath[] selPaths = tree.getPathBetweenRows(leadRow, selRow);
                    tree.getSelectionModel().addSelectionPaths(selPaths);
                }
                else
                {
                    TreePath[] selPaths = tree.getPathBetweenRows(0, selRow);
                    tree.getSelectionModel().addSelectionPaths(selPaths);
                }
                event.consume();
                return;
            }

            //save mouseEvent for dnd
            mouseEvent = event;

            /*ALLOW 3 KLICKS OR DOUBLECLICK*/
            if(timer == null)
            {
                // Only plain left presses reach the mouseEvent assignment above, and the click
                // handlers, dragDropEnd and mouseDragged rely on it. The timer fires once after
                // the interval. Every press starts it, the first one included. Calling start on a
                // running timer does not restart it, so the window counts from the first press of
                // a series. With a 500 ms interval, releases at 100 and 300 ms give clickCount 2
                // at 500 ms, which is handled as a double click.
                timer = new Timer(DoubleClickTime, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        switch (clickCount) {
                            case 1:
                                processSingleClick();
                                break;
                            case 2:
                                processDoubleClick();
                                break;
                            case 3:
                                processTripleClick();
                                break;
                            default:
                                break;
                        }
                        clickCount = 0;
                    }
                });
                timer.setRepeats(false);

            }
            timer.start();

            tree.requestFocus();

            // A press on a row is consumed so the default listeners leave the selection alone. If
            // the row is already selected, the multiselection is kept so it can be dragged, and
            // mouseReleased later narrows it to that row.
            TreePath selPath = tree.getPathForLocation(event.getX(), event.getY());
            if (selPath != null)
            {
                event.consume();
                if(tree.getSelectionPaths() != null)
                {
                    for(TreePath path : tree.getSelectionPaths())
                    {
                        if(path.equals(selPath))
                            isSingleClickInSelection = true;
                    }
                }
                if(!isSingleClickInSelection)
                {
                    tree.setSelectionPath(selPath);
                }
            }

            // Presses beside any row are passed to the default listeners.
            if(!event.isConsumed())
                for(MouseListener mouseListener : standardMouseListeners)
                    mouseListener.mousePressed(event);
        }

        private void processTripleClick()
        {
            //toggle expansion of the clicked path
            TreePath selPath = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            // Expands or collapses the row under the saved press.
            if(tree.isCollapsed(selPath))
                tree.expandPath(selPath);
            else
                tree.collapsePath(selPath);
            oldSelPaths = tree.getSelectionPaths();
        }

        private void processSingleClick() {
            TreePath selPath = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            tree.setSelectionPath(selPath);

            // Single-click edit: editing starts only when the row was already the sole selection
            // after the previous processed click. For example, a click on A selects it, and a
            // later single click on A starts editing.
            if(oldSelPaths != null && oldSelPaths.length == 1)
            {
                for(TreePath path : oldSelPaths)
                {
                    if(path.equals(selPath))
                        tree.startEditingAtPath(selPath);
                }
            }

            oldSelPaths = tree.getSelectionPaths();
        }

        private void processDoubleClick() {
            TreePath selPath = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            // Opens the node's linked file with the system default application if the file exists;
            // errors while opening are printed. A double click beside the rows opens nothing.
            MindMapNode node = selPath == null ? null : (MindMapNode)selPath.getLastPathComponent();

            String path = node == null ? null : SciPloreUtils.getLink(node, controller);

            if(path != null && !path.isEmpty())
            {
                File file = new File(path);
                if(file.exists())
                {
                    Desktop desktop = Desktop.getDesktop();
                    try
                    {
                        desktop.open(file);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
            oldSelPaths = tree.getSelectionPaths();

        }

        /**
         * Forwards unconsumed left clicks to the standard listeners
         * @param mouseEvent
         */
        @Override
        public void mouseClicked(MouseEvent mouseEvent)
        {
            if (mouseEvent.getButton() != MouseEvent.BUTTON1)
            {
                //Ignore extra buttons or not left click
                return;
            }

            if(!mouseEvent.isConsumed())
                for(MouseListener mouseListener : standardMouseListeners)
                    mouseListener.mouseClicked(mouseEvent);
        }

        @Override
        public void mouseReleased(MouseEvent mouseEvent) {
            if (mouseEvent.getButton() != MouseEvent.BUTTON1)
            {
                //Ignore extra buttons or not left click
                return;
            }

            // Releases are counted only while the timer is running.
            if(timer != null && timer.isRunning())
            {
                clickCount++;
            }

            TreePath selPath = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());

            // Finishes a press on an already selected row by narrowing the selection to that row,
            // unless a drag cleared the flag.
            if(isSingleClickInSelection)
            {
                tree.setSelectionPath(selPath);
                isSingleClickInSelection = false;
            }
        }

        @Override
        public void mouseEntered(MouseEvent mouseEvent) {
        }

        @Override
        public void mouseExited(MouseEvent mouseEvent) {
        }
    }

    /**
     * This cutstom MouseMotionListener allow the jtree to start editing at the same time the standard DnD is working
     */
    private class JTreeMouseMotionListener implements MouseMotionListener
    {
        MonDirJTree tree;

        private JTreeMouseMotionListener(MonDirJTree mouseTree) {
            tree = mouseTree;
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            // Clearing the flag keeps the multiselection after the drop. On every drag event the
            // saved press is replayed to the detached default listeners, because they never
            // received it.
            isSingleClickInSelection = false;
            for(MouseListener mouseListener : standardMouseListeners)
            {
                mouseListener.mousePressed(mouseEvent);
            }
        }

        @Override
        public void mouseMoved(MouseEvent mouseEvent)
        {
        }
    }

    private class TreeCellEditor extends DefaultTreeCellEditor
    {
        /**
         * These fields hide the inherited tree and renderer of DefaultTreeCellEditor. The
         * superclass keeps the fresh renderer passed to super, while determineOffset uses the
         * tree's renderer stored here.
         */
        JTree tree;
        DefaultTreeCellRenderer renderer;

        public TreeCellEditor(JTree jTree, DefaultTreeCellRenderer renderer)
        {
            super(jTree, new DefaultTreeCellRenderer());
            tree = jTree;
            this.renderer = renderer;
        }

        @Override
        public boolean isCellEditable(EventObject anEvent)
        {
            // Every edit start, including startEditingAtPath from a single click, needs the tree
            // to hold focus; mousePressed requests focus first.
            return tree.hasFocus();
        }

        @Override
        protected void determineOffset(JTree tree, Object value,
                                       boolean isSelected, boolean expanded, boolean leaf, int row)
        {
            if (renderer != null)
            {
                // Always reserves room for the leaf icon so the text field lines up with the
                // rendered text. The offset is the icon gap plus the icon width, e.g. 4 + 16 = 20
                // pixels.
                editingIcon = renderer.getLeafIcon();
                offset = renderer.getIconTextGap()
                        + editingIcon.getIconWidth();
            } else
            {
                editingIcon = null;
                offset = 0;
            }
        }

    }

}
