/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.modes.mindmapmode;

import freemind.modes.MindMap;
import freemind.modes.MindMapNode;
import freemind.modes.ModeController;

import java.io.File;

import javax.swing.tree.DefaultTreeModel;

/** The map: a tree model of its nodes, and the file it was saved to. */
public class MindMapMapModel extends DefaultTreeModel implements MindMap {
    private final ModeController modeController;
    private File file;

    public MindMapMapModel(ModeController modeController) {
        super(null);
        this.modeController = modeController;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public MindMapNode getRootNode() {
        return (MindMapNode) getRoot();
    }

    public ModeController getModeController() {
        return modeController;
    }
}
