/*
 * Keeps the add-on's user settings in one java.util.prefs node under the user root and exposes
 * each one through a static typed getter and setter, each getter supplying its own default for a
 * key never written. Beyond plain values it stores ordered string lists as child nodes and hashes
 * the backup password before storing it. It also registers anonymous accounts and validates backup
 * credentials through SciPloreWebClient, and reports setting changes to the server. Until init
 * attaches the change listener, writes are stored but nothing reacts to them. A SendEvent_* flag
 * that is true, by default or because it was raised, marks an event as still owed, and
 * checkInEvents clears each flag only after its event was sent.
 */
package sellevo.Preferences;

import freemind.main.FreeMindMain;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import sellevo.Localization.LocalizationSupport;
import sellevo.SciPloreUtils;
import sellevo.SciPloreWebClient;
import sellevo.SciPloreWebClient.ValidationState;

public class SellevoPreferences {

    /**
     * The single node behind every accessor here; Preferences methods can be called from several
     * threads without external locking, and writes reach the persistent store asynchronously.
     */
    private final static Preferences preferences = Preferences.userRoot().node("SellevoPreferences");

    /**
     * These strings are the stored key names; renaming one leaves values written under the old
     * text unreachable.
     */
    public final static String JAB_REF_PATH = "JabRefPath";
    public final static String UPDATE_INFO = "UpdateInfo";
    public final static String ALLOW_USAGE_MINING = "AllowUsageMining";
    public final static String ALLOW_IR_ON_MM = "AllowIRonMM";
    public final static String ALLOW_IR_ON_LD = "AllowIRonLD";
    public final static String ALLOW_BACKUP = "AllowBackup";
    public final static String VERSION = "Version";
    public final static String AUTO_IMPORT = "AutoImport";
    public final static String USER_NAME = "UserName";
    public final static String PASSWORD = "Password";
    public final static String CREDENTIALS_VALIDATED = "CredentialsValidated";
    public final static String ANONYMOUS_USER_NAME = "AnonymousUserName";
    public final static String BACKUP_SAVE = "BackupSave";
    public final static String START_COUNTER = "StartCounter";
    public final static String INFORMED_UPDATE_VERSION = "InformedUpdateVersion";
    public final static String SHOW_BACKUP_NOTIFICATION = "ShowBackupNotification";
    public final static String FILE_TYPES = "FileTypes";
    public final static String SUBFOLDERS = "SubFolders";
    public final static String AUTO_MON_DIR = "AutomaticMonitoredDir";
    /**
     * The stored key text differs from the constant's name; values already saved live under the
     * text given here.
     */
    public final static String IMPORT_SUBFOLDERS = "IgnoreSubfolder";
    public final static String IR_NOTIFICATION_COUNTER = "IrNotificationCounter";
    public final static String SHOW_IR_NOTIFICATION = "ShowIrNotification";
    public final static String SCREEN_RES = "ScreenResolution";
    public final static String PREF_VERSION = "PreferencesVersion";
    public final static String DIVIDER_POSITION = "DividerPosition";
    public final static String LAST_DIVIDER_POSITION = "LastDividerPosition";
    public final static String IMPORT_BOOKMARKS = "ImportBookmarks";
    public final static String IMPORT_COMMENTS = "ImportComments";
    public final static String IMPORT_HIGHLIGHTS = "ImportHighlights";

