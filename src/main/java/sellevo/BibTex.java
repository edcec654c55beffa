package sellevo;

import freemind.modes.MindMapNode;
import freemind.modes.attributes.Attribute;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;

import org.jbibtex.BibTeXDatabase;
import org.jbibtex.BibTeXEntry;
import org.jbibtex.BibTeXParser;
import org.jbibtex.Key;
import org.jbibtex.Value;

/**
 * One entry of a JabRef BibTeX file: its key and the fields that are written to the document's node.
 */
public class BibTex {
    /**
     * The field in which JabRef lists an entry's attached files.
     */
    private static final Key FILE = new Key("file");
    private static final Key[] NODE_FIELDS = {BibTeXEntry.KEY_TITLE, BibTeXEntry.KEY_AUTHOR, BibTeXEntry.KEY_YEAR};

    private BibTeXEntry entry;

    /**
     * @return for each file name that an entry's file field names, the entries that name it
     */
    public HashMap<String, Collection<BibTex>> readBibtex(File file) {
        HashMap<String, Collection<BibTex>> bibTexMap = new HashMap<String, Collection<BibTex>>();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            BibTeXDatabase database = new BibTeXParser().parse(reader);
            for (BibTeXEntry entry : database.getEntries().values()) {
                Value files = entry.getField(FILE);
                if (files == null) {
                    continue;
                }
                // One BibTex object per entry, shared by every file name the entry lists.
                BibTex bibTex = new BibTex();
                bibTex.entry = entry;
                // JabRef writes "description:path:type" and joins several files with ";"
                for (String fileField : files.toUserString().split(";")) {
                    String[] parts = fileField.split(":");
                    // "Paper:papers/a.pdf:PDF" gives "papers/a.pdf". A field without ":" is taken
                    // as the whole path.
                    String path = parts.length > 1 ? parts[1] : parts[0];
                    // Backslashes become slashes so getName finds the last part on any platform:
                    // "dir\a.pdf" gives "a.pdf".
                    String name = new File(path.replace('\\', '/')).getName();
                    // Keys are bare file names, so same-named files in different folders share one
                    // list.
                    if (!bibTexMap.containsKey(name)) {
                        bibTexMap.put(name, new ArrayList<BibTex>());
                    }
                    bibTexMap.get(name).add(bibTex);
                }
            }
        } catch (Exception e) {
            SciPloreUtils.logException(BibTex.class.getName(), e, Level.WARNING);
        }
        return bibTexMap;
    }

    /**
     * Writes the BibTeX key, title, author and year of the entry for the node's linked file as
     * attributes of the node.
     */
    public static void addBibtexData(MindMapNode node, HashMap<String, Collection<BibTex>> bibTexMap) {
        // Nodes without a link, or a missing map, get no attributes.
        if (node.getLink() == null || bibTexMap == null) {
            return;
        }
        Collection<BibTex> entries = bibTexMap.get(new File(node.getLink()).getName());
        if (entries == null || entries.isEmpty()) {
            return;
        }
        // When several entries name the file, only the first one's data is written.
        BibTeXEntry entry = entries.iterator().next().entry;
        node.getAttributes().addRow(new Attribute(SciPloreUtils.SELLEVO_REFKEY_NAME, entry.getKey().getValue()));
        for (Key key : NODE_FIELDS) {
            Value value = entry.getField(key);
            // Fields the entry lacks are left out rather than written empty.
            if (value != null) {
                node.getAttributes().addRow(new Attribute(key.getValue(), value.toUserString()));
            }
        }
        BookmarkMindMapNode.SetOptimalColumnWidth(node);
    }
}
