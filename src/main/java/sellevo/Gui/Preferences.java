/*
 * Builds a modal dialog with general, incoming folder, backup and privacy tabs, whose fields are
 * filled from SellevoPreferences when the dialog object is created. OK checks the backup
 * credentials first and then writes every field back; Cancel and the window's close button write
 * nothing. The setPrivacyTab, setRandomSelection, setInfoText, setInfoLinks and
 * setPrivacyInfoButton methods reorder, preset, retext or hide parts of the privacy tab, and each
 * stores the chosen variant number in the preferences. showPrefs packs, centers and shows the
 * dialog, and because the dialog is modal it returns after the dialog closes.
 */
package sellevo.Gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import freemind.main.FreeMind;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import sellevo.Listeners.PreferencesMouseListener;
import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.SciPloreUtils;

/**
 * The modal preferences dialog. Its fields show the stored preferences; OK stores them, Cancel
 * stores nothing. On the first start it also shows a welcome text.
 */
public class Preferences extends JDialog {

	JTabbedPane tabs = new JTabbedPane();
	/**
	 * Kept so that setPrivacyTab can find the privacy tab by its component and move it.
	 */
	JPanel privacyPanel;
	JTextField jabRefPath = new JTextField(SellevoPreferences.getJabRefPath(), 25);
	/**
	 * Each field reads its value once, at construction, so a dialog built earlier does not see
	 * preference changes made after it was created.
	 */
	JCheckBox updateInfo = box("inform.me.about.updates", SellevoPreferences.getUpdateInfo());
	JCheckBox autoImport = box("import.new.files.automatically", SellevoPreferences.getAutoImport());
	JCheckBox autoMonDir = box("monitor.new.incoming.folders", SellevoPreferences.getAutoMonDir());
	JCheckBox subfolders = box("include.subfolders.of.new.incoming.folders", SellevoPreferences.getImportSubfolders());
	/**
	 * The stored list is shown joined by ", ". ok() splits it on commas and trims each part, so
	 * "pdf, , doc" is stored as pdf and doc.
	 */
	JTextField fileTypes = new JTextField(String.join(", ",
			SellevoPreferences.getStringList(SellevoPreferences.FILE_TYPES, SciPloreUtils.DEFAULT_FILE_TYPES)), 25);
	JCheckBox importBookmarks = box("import.bookmarks", SellevoPreferences.getImportBookmarks());
	JCheckBox importComments = box("import.comments", SellevoPreferences.getImportComments());
	JCheckBox importHighlights = box("import.highlights", SellevoPreferences.getImportHighlights());
	JCheckBox backup = box("back.up.my.mind.maps", SellevoPreferences.getAllowBackup());
	JTextField userName = new JTextField(SellevoPreferences.getUserName(), 25);
	// A validated user's stored digest stands in the field until the user types a new password.
	JPasswordField password = new JPasswordField(
			SellevoPreferences.getCredentialsValidated() ? SellevoPreferences.getPassword() : null, 25);
	JCheckBox usageMining = box("allow.usage.mining", SellevoPreferences.getAllowUsageMining());
	JCheckBox irOnMM = box("allow.research.on.mind.maps", SellevoPreferences.getAllowIRonMM());
	JCheckBox irOnLD = box("allow.research.on.literature.data", SellevoPreferences.getAllowIRonLD());
	JButton ok = new JButton(LocalizationSupport.message("ok"));
	JButton cancel = new JButton(LocalizationSupport.message("cancel"));
	private JLabel welcome = new JLabel();
	/**
	 * Starts with privacy text variant 0 until setInfoText picks another one.
	 */
	private JLabel infoText = new JLabel(html("privacy.text.0"));
	private JButton privacyInfoButton = new JButton(LocalizationSupport.message("privacy.information"));
	/**
	 * Holds every "more info" label that appendWithInfo creates, so that setInfoLinks can show or
	 * hide them all at once.
	 */
	private List<JLabel> infoLabels = new ArrayList<JLabel>();

