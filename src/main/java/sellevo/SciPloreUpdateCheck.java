package sellevo;

import freemind.main.FreeMind;

import javax.swing.JOptionPane;

import sellevo.Gui.Preferences;
import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.Preferences.UserDataState;
import sellevo.SciPloreWebClient.ValidationState;

/**
 * This is a helper class to bundle all update checking services.
 * 
 */
public class SciPloreUpdateCheck {

	/**
	 * Versions are written before the later checks, so those checks compare against the values
	 * stored here.
	 */
	public static void checkForUpdate(FreeMind f) {

		// when version is -1 -> i.e. first start
		if (SellevoPreferences.getVersion() == -1.0 || UserDataState.getCurrentState() == 0) {
			// set to current version, so that on next start
			// this does not appear again
			SellevoPreferences.setVersion(SciPloreUtils.APP_VERSION_Double);
			// The preference version is set as well, so the preferences-update dialog below is not
			// shown a second time on first start.
			SellevoPreferences.setPrefVersion(SciPloreUtils.PREF_VERSION_Double);

			Preferences prefs = new Preferences(f);
			// this shows the welcome dialog of the first start
			prefs.activateFirstStart();
			// The privacy tab, selections, info text, links and info button are each picked at
			// random on every first start.
			prefs.setPrivacyTab(SciPloreUtils.getRandom(4));

			prefs.setRandomSelection(SciPloreUtils.getRandom(2), SciPloreUtils.getRandom(2),
					SciPloreUtils.getRandom(2), SciPloreUtils.getRandom(2));
			prefs.setInfoText(SciPloreUtils.getRandom(3));
			prefs.setInfoLinks(SciPloreUtils.getRandom(2));
			prefs.setPrivacyInfoButton(SciPloreUtils.getRandom(2));

			prefs.showPrefs(true);
		}

		// check for updates of the preferences tabs
		if (SellevoPreferences.getPrefVersion() < SciPloreUtils.PREF_VERSION_Double) {
			// set version to current
			SellevoPreferences.setPrefVersion(SciPloreUtils.PREF_VERSION_Double);

			new Preferences(f).showPrefs();
		}

		// implement functionality of version update
		if (SellevoPreferences.getVersion() < 0.6 && SellevoPreferences.getAllowBackup()
				&& SellevoPreferences.getCredentialsValidated()) {
			// validate user data again
			ValidationState state = SciPloreWebClient.validateUserData(SellevoPreferences.getUserName(),
					SellevoPreferences.getPassword());

			if (state == ValidationState.VALID) {
				// Only a valid revalidation advances the version in this block. A failed one is
				// still raised to the current version further down, so it is not retried on the
				// next start.
				SellevoPreferences.setVersion(SciPloreUtils.APP_VERSION_Double);
			} else {
				// if validation failed for some reason
				// give user at least a useful message
				if (state == ValidationState.EXCEPTION) {
					JOptionPane
							.showMessageDialog(null,
									LocalizationSupport
											.message("an.unknown.error.occurred.during.validation.process.please.contact.with.detailed.information"),
									LocalizationSupport.message("problem"),
									JOptionPane.ERROR_MESSAGE);

					// go to preferences
					new Preferences(f).showPrefs();
				} else if (state == ValidationState.CONNECTION_PROBLEM) {
					JOptionPane
							.showMessageDialog(null,
									LocalizationSupport
											.message("you.are.not.connected.to.the.internet.could.not.validate.your.credentials.please.establish.an.internet.connection"),
									LocalizationSupport.message("problem"),
									JOptionPane.ERROR_MESSAGE);
				} else if (state == ValidationState.SERVICE_DOWN) {
					JOptionPane
							.showMessageDialog(
									null,
									LocalizationSupport
											.message("sciplore.web.service.is.currently.down.could.not.validate.your.credentials.please.try.again.later"),
									LocalizationSupport.message("problem"),
									JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		// bring a stored older version up to the current one
		if (SellevoPreferences.getVersion() < SciPloreUtils.APP_VERSION_Double) {
			SellevoPreferences.setVersion(SciPloreUtils.APP_VERSION_Double);
		}

		// These calls run on every start, whichever branches above were taken.
		SellevoPreferences.init(f);
		SciPloreUtils.checkForUpdate(f);
		SciPloreUtils.checkStartCounter();
		SciPloreUtils.checkIrNotification();
	}

}
