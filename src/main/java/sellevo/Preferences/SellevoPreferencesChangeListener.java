/*
 * Reacts to changes in the preferences node: when the auto-import key changes, it marks that event
 * as pending and creates a PrefEventSenderThread for freeMindMain.
 */
package sellevo.Preferences;

import freemind.main.FreeMindMain;

import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import sellevo.Thread.PrefEventSenderThread;

public class SellevoPreferencesChangeListener implements PreferenceChangeListener {

    private FreeMindMain freeMindMain;

    public SellevoPreferencesChangeListener(FreeMindMain freeMindMain) {
        this.freeMindMain = freeMindMain;
    }

    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        // Setting the send flag fires another change event, but under a different key, so it does
        // not come back into this branch.
        if (evt.getKey().equalsIgnoreCase(
                SellevoPreferences.AUTO_IMPORT)) {
            SellevoPreferences.setSendEventAutoImport(true);
            new PrefEventSenderThread(freeMindMain);
        }
    }
}
