/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.modes;

import freemind.main.FreeMindMain;
import freemind.view.mindmapview.NodeView;

public interface ModeController {
    MindMapNode getSelected();

    NodeView getNodeView(MindMapNode node);

    FreeMindMain getFrame();

    MindMap getMap();

    String getText(String textId);

    interface NodeSelectionListener {
        /** A node, its attributes included, was changed. */
        void onUpdateNodeHook(MindMapNode node);

        void onSelectHook(NodeView node);

        void onDeselectHook(NodeView node);

        void onSaveNode(MindMapNode node);
    }
}
