/*
 * Tests the sellevo Preferences dialog through its fields and buttons: OK stores the edited
 * values, Cancel discards them, and a backup request without a user name shows a message and keeps
 * the dialog open. Each test starts from an emptied preference store, and the last test checks
 * that the first-start setters save their picks as strings.
 */
package sellevo.Gui;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import sellevo.FileFilter.MonDirFileFilter;
import sellevo.Preferences.SellevoPreferences;

public class PreferencesTest {

	@Before
	public void clearPreferences() throws Exception {
		// Written out in full because the dialog class under test is also called Preferences.
		java.util.prefs.Preferences node = java.util.prefs.Preferences.userRoot().node("SellevoPreferences");
		node.clear();
		// Child nodes are removed too, since clear only drops this node's own keys.
		for (String child : node.childrenNames()) {
			node.node(child).removeNode();
		}
	}

	private static Preferences open() throws Exception {
		// A one-element array lets the lambda hand the dialog back to the test thread.
		Preferences[] dialog = new Preferences[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new Preferences(null));
		// Shown with invokeLater so the test thread does not wait for showPrefs to return; the
		// thread then polls every 20 ms until the dialog is visible.
		SwingUtilities.invokeLater(() -> dialog[0].showPrefs());
		while (!dialog[0].isShowing()) {
			Thread.sleep(20);
		}
		return dialog[0];
	}

	private static void edit(Preferences d) {
		d.fileTypes.setText(".xyz, .abc");
		d.backup.setSelected(false);
		d.importHighlights.setSelected(true);
	}

	@Test
	public void okStoresAndCancelDoesNot() throws Exception {
		// An anonymous user name gives user data state 2, and the backup event flag starts out
		// false.
		SellevoPreferences.setAnonymousUserName("x");
		SellevoPreferences.setSendEventBackup(false);
		Preferences d = open();
		SwingUtilities.invokeAndWait(() -> { edit(d); d.cancel.doClick(); });
		// After Cancel none of the edits reached the store: .xyz is still not an accepted file
		// type, and the old values remain.
		assertFalse(new MonDirFileFilter().accept("a.xyz"));
		assertTrue(SellevoPreferences.getAllowBackup());
		assertFalse(SellevoPreferences.getSendEventBackup());
		assertFalse(SellevoPreferences.getImportHighlights());

		Preferences d2 = open();
		SwingUtilities.invokeAndWait(() -> { edit(d2); d2.ok.doClick(); });
		assertFalse(d2.isDisplayable());
		// Accepted types match without regard to case, so ".abc" also accepts "b.ABC".
		assertTrue(new MonDirFileFilter().accept("a.xyz"));
		assertTrue(new MonDirFileFilter().accept("b.ABC"));
		assertFalse(SellevoPreferences.getAllowBackup());
		// OK also set the backup event flag.
		assertTrue(SellevoPreferences.getSendEventBackup());
		assertTrue(SellevoPreferences.getImportHighlights());
	}

	@Test
	public void backupWithoutUserNameKeepsDialogOpen() throws Exception {
		Preferences d = open();
		SwingUtilities.invokeAndWait(() -> {
			d.backup.setSelected(true);
			d.password.setText("secret");
			d.jabRefPath.setText("refs.bib");
		});
		// Clicked with invokeLater because the message it raises is a dialog that would block an
		// invokeAndWait.
		SwingUtilities.invokeLater(() -> d.ok.doClick());
		JDialog message = null;
		while (message == null) {
			Thread.sleep(20);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w != d && w.isShowing()) {
					message = (JDialog) w;
				}
			}
		}
		SwingUtilities.invokeAndWait(message::dispose);
		// An empty task flushes the events left over after the message closes, before the dialog's
		// state is checked.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(d.isShowing());
		// Nothing was stored, because the OK click stopped before saving.
		assertNull(SellevoPreferences.getJabRefPath());
		assertNull(SellevoPreferences.getPassword());
		SwingUtilities.invokeAndWait(d.cancel::doClick);
	}

	@Test
	public void firstStartSettersStoreTheirPicks() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Preferences d = new Preferences(null);
			d.activateFirstStart();
			d.setPrivacyTab(1);
			d.setRandomSelection(1, 0, 1, 0);
			d.setInfoText(2);
			d.setInfoLinks(0);
			d.setPrivacyInfoButton(1);
			assertSame(d.privacyPanel, d.tabs.getSelectedComponent());
			assertEquals(1, d.tabs.getSelectedIndex());
			assertFalse(d.irOnMM.isSelected());
			d.dispose();
		});
		assertEquals("1", SellevoPreferences.getRandomTab());
		assertEquals("1", SellevoPreferences.getRandomUM());
		assertEquals("0", SellevoPreferences.getRandomIRMM());
		assertEquals("1", SellevoPreferences.getRandomIRLD());
		assertEquals("0", SellevoPreferences.getRandomBackup());
		assertEquals("2", SellevoPreferences.getRandomInfoText());
		assertEquals("0", SellevoPreferences.getRandomInfoLabel());
		assertEquals("1", SellevoPreferences.getRandomPrivacyButton());
	}
}
