/*
 * Builds mind-map nodes that link to a PDF file and mirror its outline and annotations as child
 * nodes. getBookmarksFromFile opens the PDF and creates a document node carrying BibTeX data from
 * a map keyed by file. Depending on preferences, it then adds the outline tree through
 * getBookmarks and helpGetBookmarks, and comment and highlight annotations through getAnnotations,
 * before closing the document. Each node created here links to the same file, gets a link type and
 * is stamped with an update date. Static helpers also read the BibTeX file named in the JabRef
 * path preference and size a node's two attribute columns to its longest key and value.
 */
package sellevo;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.cos.COSRuntimeException;
import de.intarsys.pdf.parser.COSLoadException;
import de.intarsys.pdf.pd.PDAnnotation;
import de.intarsys.pdf.pd.PDAnyAnnotation;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDHighlightAnnotation;
import de.intarsys.pdf.pd.PDOutline;
import de.intarsys.pdf.pd.PDOutlineItem;
import de.intarsys.pdf.pd.PDOutlineNode;
import de.intarsys.pdf.pd.PDTextAnnotation;
import de.intarsys.pdf.pd.PDTextMarkupAnnotation;
import de.intarsys.tools.locator.FileLocator;

import freemind.controller.Controller;
import freemind.main.Tools;
import freemind.modes.MindMapNode;
import freemind.modes.ModeController;
import freemind.modes.attributes.Attribute;
import freemind.modes.mindmapmode.MindMapNodeModel;
import freemind.view.mindmapview.NodeView;

import java.awt.FontMetrics;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.SellevoAttributes.LinkType;

/**
 * @brief This class makes a MindMapNode from a Filename string
 * 
 */
public class BookmarkMindMapNode extends MindMapNodeModel {
	/**
	 * Text given at construction; it is returned by getName and toString and is also set as the
	 * node text.
	 */
	private String name;

	public BookmarkMindMapNode(File file, String name, Controller c, LinkType t) {
		super(c.getFrame(), c.getMap());
		initMindMapNode(file, name, c, t);
	}

	public BookmarkMindMapNode(File file, String name, HashMap<String, Collection<BibTex>> bibTexMap, Controller c,
			LinkType t) {
		super(c.getFrame(), c.getMap());
		initMindMapNode(file, name, c, t);
		BibTex.addBibtexData(this, bibTexMap);
	}

