/*
 * Accepts files whose extension matches one of the file types stored in the user's preferences,
 * with SciPloreUtils.DEFAULT_FILE_TYPES as the default list; the list is read again on every
 * match.
 */
package sellevo.FileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import sellevo.Preferences.SellevoPreferences;
import sellevo.SciPloreUtils;

public class MonDirFileFilter implements FileFilter {

    @Override
    public boolean accept(File file)
    {
        String path = file.getPath();
        return isMatchingFileFilter(path);
    }

    public boolean accept(String path)
    {
        // Null, empty or dotless strings are rejected before any matching.
        if (path == null || path.isEmpty() || !path.contains(".")) {
            return false;
        }
        return isMatchingFileFilter(path);
    }

    private boolean isMatchingFileFilter(String path)
    {
        if(path.lastIndexOf(".") > -1)
        {
            // The extension keeps its dot and is compared ignoring case: "scan.PDF" gives ".PDF",
            // which matches a configured ".pdf".
            String dateiEndung = path.substring(path.lastIndexOf("."));
            ArrayList<String> fileTypes = SellevoPreferences.getStringList(SellevoPreferences.FILE_TYPES, SciPloreUtils.DEFAULT_FILE_TYPES);
            for(String fileType : fileTypes)
            {
                if(dateiEndung.equalsIgnoreCase(fileType))
                {
                    return true;
                }
            }
        }
        return false;
    }

}
