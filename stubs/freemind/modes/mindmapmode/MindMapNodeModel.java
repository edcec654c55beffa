/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.modes.mindmapmode;

import freemind.main.FreeMindMain;
import freemind.modes.MindMap;
import freemind.modes.NodeAdapter;

public class MindMapNodeModel extends NodeAdapter {
    public MindMapNodeModel(FreeMindMain frame, MindMap map) {
        super(frame, map);
    }
}