	public Preferences(FreeMind f) {
		// The third argument makes the dialog modal, with the host frame as its owner.
		super(f, LocalizationSupport.message("preferences"), true);
		// Closing the window disposes the dialog without calling ok(), so nothing is written, the
		// same as Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		DefaultFormBuilder builder = builder("general");
		JButton browse = new JButton(LocalizationSupport.message("browse"));
		browse.addActionListener(e -> {
			// The chooser opens at whatever path the field holds now.
			JFileChooser chooser = new JFileChooser(jabRefPath.getText());
			chooser.setFileFilter(new FileNameExtensionFilter("BibTeX", "bib"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				jabRefPath.setText(chooser.getSelectedFile().getPath());
			}
		});
		builder.append(LocalizationSupport.message("jabref.file"), jabRefPath, browse);
		// A span of 5 covers all five layout columns, so the check box takes a whole row.
		builder.append(updateInfo, 5);
		tabs.addTab(LocalizationSupport.message("general"), builder.getPanel());

		builder = builder("incoming.folders");
		builder.append(autoImport, 5);
		builder.append(autoMonDir, 5);
		builder.append(subfolders, 5);
		builder.append(LocalizationSupport.message("file.types"), fileTypes);
		// Ends the current row, so the PDF separator starts on a line of its own.
		builder.nextLine();
		new SellevoSeparatorProperty(LocalizationSupport.message("pdf.import")).layout(builder, null);
		builder.append(importBookmarks, 5);
		builder.append(importComments, 5);
		builder.append(importHighlights, 5);
		tabs.addTab(LocalizationSupport.message("incoming.folders"), builder.getPanel());

		builder = builder("backup");
		appendWithInfo(builder, backup, "info.backup");
		builder.append(LocalizationSupport.message("user.name"), userName);
		builder.nextLine();
		builder.append(LocalizationSupport.message("password"), password);
		tabs.addTab(LocalizationSupport.message("backup"), builder.getPanel());

		builder = builder("privacy");
		builder.append(infoText, 5);
		appendWithInfo(builder, usageMining, "info.usage.mining");
		appendWithInfo(builder, irOnMM, "info.research.on.mind.maps");
		appendWithInfo(builder, irOnLD, "info.research.on.literature.data");
		privacyInfoButton.addActionListener(e -> JOptionPane.showMessageDialog(this,
				html("privacy.information.text")));
		builder.append(privacyInfoButton);
		// The panel is kept in a field before it is added as a tab, because setPrivacyTab removes
		// and inserts it by this reference.
		privacyPanel = builder.getPanel();
		tabs.addTab(LocalizationSupport.message("privacy"), privacyPanel);

		ok.addActionListener(e -> ok());
		// Cancel only disposes the dialog; none of the setters in ok() run.
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		welcome.setVisible(false);
		welcome.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		add(welcome, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(ok);
	}

	private static JCheckBox box(String key, boolean selected) {
		return new JCheckBox(LocalizationSupport.message(key), selected);
	}

	private static String html(String key) {
		return "<html><body style='width: 320px'>" + LocalizationSupport.message(key) + "</body></html>";
	}

	private static DefaultFormBuilder builder(String separatorKey) {
		// The columns are a right-aligned label, a gap, a field that grows, a gap, and a last
		// column for extras such as the browse button or an info label.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:pref:grow, 4dlu, pref"));
		builder.setDefaultDialogBorder();
		new SellevoSeparatorProperty(LocalizationSupport.message(separatorKey)).layout(builder, null);
		return builder;
	}

	/**
	 * The component spans the label, gap and field columns, and the blue info label goes in the
	 * last column. Its mouse listener shows the text for infoKey.
	 */
	private void appendWithInfo(DefaultFormBuilder builder, JComponent component, String infoKey) {
		JLabel info = new JLabel(LocalizationSupport.message("more.info"));
		info.setForeground(Color.BLUE);
		info.addMouseListener(new PreferencesMouseListener(info, infoKey));
		infoLabels.add(info);
		builder.append(component, 3);
		builder.append(info);
	}

	/**
	 * Runs the credential check first. Every write comes after it, so a failed check leaves both
	 * the preferences and the open dialog as they were.
	 */
	private void ok() {
		String name = userName.getText();
		String pw = new String(password.getPassword());
		if (backup.isSelected()) {
			// An untouched field holds the stored digest, which must not be validated as a plain
			// password: a validated user who changed nothing is kept, a new name needs the password.
			boolean pwUnchanged = pw.equals(SellevoPreferences.getPassword());
			// Example: the field still holds the stored digest and the name changes from "a" to
			// "b"; the first test is true, so validateBackupEntry("b", "") decides. If it returns
			// false, the return keeps the dialog open.
			if (!(pwUnchanged && name.equals(SellevoPreferences.getUserName()))
					&& !SellevoPreferences.validateBackupEntry(name, pwUnchanged ? "" : pw)) {
				return;
			}
		} else if (SellevoPreferences.getAnonymousUserName() == null) {
			SellevoPreferences.createUUID();
		}

		// These comparisons read the stored values before the setters below overwrite them, so
		// this block must stay above those setters or no change would ever be seen.
		if (usageMining.isSelected() != SellevoPreferences.getAllowUsageMining()) {
			SellevoPreferences.setSendEventUsageMining(true);
		}
		if (irOnMM.isSelected() != SellevoPreferences.getAllowIRonMM()) {
			SellevoPreferences.setSendEventIrmm(true);
		}
		if (irOnLD.isSelected() != SellevoPreferences.getAllowIRonLD()) {
			SellevoPreferences.setSendEventIrld(true);
		}
		if (backup.isSelected() != SellevoPreferences.getAllowBackup()) {
			SellevoPreferences.setSendEventBackup(true);
		}
		// The preference listener sends an event on every write of this key, so write it only on a change.
		if (autoImport.isSelected() != SellevoPreferences.getAutoImport()) {
			SellevoPreferences.setAutoImport(autoImport.isSelected());
		}
		// These setters run on every OK, whether or not a value changed.
		SellevoPreferences.setJabRefPath(jabRefPath.getText());
		SellevoPreferences.setUpdateInfo(updateInfo.isSelected());
		SellevoPreferences.setAllowUsageMining(usageMining.isSelected());
		SellevoPreferences.setAllowIRonMM(irOnMM.isSelected());
		SellevoPreferences.setAllowIRonLD(irOnLD.isSelected());
		SellevoPreferences.setAllowBackup(backup.isSelected());
		SellevoPreferences.setAutoMonDir(autoMonDir.isSelected());
		SellevoPreferences.setImportSubfolders(subfolders.isSelected());
		List<String> types = new ArrayList<String>();
		// Blank parts between commas are dropped, so a field of only commas or spaces stores an
		// empty list.
		for (String type : fileTypes.getText().split(",")) {
			if (!type.trim().isEmpty()) {
				types.add(type.trim());
			}
		}
		SellevoPreferences.setStringList(SellevoPreferences.FILE_TYPES, types);
		SellevoPreferences.setImportBookmarks(importBookmarks.isSelected());
		SellevoPreferences.setImportComments(importComments.isSelected());
		SellevoPreferences.setImportHighlights(importHighlights.isSelected());
		// The dialog is disposed only after every value has been written.
		dispose();
	}

	/**
	 * Shows the welcome text above the tabs. Call it before showPrefs so that pack() makes room
	 * for the text.
	 */
	public void activateFirstStart() {
		welcome.setText(html("welcome.text"));
		welcome.setVisible(true);
	}

	/**
	 * Removes the privacy tab, inserts it again at index n and selects it. With three tabs left
	 * after the removal, n must be 0 to 3, or insertTab throws.
	 */
	public void setPrivacyTab(int n) {
		tabs.remove(privacyPanel);
		tabs.insertTab(LocalizationSupport.message("privacy"), null, privacyPanel, null, n);
		tabs.setSelectedIndex(n);
		// Stores the position as text, for example "2".
		SellevoPreferences.setRandomTab(String.valueOf(n));
	}

	/**
	 * Only the value 1 checks a box; any other number clears it. The boxes are only preset here:
	 * the allow preferences change only if the user then presses OK.
	 */
	public void setRandomSelection(int um, int irmm, int irld, int backup) {
		usageMining.setSelected(um == 1);
		irOnMM.setSelected(irmm == 1);
		irOnLD.setSelected(irld == 1);
		this.backup.setSelected(backup == 1);
		SellevoPreferences.setRandomUM(String.valueOf(um));
		SellevoPreferences.setRandomIRMM(String.valueOf(irmm));
		SellevoPreferences.setRandomIRLD(String.valueOf(irld));
		SellevoPreferences.setRandomBackup(String.valueOf(backup));
	}

	public void setInfoText(int n) {
		// n picks the message key, for example 2 gives "privacy.text.2".
		infoText.setText(html("privacy.text." + n));
		SellevoPreferences.setRandomInfoText(String.valueOf(n));
	}

	/**
	 * Every info label is shown when n is 1 and hidden for any other value.
	 */
	public void setInfoLinks(int n) {
		for (JLabel info : infoLabels) {
			info.setVisible(n == 1);
		}
		SellevoPreferences.setRandomInfoLabel(String.valueOf(n));
	}

	public void setPrivacyInfoButton(int n) {
		// The button is shown only when n is 1.
		privacyInfoButton.setVisible(n == 1);
		SellevoPreferences.setRandomPrivacyButton(String.valueOf(n));
	}

	/**
	 * Sizes the dialog to its contents and centers it over the owner. Because the dialog is modal,
	 * setVisible blocks until it closes.
	 */
	public void showPrefs() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * The first-start flag only adds the welcome text before showing the dialog.
	 */
	public void showPrefs(boolean firstStart) {
		if (firstStart) {
			activateFirstStart();
		}
		showPrefs();
	}
}