    public final static String OS_NAME = "OsName";
    public final static String OS_LANG = "OsLanguage";
    public final static String APP_LANG = "AppLanguage";
    /**
     * The SendEvent_* keys are flags that checkInEvents reads and clears.
     */
    public final static String SEND_EVENT_BIB_LINKED = "SendEvent_BibLinked";
    public final static String SEND_EVENT_BACKUP = "SendEvent_Backup";
    public final static String SEND_EVENT_IRMM = "SendEvent_Irmm";
    public final static String SEND_EVENT_IRLD = "SendEvent_Irld";
    public final static String SEND_EVENT_AUTO_IMPORT = "SendEvent_AutoImport";
    public final static String SEND_EVENT_OLD_USERNAME = "SendEvent_OldUsername";
    public final static String SEND_EVENT_ALLOW_USAGE_MINING = "SendEvent_AllowUsageMining";
    public final static String RANDOM_TAB = "RandomTab";
    public final static String RANDOM_UM = "RandomUM";
    public final static String RANDOM_IRMM = "RandomIRMM";
    public final static String RANDOM_IRLD = "RandomIRLD";
    public final static String RANDOM_BACKUP = "RandomBackup";
    public final static String RANDOM_INFOTEXT = "RandomInfotext";
    public final static String RANDOM_INFOLABEL = "RandomInfolabel";
    public final static String RANDOM_PRIVACY_BUTTON = "RandomPrivacyButton";

    /**
     * Each call attaches another listener, so calling it twice handles every change twice.
     */
    public static void init(final FreeMindMain freeMindMain) {
        // add listener for preference changes to react automatically on changes
        preferences.addPreferenceChangeListener(new SellevoPreferencesChangeListener(freeMindMain));
    }

    public static void setOsName(String osName) {
        // Preferences.put throws NullPointerException for a null value, so this and the other
        // plain String setters need a non-null argument.
        preferences.put(OS_NAME, osName);
    }

    public static String getOsName() {
        // Returns null for a key never written; the String getters below do the same unless
        // another default is given.
        return preferences.get(OS_NAME, null);
    }

    public static void setOsLang(String osLang) {
        preferences.put(OS_LANG, osLang);
    }

    public static String getOsLang() {
        return preferences.get(OS_LANG, null);
    }

    public static void setAppLang(String appLang) {
        preferences.put(APP_LANG, appLang);
    }

    public static String getAppLang() {
        return preferences.get(APP_LANG, null);
    }

    public static void setRandomTab(String randomTab) {
        preferences.put(RANDOM_TAB, randomTab);
    }

    public static String getRandomTab() {
        return preferences.get(RANDOM_TAB, null);
    }

    public static void setRandomUM(String randomUM) {
        preferences.put(RANDOM_UM, randomUM);
    }
    public static String getRandomUM() {
        return preferences.get(RANDOM_UM, null);
    }

    public static void setRandomIRMM(String randomIRMM) {
        preferences.put(RANDOM_IRMM, randomIRMM);
    }

    public static String getRandomIRMM() {
        return preferences.get(RANDOM_IRMM, null);
    }

    public static void setRandomIRLD(String randomIRLD) {
        preferences.put(RANDOM_IRLD, randomIRLD);
    }

    public static String getRandomIRLD() {
        return preferences.get(RANDOM_IRLD, null);
    }

    public static void setRandomBackup(String randomBackup) {
        preferences.put(RANDOM_BACKUP, randomBackup);
    }

    public static String getRandomBackup() {
        return preferences.get(RANDOM_BACKUP, null);
    }

    public static void setRandomInfoText(String randomInfoText) {
        preferences.put(RANDOM_INFOTEXT, randomInfoText);
    }

    public static String getRandomInfoText() {
        return preferences.get(RANDOM_INFOTEXT, null);
    }

    public static void setRandomInfoLabel(String randomInfoLabel) {
        preferences.put(RANDOM_INFOLABEL, randomInfoLabel);
    }

    public static String getRandomInfoLabel() {
        return preferences.get(RANDOM_INFOLABEL, null);
    }

    public static void setRandomPrivacyButton(String randomPrivacyButton) {
        preferences.put(RANDOM_PRIVACY_BUTTON, randomPrivacyButton);
    }

    public static String getRandomPrivacyButton() {
        return preferences.get(RANDOM_PRIVACY_BUTTON, null);
    }

    public static void setScreenResolution(String screenResolution) {
        preferences.put(SCREEN_RES, screenResolution);
    }

    public static String getScreenResolution() {
        return preferences.get(SCREEN_RES, null);
    }