	/**
	 * The link is set first, then the text and link type. A "links" property equal to "absolute"
	 * in any case gives the absolute path, and any other value gives a URL relative to the saved
	 * map's file. The property must be set, because its value is dereferenced. On a
	 * MalformedURLException an error message is shown and no link is set, but the text and link
	 * type are still assigned.
	 */
	private void initMindMapNode(File file, String name, Controller c, LinkType t) {
		this.name = name;
		if (c.getProperty("links").equalsIgnoreCase("absolute")) {
			setLink(file.getAbsolutePath());
		} else { // use relative links
			try {
				if (getMap().getFile() == null) {
					// A map that was never saved has no folder to be relative to: after the warning
					// the link is the absolute file path.
					JOptionPane.showMessageDialog(getFrame().getContentPane(),
							LocalizationSupport.message(
									"the.mindmap.has.to.be.saved.first.before.you.can.add.relative.links.to.the.mindmap"),
							"FreeMind", JOptionPane.WARNING_MESSAGE);
					setLink(file.getAbsolutePath());
				} else {
					URL link = Tools.fileToUrl(file);
					// The map's own file URL is the base, so the link resolves from the folder the
					// map is saved in.
					String relative = Tools.toRelativeURL(Tools.fileToUrl(getMap().getFile()), link);
					setLink(relative);
				}
			} catch (MalformedURLException ex) {
				c.errorMessage(c.getModeController().getText("url_error"));
			}
		}
		setText(name);
		getSELLEVOAttributes().setLinkType(t);
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	/**
	 * Any exception while loading or reading the PDF is printed and logged rather than thrown, and
	 * the node built up to that point is returned. The finally block closes the document whenever
	 * it was opened, even after a failure.
	 */
	public static MindMapNode getBookmarksFromFile(File file, Controller c,
			HashMap<String, Collection<BibTex>> bibTexMap) {
		BookmarkMindMapNode node = new BookmarkMindMapNode(file, file.getName(), bibTexMap, c, LinkType.document);
		PDDocument document = null;
		try {
			FileLocator locator = new FileLocator(file.getPath());
			document = PDDocument.createFromLocator(locator);
			if (SellevoPreferences.getImportBookmarks()) {
				// Bookmarks are inserted before annotations, so outline children come first among
				// the document node's children.
				node = getBookmarks(node, file, document, bibTexMap, c);
			}
			node = getAnnotations(node, file, document, bibTexMap, c, SellevoPreferences.getImportComments(),
					SellevoPreferences.getImportHighlights());
		} catch (COSLoadException e) {
			StackTraceElement[] sTrace = e.getStackTrace();
			// The logger name is the class of the frame that threw. This assumes a non-empty stack
			// trace.
			String className = sTrace[0].getClassName();
			SciPloreUtils.logException(className, e, Level.WARNING);
			System.out.println("Could not import pdf: " + file.getName() + "\n" + "Caused by Exception: "
					+ e.getClass().getName());
			SciPloreUtils.log(className, "Could not import pdf: " + file.getName(), Level.WARNING);
		} catch (IOException e) {
			StackTraceElement[] sTrace = e.getStackTrace();
			String className = sTrace[0].getClassName();
			System.out.println("Could not import pdf: " + file.getName() + "\n" + "Caused by Exception: "
					+ e.getClass().getName());
			SciPloreUtils.log(className, "Could not import pdf: " + file.getName(), Level.WARNING);
			SciPloreUtils.logException(className, e, Level.WARNING);
		} catch (Exception e) {
			StackTraceElement[] sTrace = e.getStackTrace();
			String className = sTrace[0].getClassName();
			System.out.println("Could not import pdf: " + file.getName() + "\n" + "Caused by Exception: "
					+ e.getClass().getName());
			SciPloreUtils.log(className, "Could not import pdf: " + file.getName(), Level.WARNING);
			SciPloreUtils.logException(className, e, Level.WARNING);
		} finally {
			try {
				if (document != null) {
					document.close();
				}
			} catch (IOException e) {
				SciPloreUtils.logException(BookmarkMindMapNode.class.getName(), e, Level.WARNING);
			}
		}
		// If a helper returned null, a fresh document node without children takes its place.
		if (node == null) {
			node = new BookmarkMindMapNode(file, file.getName(), bibTexMap, c, LinkType.document);
		}
		node.getSELLEVOAttributes().setBookmarksUpdated(new Date());
		return node;
	}

	/**
	 * Only an outline that is a PDOutline is walked; any other value leaves the node unchanged.
	 * All exceptions are logged and swallowed, so a broken outline keeps whatever children were
	 * inserted before the failure.
	 */
	public static BookmarkMindMapNode getBookmarks(BookmarkMindMapNode node, File file, PDDocument document,
			HashMap<String, Collection<BibTex>> bibTexMap, Controller c) {

		try {
			PDOutline outline = null;
			Object outlineObject = document.getOutline();

			if (outlineObject instanceof PDOutline) {
				outline = (PDOutline) outlineObject;
			}

			if (outline != null) {
				node = helpGetBookmarks(file, outline, node, bibTexMap, c);
			}

			node.getSELLEVOAttributes().setBookmarksUpdated(new Date());

		} catch (COSRuntimeException | ClassCastException e) {
			StackTraceElement[] sTrace = e.getStackTrace();
			String className = sTrace[0].getClassName();
			SciPloreUtils.logException(className, e, Level.WARNING);
		} catch (Exception e) {
			// catch all other errors to avoid buggy files
			StackTraceElement[] sTrace = e.getStackTrace();
			String className = sTrace[0].getClassName();
			SciPloreUtils.logException(className, e, Level.WARNING);
		}

		return node;
	}

	/**
	 * Annotations are visited in the order the document returns them. Both flags false returns the
	 * node untouched.
	 */
	public static BookmarkMindMapNode getAnnotations(BookmarkMindMapNode node, File file, PDDocument document,
			HashMap<String, Collection<BibTex>> bibTexMap, Controller c, boolean comments, boolean highlights) {
		if (!comments && !highlights) {
			return node;
		}

		List<PDAnnotation> annos = document.getAnnotations();
		ListIterator<PDAnnotation> it = annos.listIterator();
		// Only consecutive duplicates are dropped, so contents A, A, B, A yield A, B, A.
		// last_string is updated before the page checks, so an annotation skipped for its position
		// still suppresses an identical one that follows it.
		String last_string = "";

		while (it.hasNext()) {
			PDAnnotation anno = it.next();
			// getContents is dereferenced directly and is assumed to be non-null.
			if (anno.getContents().equals("")) {
				continue;
			} else if (anno.getContents().equals(last_string)) {
				continue;
			}
			last_string = anno.getContents();
			// An annotation without a page, media box or rectangle is skipped.
			if (anno.getPage() != null && anno.getPage().getMediaBox() != null && anno.getRectangle() != null) {
				CDSRectangle page_rec = anno.getPage().getMediaBox();
				CDSRectangle anno_rec = anno.getRectangle();
				// The annotation is skipped only when its rectangle lies wholly outside the page
				// box. With a box of 0,0 to 612,792, a rectangle starting at x 700 is dropped,
				// while one that overlaps the right edge is kept.
				if (anno_rec.getLowerLeftX() > page_rec.getUpperRightX()
						|| anno_rec.getLowerLeftY() > page_rec.getUpperRightY()
						|| anno_rec.getUpperRightX() < page_rec.getLowerLeftX()
						|| anno_rec.getUpperRightY() < page_rec.getLowerLeftY()) {
					continue;
				}
			} else {
				continue;
			}
			// The check uses exact classes, so a subclass of these annotation types matches
			// neither branch and is ignored. Any other annotation type is skipped as well.
			if ((anno.getClass() == PDAnyAnnotation.class || anno.getClass() == PDTextAnnotation.class) && comments) {
				// This constructor adds no BibTeX data, so annotation children carry none.
				BookmarkMindMapNode childNode = new BookmarkMindMapNode(file, anno.getContents(), c, LinkType.comment);
				childNode.getSELLEVOAttributes().setBookmarksUpdated(new Date());
				node.insert(childNode, node.getChildCount());
			} else if ((anno.getClass() == PDTextMarkupAnnotation.class || anno.getClass() == PDHighlightAnnotation.class)
					&& highlights) {
				BookmarkMindMapNode childNode = new BookmarkMindMapNode(file, anno.getContents(), c,
						LinkType.highlightedtext);
				childNode.getSELLEVOAttributes().setBookmarksUpdated(new Date());
				node.insert(childNode, node.getChildCount());
			}
		}
		node.getSELLEVOAttributes().setBookmarksUpdated(new Date());
		return node;
	}

	/**
	 * Depth-first recursion: each outline item becomes a bookmark node titled by the item,
	 * receives the BibTeX data and has its own subtree built before it is appended. Sibling order
	 * therefore matches the outline, and recursion depth equals the outline's nesting depth.
	 */
	private static BookmarkMindMapNode helpGetBookmarks(File file, PDOutlineNode parent, BookmarkMindMapNode node,
			HashMap<String, Collection<BibTex>> bibTexMap, Controller c) {
		List<PDOutlineItem> children = parent.getChildren();
		Iterator<PDOutlineItem> iterator = children.iterator();

		while (iterator.hasNext()) {
			PDOutlineItem child = iterator.next();
			BookmarkMindMapNode childNode = new BookmarkMindMapNode(file, child.getTitle(),
					bibTexMap, c, LinkType.bookmark);
			childNode.getSELLEVOAttributes().setBookmarksUpdated(new Date());
			childNode = helpGetBookmarks(file, child, childNode, bibTexMap, c);

			node.insert(childNode, node.getChildCount());
		}

		node.getSELLEVOAttributes().setBookmarksUpdated(new Date());

		return node;
	}

	/**
	 * @return A map where for each file name an array of BibTeX elements hold.
	 */
	public static HashMap<String, Collection<BibTex>> ReadBibtexFile() {
		File f;
		HashMap<String, Collection<BibTex>> bibTexMap = new HashMap<String, Collection<BibTex>>();
		// A null or empty path returns the empty map. Otherwise the map read by BibTex replaces
		// it.
		if (SellevoPreferences.getJabRefPath() != null && !SellevoPreferences.getJabRefPath().equals("")) {
			f = new File(SellevoPreferences.getJabRefPath());
			BibTex bib = new BibTex();
			bibTexMap = bib.readBibtex(f);
		}

		return bibTexMap;
	}

	/**
	 * Returns early when the node has no attribute keys. Text is measured with the font of the
	 * currently selected node's view, which may not be the view of the node passed in. One extra
	 * "O" pads each width, and each column is capped at 350 pixels, so a value measuring 420 gives
	 * column 1 a width of 350.
	 */
	public static void SetOptimalColumnWidth(MindMapNode node) {
		if (node.getAttributeKeyList().size() == 0) {
			return;
		}
		ModeController controller = node.getMap().getModeController();
		NodeView nodeView = controller.getNodeView(controller.getSelected());
		FontMetrics fontMetrics = nodeView.getFontMetrics(nodeView.getTextFont());

		int OptCellWidthLeft = fontMetrics.stringWidth(GetLongestAttributeKey(node) + "O");
		int OptCellWidthRight = fontMetrics.stringWidth(GetLongestAttributeValue(node) + "O");

		if (OptCellWidthLeft > 350) {
			OptCellWidthLeft = 350;
		}
		if (OptCellWidthRight > 350) {
			OptCellWidthRight = 350;
		}

		node.getAttributes().setColumnWidth(0, OptCellWidthLeft);
		node.getAttributes().setColumnWidth(1, OptCellWidthRight);
	}

	/**
	 * A strictly greater length is needed to replace the current best, so the first of several
	 * equally long names wins. With no attributes, the empty string is returned.
	 */
	private static String GetLongestAttributeKey(MindMapNode node) {
		String longest = "";
		Vector<Attribute> attributes = node.getAttributes().getAttributes();
		Iterator<Attribute> i = attributes.iterator();
		while (i.hasNext()) {
			Attribute attribute = i.next();
			if (attribute.getName().length() > longest.length()) {
				longest = attribute.getName();
			}
		}
		return longest;
	}

	/**
	 * Same rule as for keys. Each attribute value is assumed to be non-null.
	 */
	private static String GetLongestAttributeValue(MindMapNode node) {
		String longest = "";
		Vector<Attribute> attributes = node.getAttributes().getAttributes();
		Iterator<Attribute> i = attributes.iterator();
		while (i.hasNext()) {
			Attribute attribute = i.next();
			if (attribute.getValue().length() > longest.length()) {
				longest = attribute.getValue();
			}

		}
		return longest;
	}
}
