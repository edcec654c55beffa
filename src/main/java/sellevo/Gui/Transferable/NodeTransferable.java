/*
 * Wraps a list of mind map nodes so that Swing drag-and-drop or clipboard code can carry them
 * under one custom data flavor. The nodes come either as a ready list or from the last component
 * of each selected tree path. For that flavor, getTransferData hands back the held list, and it
 * throws for any other flavor. The flavor is built once in the static block and shared by every
 * instance.
 */
package sellevo.Gui.Transferable;

import freemind.modes.MindMapNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public class NodeTransferable implements Transferable {
    public static DataFlavor sellevoNodeFlavor;

    static {
        try {
            // If building the flavor throws, the exception is only printed and sellevoNodeFlavor
            // stays null.
            sellevoNodeFlavor = new DataFlavor("application/x-java-node-list; class=java.util.List");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private List<MindMapNode> nodes;

    /**
     * Keeps the caller's list itself, so later changes to that list show up in the transfer.
     */
    public NodeTransferable(List<MindMapNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * Each path gives only its last component, cast to MindMapNode, so a path ending in any other
     * type throws ClassCastException.
     */
    public NodeTransferable(TreePath paths[]) {
        this.nodes = new ArrayList<MindMapNode>();
        for (final TreePath path : paths) {
            this.nodes.add((MindMapNode) path.getLastPathComponent());
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{sellevoNodeFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
        // Answers false for a null list even when the flavor matches.
        if (dataFlavor.equals(sellevoNodeFlavor) && nodes != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
        if (dataFlavor.equals(sellevoNodeFlavor)) {
            // Returns the stored list object directly, with no null check, unlike
            // isDataFlavorSupported.
            return this.nodes;
        } else {
            throw new UnsupportedFlavorException(dataFlavor);
        }
    }
}