    public static void setSendOldUsername(String oldUsername) {
        preferences.put(SEND_EVENT_OLD_USERNAME, oldUsername);
    }

    public static String getSendOldUsername() {
        return preferences.get(SEND_EVENT_OLD_USERNAME, null);
    }

    public static void setAutoMonDir(boolean auto) {
        preferences.putBoolean(AUTO_MON_DIR, auto);
    }

    public static boolean getAutoMonDir() {
        // Defaults to true, as most boolean getters here do; the few that default to false are
        // marked where they occur.
        return preferences.getBoolean(AUTO_MON_DIR, true);
    }

    public static void setImportSubfolders(boolean importSubfolders) {
        preferences.putBoolean(IMPORT_SUBFOLDERS, importSubfolders);
    }

    public static boolean getImportSubfolders() {
        return preferences.getBoolean(IMPORT_SUBFOLDERS, true);
    }

    public static void setImportBookmarks(boolean yes) {
        preferences.putBoolean(IMPORT_BOOKMARKS, yes);
    }
    public static boolean getImportBookmarks() {
        return preferences.getBoolean(IMPORT_BOOKMARKS, true);
    }

    public static void setImportComments(boolean yes) {
        preferences.putBoolean(IMPORT_COMMENTS, yes);
    }

    public static boolean getImportComments() {
        return preferences.getBoolean(IMPORT_COMMENTS, true);
    }

    public static void setImportHighlights(boolean yes) {
        preferences.putBoolean(IMPORT_HIGHLIGHTS, yes);
    }

    public static boolean getImportHighlights() {
        // Unlike bookmarks and comments, highlights are not imported until this is set.
        return preferences.getBoolean(IMPORT_HIGHLIGHTS, false);
    }

    /**
     * Writes the list as a child node called name whose keys are name plus the index: for name
     * FileTypes and the list pdf, doc it stores FileTypes0=pdf and FileTypes1=doc.
     */
    public static void setStringList(String name, List<String> stringList) {
        try {
            // The old node is dropped first so that a shorter list leaves no stale entries;
            // writing two items over three would otherwise keep FileTypes2, and getStringList
            // would then count three keys.
            if (preferences.nodeExists(name)) {
                preferences.node(name).removeNode();
            }
            // node recreates the child after removal; a null list or a null element makes the loop
            // throw NullPointerException, which this catch does not handle.
            Preferences listNode = preferences.node(name);
            int i = 0;
            for (String string : stringList) {
                listNode.put(name + i, string);
                i++;
            }
        } catch (BackingStoreException e) {
            // On a store failure only a warning is logged, and the list may be left unchanged or
            // only partly written.
            SciPloreUtils.logException(SellevoPreferences.class.getName(), e, Level.WARNING);
        }
    }

    /**
     * Returns defaultList itself only when the child node is absent; once the node exists the
     * result is a new list, empty for an empty node and only partly filled if the store fails
     * mid-read.
     */
    public static ArrayList<String> getStringList(String name, ArrayList<String> defaultList) {
        ArrayList<String> stringList = new ArrayList<>();

        try {
            if (!preferences.nodeExists(name)) {
                return defaultList;
            }

            Preferences listNode = preferences.node(name);
            // the keys are read by their index, in the order setStringList wrote them
            for (int i = 0, size = listNode.keys().length; i < size; i++) {
                // The count comes from the number of keys, not from the indices present, so an
                // index that was never written yields a null element.
                stringList.add(listNode.get(name + i, null));
            }
        } catch (BackingStoreException e) {
            SciPloreUtils.logException(SellevoPreferences.class.getName(), e, Level.WARNING);
        }

        return stringList;
    }

    public static void setShowIrNotification(boolean show) {
        preferences.putBoolean(SHOW_IR_NOTIFICATION, show);
    }

    public static boolean getShowIrNotification() {
        return preferences.getBoolean(SHOW_IR_NOTIFICATION, true);
    }

