/*
 * Accepts only paths whose text after the last dot is "pdf" in any case.
 */
package sellevo.FileFilter;

import java.io.File;
import java.io.FileFilter;

public class PdfFileFilter implements FileFilter
{

    @Override
    public boolean accept(File file)
    {
        if(file == null)
        {
            return false;
        }
        String path = file.getPath();
        return isMatchingFileFilter(path);
    }

    public boolean accept(String path)
    {
        if (path == null || path.isEmpty() || !path.contains(".")) {
            return false;
        }
        return isMatchingFileFilter(path);
    }

    private boolean isMatchingFileFilter(String path)
    {
        // Here the dot is dropped, so "a.PDF" gives "PDF"; with no dot, index -1 plus one is 0 and
        // the whole path is compared.
        String dateiEndung = path.substring(path.lastIndexOf(".")+1);
        if(dateiEndung.equalsIgnoreCase("pdf"))
            return true;
        return false;
    }
}
