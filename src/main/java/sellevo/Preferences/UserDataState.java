package sellevo.Preferences;

/**
 * Tells which user data are stored: 0 none yet, 1 a registered user (user name and password), 2 an
 * anonymous user.
 */
public class UserDataState {

    /**
     * A registered user takes precedence over an anonymous one. State 1 needs both user name and
     * password to be non-empty.
     */
    public static int getCurrentState() {
        if (isSet(SellevoPreferences.getUserName()) && isSet(SellevoPreferences.getPassword())) {
            return 1;
        }
        if (isSet(SellevoPreferences.getAnonymousUserName())) {
            return 2;
        }
        return 0;
    }

    private static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }
}
