/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.modes;

import java.io.File;

public interface MindMap {
    File getFile();

    MindMapNode getRootNode();

    ModeController getModeController();
}