    public static void setShowBackupNotification(boolean show) {
        preferences.putBoolean(SHOW_BACKUP_NOTIFICATION, show);
    }

    public static boolean getShowBackupNotification() {
        return preferences.getBoolean(SHOW_BACKUP_NOTIFICATION, true);
    }

    public static void setSendEventBibLinked(boolean send) {
        preferences.putBoolean(SEND_EVENT_BIB_LINKED, send);
    }

    public static boolean getSendEventBibLinked() {
        return preferences.getBoolean(SEND_EVENT_BIB_LINKED, true);
    }

    public static void setSendEventBackup(boolean send) {
        preferences.putBoolean(SEND_EVENT_BACKUP, send);
    }

    public static boolean getSendEventBackup() {
        return preferences.getBoolean(SEND_EVENT_BACKUP, true);
    }

    public static void setSendEventUsageMining(boolean send) {
        preferences.putBoolean(SEND_EVENT_ALLOW_USAGE_MINING, send);
    }

    public static boolean getSendEventUsageMining() {
        return preferences.getBoolean(SEND_EVENT_ALLOW_USAGE_MINING, true);
    }

    public static void setSendEventIrmm(boolean send) {
        preferences.putBoolean(SEND_EVENT_IRMM, send);
    }

    public static boolean getSendEventIrmm() {
        return preferences.getBoolean(SEND_EVENT_IRMM, true);
    }

    public static void setSendEventIrld(boolean send) {
        preferences.putBoolean(SEND_EVENT_IRLD, send);
    }

    public static boolean getSendEventIrld() {
        return preferences.getBoolean(SEND_EVENT_IRLD, true);
    }

    public static void setSendEventAutoImport(boolean send) {
        preferences.putBoolean(SEND_EVENT_AUTO_IMPORT, send);
    }

    public static boolean getSendEventAutoImport() {
        return preferences.getBoolean(SEND_EVENT_AUTO_IMPORT, true);
    }

    public static void setInformedUpdateVersion(String version) {
        preferences.put(INFORMED_UPDATE_VERSION, version);
    }

    public static String getInformedUpdateVersion() {
        // Returns the empty string rather than null when nothing was recorded, so comparing the
        // result needs no null check.
        return preferences.get(INFORMED_UPDATE_VERSION, "");
    }

    public static void setIrNotificationCounter(int starts) {
        preferences.putInt(IR_NOTIFICATION_COUNTER, starts);
    }

    public static int getIrNotificationCounter() {
        return preferences.getInt(IR_NOTIFICATION_COUNTER, 0);
    }

    public static void setDividerPosition(int position) {
        preferences.putInt(DIVIDER_POSITION, position);
    }

    public static int getDividerPosition() {
        // -1 is returned when no position was ever saved, for this and the last divider position
        // alike.
        return preferences.getInt(DIVIDER_POSITION, -1);
    }

    public static void setLastDividerPosition(int position) {
        preferences.putInt(LAST_DIVIDER_POSITION, position);
    }

    public static int getLastDividerPosition() {
        return preferences.getInt(LAST_DIVIDER_POSITION, -1);
    }

    public static void setStartCounter(int starts) {
        preferences.putInt(START_COUNTER, starts);
    }

    public static int getStartCounter() {
        // 0 until first written; the value only changes through setStartCounter.
        return preferences.getInt(START_COUNTER, 0);
    }

    public static void setVersion(double version) {
        preferences.putDouble(VERSION, version);
    }

    public static double getVersion() {
        // -1.0 stands for no recorded version, and getPrefVersion uses the same default.
        return preferences.getDouble(VERSION, -1.0);
    }

    public static void setPrefVersion(double version) {
        preferences.putDouble(PREF_VERSION, version);
    }

    public static double getPrefVersion() {
        return preferences.getDouble(PREF_VERSION, -1.0);
    }

    public static void setJabRefPath(String path) {
        preferences.put(JAB_REF_PATH, path);
    }

