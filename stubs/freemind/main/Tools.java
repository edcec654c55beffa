/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.main;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

public class Tools {
    public static String dateToString(Date date) {
        return Long.toString(date.getTime());
    }

    public static Date xmlToDate(String xmlString) {
        return new Date(Long.parseLong(xmlString));
    }

    public static URL fileToUrl(File file) throws MalformedURLException {
        return file.toURI().toURL();
    }

    /** @return the path of target relative to the folder of base ("../" where needed) */
    public static String toRelativeURL(URL base, URL target) throws MalformedURLException {
        try {
            Path targetPath = Paths.get(target.toURI());
            Path baseFolder = Paths.get(base.toURI()).getParent();
            return baseFolder.relativize(targetPath).toString().replace(File.separatorChar, '/');
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new MalformedURLException(e.getMessage());
        }
    }
}
