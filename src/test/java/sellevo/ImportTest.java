/*
 * Tests importing a PDF into a node through BookmarkMindMapNode, along with the SciPloreUtils
 * rules for monitoring settings and links and the user data states. setUp resets the preferences,
 * saves an empty map at the temporary folder's root and makes a docs subfolder, so imported files
 * are linked relative to the map as "docs/...". Each test builds what it needs from these and
 * checks the resulting node's text, link, attributes, children and sellevo link types.
 */
package sellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import freemind.main.FreeMind;
import freemind.modes.MindMapNode;
import freemind.modes.NodeAdapter;
import freemind.modes.attributes.Attribute;
import freemind.modes.mindmapmode.MindMapController;
import freemind.modes.mindmapmode.MindMapNodeModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.Preferences.UserDataState;
import sellevo.SellevoAttributes.LinkType;

public class ImportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FreeMind frame;
    private MindMapController controller;
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPreferences();
        frame = new FreeMind();
        controller = (MindMapController) frame.getController().getModeController();
        dir = tmp.getRoot();
        controller.save(new File(dir, "map.mm"));
        new File(dir, "docs").mkdir();
    }

    static String linkType(MindMapNode node) {
        // String.valueOf turns a missing link type into "null", so the comparisons need no null
        // check.
        return String.valueOf(((NodeAdapter) node).getSELLEVOAttributes().getLinkType());
    }

    @Test
    public void importsBookmarksCommentsHighlightsAndBibtex() throws Exception {
        File pdf = new File(dir, "docs/paper.pdf");
        Files.copy(getClass().getResourceAsStream("paper.pdf"), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File bib = new File(dir, "library.bib");
        Files.write(bib.toPath(), ("@article{Doe2020,\n title = {Mind maps},\n author = {Jane Doe},\n year = {2020},\n"
                + " file = {:docs/paper.pdf:PDF}\n}\n").getBytes("UTF-8"));
        SellevoPreferences.setJabRefPath(bib.getPath());
        // Without this setting the highlight would not appear among the children.
        SellevoPreferences.setImportHighlights(true);

        MindMapNode node = BookmarkMindMapNode.getBookmarksFromFile(pdf, frame.getController(),
                BookmarkMindMapNode.ReadBibtexFile());

        assertEquals("docs/paper.pdf", node.getLink());
        assertEquals("document", linkType(node));
        assertEquals("Doe2020", node.getAttribute(SciPloreUtils.SELLEVO_REFKEY_NAME));
        assertEquals("Mind maps", node.getAttribute("title"));
        assertEquals("Jane Doe", node.getAttribute("author"));
        assertEquals("2020", node.getAttribute("year"));
        List<MindMapNode> children = node.getChildren();
        // Bookmarks come first in document order, then the comment, then the highlight, with
        // Section 1.1 nested under Chapter 1.
        assertEquals(Arrays.asList("Chapter 1", "Chapter 2", "A comment", "A highlight"),
                Arrays.asList(children.get(0).getText(), children.get(1).getText(), children.get(2).getText(),
                        children.get(3).getText()));
        assertEquals("Section 1.1", children.get(0).getChildren().get(0).getText());
        assertEquals(Arrays.asList("bookmark", "bookmark", "comment", "highlightedtext"), Arrays.asList(
                linkType(children.get(0)), linkType(children.get(1)), linkType(children.get(2)), linkType(children.get(3))));
    }

    @Test
    public void fileThatIsNoPdfStillGivesALinkedNode() throws Exception {
        File notPdf = new File(dir, "docs/notes.pdf");
        // The content is plain text, so no bookmarks can be read, yet the node is still linked and
        // its timestamp is set.
        Files.write(notPdf.toPath(), "no pdf".getBytes("UTF-8"));
        MindMapNode node = BookmarkMindMapNode.getBookmarksFromFile(notPdf, frame.getController(),
                BookmarkMindMapNode.ReadBibtexFile());
        assertEquals("docs/notes.pdf", node.getLink());
        assertEquals(0, node.getChildCount());
        assertNotNull(((NodeAdapter) node).getSELLEVOAttributes().getBookmarksUpdated());
    }

    @Test
    public void unsavedMapWarnsAndLinksTheAbsolutePath() throws Exception {
        File notPdf = new File(dir, "docs/notes.pdf");
        Files.write(notPdf.toPath(), "no pdf".getBytes("UTF-8"));
        FreeMind unsaved = new FreeMind();
        // DialogCloser closes and records the messages shown while it is open; exactly one warning
        // is expected.
        try (TestSupport.DialogCloser closer = new TestSupport.DialogCloser()) {
            MindMapNode node = BookmarkMindMapNode.getBookmarksFromFile(notPdf, unsaved.getController(), null);
            // With no saved map, the link stays absolute.
            assertEquals(notPdf.getAbsolutePath(), node.getLink());
            assertEquals(Arrays.asList(LocalizationSupport.message(
                    "the.mindmap.has.to.be.saved.first.before.you.can.add.relative.links.to.the.mindmap")),
                    closer.messages());
        }
    }

    @Test
    public void monitoringSettingsResolveOnOffAndDefault() {
        MindMapNode root = controller.getMap().getRootNode();
        String[] values = {"1", "0", "2"};
        // Each of the three nodes carries the same value in both settings: "1" on, "0" off, and
        // "2" the global default.
        for (String value : values) {
            MindMapNodeModel node = (MindMapNodeModel) controller.addNewNode(root, root.getChildCount(), false);
            node.setText(value);
            node.getAttributes().addRow(new Attribute(SciPloreUtils.MONITORING_DIR, dir.getPath()));
            node.getAttributes().addRow(new Attribute(SciPloreUtils.AUTO_UPDATE, value));
            node.getAttributes().addRow(new Attribute(SciPloreUtils.SUBFOLDERS, value));
        }
        // A plain node inserted first shifts the three to indices 1 to 3; it has no folder
        // attribute, so it is never returned.
        controller.addNewNode(root, 0, false);
        // The root has no folder attribute either, so without the auto filter exactly the three
        // nodes come back.
        assertEquals(3, SciPloreUtils.getAutoImportNodes(root, false).size());

        SellevoPreferences.setAutoMonDir(true);
        SellevoPreferences.setImportSubfolders(false);
        List<MindMapNode> auto = SciPloreUtils.getAutoImportNodes(root, true);
        // With auto update on by default, "1" and "2" pass and "0" does not; for subfolders, "1"
        // is on while "2" takes the default of false.
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(auto.get(0).getText(), auto.get(1).getText()));
        assertTrue(SciPloreUtils.isImportSubfolders(auto.get(0)) && !SciPloreUtils.isImportSubfolders(auto.get(1)));

        SellevoPreferences.setAutoMonDir(false);
        SellevoPreferences.setImportSubfolders(true);
        auto = SciPloreUtils.getAutoImportNodes(root, true);
        // With the default off, only "1" remains.
        assertEquals(1, auto.size());
        // Index 3 holds "2", now true through the default; index 2 holds "0", which is false
        // whatever the default.
        assertTrue(SciPloreUtils.isImportSubfolders(root.getChildren().get(3)));
        assertTrue(!SciPloreUtils.isImportSubfolders(root.getChildren().get(2)));
    }

    @Test
    public void relativeLinksResolveAgainstTheMapsFolder() {
        MindMapNodeModel node = new MindMapNodeModel(frame, controller.getMap());
        // The node is not inserted, but its map is the saved one, so the link resolves against dir
        // and "../other/a.pdf" ends up in dir's parent folder.
        node.setLink("../other/a.pdf");
        assertEquals(new File(dir.getParentFile(), "other/a.pdf").getPath(),
                SciPloreUtils.getLink(node, frame.getController()));
    }

    @Test
    public void userDataStates() {
        assertEquals(0, UserDataState.getCurrentState());
        SellevoPreferences.setAnonymousUserName("someone");
        assertEquals(2, UserDataState.getCurrentState());
        SellevoPreferences.setUserName("ada");
        // A user name alone is not enough for state 1; the password is needed as well.
        assertEquals(2, UserDataState.getCurrentState());
        SellevoPreferences.setPassword("secret");
        // With both set, state 1 wins over the stored anonymous name.
        assertEquals(1, UserDataState.getCurrentState());
    }
}