    public static String getJabRefPath() {
        return preferences.get(JAB_REF_PATH, null);
    }

    public static void setUpdateInfo(Boolean updateInfo) {
        // putBoolean takes a primitive, so a null Boolean throws NullPointerException on unboxing;
        // the same holds for the other Boolean setters.
        preferences.putBoolean(UPDATE_INFO, updateInfo);
    }

    public static Boolean getUpdateInfo() {
        // The primitive from getBoolean is boxed, so these Boolean getters never return null.
        return preferences.getBoolean(UPDATE_INFO, true);
    }

    public static void setAllowUsageMining(Boolean allowUsageMining) {
        preferences.putBoolean(ALLOW_USAGE_MINING, allowUsageMining);
    }

    public static Boolean getAllowUsageMining() {
        return preferences.getBoolean(ALLOW_USAGE_MINING, true);
    }

    public static void setAllowIRonMM(Boolean allowIRonMM) {
        preferences.putBoolean(ALLOW_IR_ON_MM, allowIRonMM);
    }

    public static Boolean getAllowIRonMM() {
        return preferences.getBoolean(ALLOW_IR_ON_MM, true);
    }

    public static void setAllowIRonLD(Boolean allowIRonLD) {
        preferences.putBoolean(ALLOW_IR_ON_LD, allowIRonLD);
    }

    public static Boolean getAllowIRonLD() {
        return preferences.getBoolean(ALLOW_IR_ON_LD, true);
    }

    public static void setAllowBackup(Boolean allowBackup) {
        preferences.putBoolean(ALLOW_BACKUP, allowBackup);
    }

    public static Boolean getAllowBackup() {
        return preferences.getBoolean(ALLOW_BACKUP, true);
    }

    public static void setAutoImport(Boolean autoImport) {
        preferences.putBoolean(AUTO_IMPORT, autoImport);
    }

    public static Boolean getAutoImport() {
        return preferences.getBoolean(AUTO_IMPORT, true);
    }

    /**
     * When a different name is already stored, compared ignoring case, the old one is saved under
     * SEND_EVENT_OLD_USERNAME before being overwritten: alice to Alice records nothing, alice to
     * bob records alice. userName must be non-null, since put rejects null after the old name has
     * been recorded.
     */
    public static void setUserName(String userName) {
        if (getUserName() != null && !getUserName().equalsIgnoreCase(userName)) {
            setSendOldUsername(getUserName());
        }
        preferences.put(USER_NAME, userName);
    }

    public static String getUserName() {
        return preferences.get(USER_NAME, null);
    }

    public static void setBackupSave(boolean backupSave) {
        preferences.putBoolean(BACKUP_SAVE, backupSave);
    }

    public static boolean getBackupSave() {
        // Off until set, unlike the Allow* flags.
        return preferences.getBoolean(BACKUP_SAVE, false);
    }

    public static void setAnonymousUserName(String anonymousUserName) {
        preferences.put(ANONYMOUS_USER_NAME, anonymousUserName);
    }

    public static String getAnonymousUserName() {
        return preferences.get(ANONYMOUS_USER_NAME, null);
    }

    public static void setCredentialsValidated(Boolean validated) {
        preferences.putBoolean(CREDENTIALS_VALIDATED, validated);
    }

    public static Boolean getCredentialsValidated() {
        // false until set.
        return preferences.getBoolean(CREDENTIALS_VALIDATED, false);
    }

    /**
     * A non-empty password is stored as its salted MD5 digest, while null or empty removes the
     * entry; passing a value that is already a digest hashes it a second time.
     */
    public static void setPassword(String password) {
        if (password != null && !password.isEmpty()) {
            try {
                password = convertToSaltedMD5Digest("spl", password);
            } catch (NoSuchAlgorithmException e) {
                System.out.println(SciPloreUtils.getStackTraceAsString(e));
                JOptionPane.showMessageDialog(null,
                        LocalizationSupport.message("could.not.save.password"),
                        LocalizationSupport.message("error"), JOptionPane.ERROR_MESSAGE);
                password = null;
            }
            preferences.put(PASSWORD, password);
        } else {
            preferences.remove(PASSWORD);
        }
    }

