/*
 * Menu action that reports a view-logs event and then opens the frame's application directory with
 * the desktop's default handler for folders.
 */
package sellevo.Actions;

import freemind.modes.mindmapmode.MindMapController;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;

import sellevo.Localization.LocalizationSupport;
import sellevo.SciPloreUtils;
import sellevo.Thread.EventSenderThread;

public class ViewLogsAction extends AbstractAction {

	MindMapController controller;

	public ViewLogsAction(MindMapController controller)
	{
		super(LocalizationSupport.message("view.log.files"));
		this.controller = controller;

	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		new EventSenderThread(SciPloreUtils.EVENT_VIEW_LOGS,"");
		File dir = new File(controller.getFrame().getFreemindDirectory());
		// Nothing is opened when desktop integration is unsupported or the directory does not
		// exist, and an IOException from open is ignored.
		if(Desktop.isDesktopSupported() && dir.exists())
		{
			Desktop desktop = Desktop.getDesktop();
			try {
				desktop.open(dir);
			} catch (IOException ex) {}
		}
	}
}
