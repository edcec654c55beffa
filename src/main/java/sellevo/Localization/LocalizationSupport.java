/*
 * Looks up user-facing text by key in one resource bundle loaded once with the class; getString
 * throws MissingResourceException for unknown keys.
 */
package sellevo.Localization;

import java.util.ResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public class LocalizationSupport {
    private static final ResourceBundle sellevoBundle = ResourceBundle.getBundle("sellevo.Localization.sellevo");

    public static String message(@PropertyKey(resourceBundle = "sellevo.Localization.sellevo") String key) {
        return sellevoBundle.getString(key);
    }

}