    public static String getPassword() {
        return preferences.get(PASSWORD, null);
    }

    /**
     * Makes sure an anonymous account name exists on the server. With a stored name and
     * unvalidated credentials it registers that name again and, if the server refuses, draws
     * random UUIDs until one is accepted and stores that one; with validated credentials it
     * contacts nothing. Without a stored name it clears the validated flag and registers fresh
     * UUIDs the same way. Each loop ends only when createAnonymousUser returns true.
     */
    public static void createUUID() {
        if (getAnonymousUserName() != null) {
            if (!getCredentialsValidated()) {
                boolean created = SciPloreWebClient.createAnonymousUser(getAnonymousUserName());
                if (!created) {
                    UUID uuid;
                    do {
                        uuid = UUID.randomUUID();
                        created = SciPloreWebClient.createAnonymousUser(uuid.toString());
                    } while (!created);
                    setAnonymousUserName(uuid.toString());
                }
            }
        } else {
            setCredentialsValidated(false);
            Boolean created = false;
            // retry with fresh UUIDs until the server accepts one
            UUID uuid;
            String username;
            do {
                uuid = UUID.randomUUID();
                username = uuid.toString();
                if (username != null && !username.isEmpty()) {
                    // Each candidate is stored before the server call, so the node already holds
                    // the name being tried.
                    setAnonymousUserName(username);
                    created = SciPloreWebClient.createAnonymousUser(username);
                }
            } while (!created);
            setAnonymousUserName(username);
        }
        // Both branches end by removing any stored password, even when the credentials were
        // validated.
        setPassword(null);
    }

    public static boolean validateBackupEntry() {
        // The stored password is already the salted digest: it is put back after the validation
        // stored it again, so that it is not hashed twice.
        String password = getPassword();
        // getUserName may return null, in which case the two-argument form shows the
        // missing-credentials dialog and returns false.
        boolean valid = validateBackupEntry(getUserName(), password);
        if (password != null) {
            preferences.put(PASSWORD, password);
        }
        return valid;
    }

    /**
     * Expects the plain password: it goes raw to validateUserData and is hashed by setPassword.
     * VALID stores both values and returns true. EXCEPTION, CONNECTION_PROBLEM and SERVICE_DOWN
     * also store both, show a dialog and return true. NOT_VALID returns false and stores nothing.
     * A state matched by no branch reaches the final return true without storing anything.
     */
    public static boolean validateBackupEntry(String username, String password) {
        if (username != null && !username.isEmpty() &&
                password != null && !password.isEmpty()) {
            // Reset before asking the server; this method itself never sets it back to true.
            setCredentialsValidated(false);
            ValidationState state = SciPloreWebClient.validateUserData(username, password);
            if (state == ValidationState.VALID) {
                setUserName(username);
                setPassword(password);
                return true;
            } else if (state == ValidationState.EXCEPTION) {
                setUserName(username);
                setPassword(password);
                JOptionPane.showMessageDialog(null,
                        LocalizationSupport.message("an.unknown.error.occurred.during.validation.process.please.contact.with.detailed.information"),
                        LocalizationSupport.message("problem"),
                        JOptionPane.ERROR_MESSAGE);
            } else if (state == ValidationState.CONNECTION_PROBLEM) {
                setUserName(username);
                setPassword(password);
                JOptionPane.showMessageDialog(null,
                        LocalizationSupport.message("you.are.not.connected.to.the.internet.could.not.validate.your.credentials.please.establish.an.internet.connection"),
                        LocalizationSupport.message("problem"),
                        JOptionPane.ERROR_MESSAGE);
            } else if (state == ValidationState.SERVICE_DOWN) {
                setUserName(username);
                setPassword(password);
                JOptionPane.showMessageDialog(null,
                        LocalizationSupport.message("sciplore.web.service.is.currently.down.could.not.validate.your.credentials.please.try.again.later"),
                        LocalizationSupport.message("problem"),
                        JOptionPane.ERROR_MESSAGE);
            } else if (state == ValidationState.NOT_VALID) {
                return false;
            }
            return true;
        } else {
            // A null or empty user name or password skips the server and returns false after this
            // dialog.
            JOptionPane.showMessageDialog(null,
                    LocalizationSupport.message("enter.user.name.and.password.to.backup.mindmaps"),
                    LocalizationSupport.message("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Prepends the fixed salt, hashes with MD5 and renders the 16-byte digest as 32 uppercase hex
     * characters; String.getBytes uses the platform default charset.
     */
    private static String convertToSaltedMD5Digest(String salt, String plainText) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update((salt + plainText).getBytes());
        byte[] md5Digest = md5.digest();

        StringBuilder stringBuilder = new StringBuilder();
        for (byte aMd5Digest : md5Digest) {
            stringBuilder.append(toHexString(aMd5Digest));
        }
        return stringBuilder.toString();
    }

    public static String toHexString(byte b) {
        // Maps the signed byte to 0 to 255, the same as b & 0xFF: b = -1 gives 127 + 128 = 255,
        // and b = 10 stays 10.
        int value = (b & 0x7F) + (b < 0 ? 128 : 0);
        // Pads to two digits, so 10 becomes 0A and 255 becomes FF.
        String ret = (value < 16 ? "0" : "");
        ret += Integer.toHexString(value).toUpperCase();
        return ret;
    }

    /**
     * Sends each pending event in a fixed order: bib linked, backup, IRMM, IRLD, auto import. A
     * flag is cleared only after its send succeeds, and the first failed send returns at once,
     * leaving that flag and every later one pending for the next call; with backup and IRMM
     * pending and the backup send failing, both stay true.
     */
    public static void checkInEvents() {
        // With usage mining disallowed nothing is sent, and every flag keeps its value.
        if (!getAllowUsageMining()) {
            return;
        }
        if (getSendEventBibLinked()) {
            boolean send;
            // Sends 0 when no JabRef path is stored, otherwise the path itself.
            if (getJabRefPath() == null || getJabRefPath().isEmpty()) {
                send = SciPloreWebClient.sendEvent(SciPloreUtils.EVENT_BIB_LINKED, "0");
            } else {
                send = SciPloreWebClient.sendEvent(SciPloreUtils.EVENT_BIB_LINKED, getJabRefPath());
            }
            if (!send) {
                return;
            }
            setSendEventBibLinked(false);
        }
        if (getSendEventBackup()) {
            // The setting is read at send time, so the event reports the current value, not the
            // one in effect when the flag was raised.
            boolean send = SciPloreWebClient.sendEvent(SciPloreUtils.EVENT_BACKUP, SciPloreUtils.parseBoolean(getAllowBackup()));
            if (!send) {
                return;
            }
            setSendEventBackup(false);
        }
        if (getSendEventIrmm()) {
            boolean send = SciPloreWebClient.sendEvent(SciPloreUtils.EVENT_IRMM, SciPloreUtils.parseBoolean(getAllowIRonMM()));
            if (!send) {
                return;
            }
            setSendEventIrmm(false);
        }
        if (getSendEventIrld()) {
            boolean send = SciPloreWebClient.sendEvent(SciPloreUtils.EVENT_IRLD, SciPloreUtils.parseBoolean(getAllowIRonLD()));
            if (!send) {
                return;
            }
            setSendEventIrld(false);
        }
        if (getSendEventAutoImport()) {
            boolean send = SciPloreWebClient.sendEvent(SciPloreUtils.EVENT_AUTO_IMPORT, SciPloreUtils.parseBoolean(getAutoImport()));
            if (!send) {
                return;
            }
            setSendEventAutoImport(false);
        }
    }
}
