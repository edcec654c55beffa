/*
 * Holds two per-node properties, the time bookmarks were last updated and a link type, and moves
 * them to and from a node's XML attributes. saveToXML writes only the values that are set.
 * loadFromXML is called with one attribute name and value at a time, creates the holder on the
 * node when the name matches one of the two attribute names, and tells the caller whether the
 * attribute was handled here.
 */
package sellevo;

import freemind.main.Tools;
import freemind.main.XMLElement;
import freemind.modes.NodeAdapter;

import java.util.Date;

/**
 * stores general attributes of a node. These attributes are not related to the appearance, but to the entry itself
 * (bookmark, comment, highlighted text...)
 */
public class SellevoAttributes {
    /**
     * Kept as epoch milliseconds; getBookmarksUpdated builds a new Date on each call, so changing
     * the returned Date does not change this object.
     */
    private Long bookmarksUpdated;
    public static final String XML_NODE_BOOKMARKS_UPDATED = "BOOKMARKS_UPDATED";
    private LinkType linkType;
    public static final String XML_NODE_LINK_TYPE = "LINK_TYPE";

    public enum LinkType {
        bookmark, comment, highlightedtext, document;
    }

    public Date getBookmarksUpdated() {
        if (bookmarksUpdated != null)
            return new Date(bookmarksUpdated);
        else
            return null;
    }

    /**
     * The date must not be null, since getTime on null throws a NullPointerException; a stored
     * time cannot be cleared through this setter.
     */
    public void setBookmarksUpdated(Date date) {
        bookmarksUpdated = date.getTime();
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    public void saveToXML(XMLElement nodeElement) {
        if (getBookmarksUpdated() != null)
            nodeElement.setAttribute(XML_NODE_BOOKMARKS_UPDATED, Tools.dateToString(getBookmarksUpdated()));
        if (linkType != null) {
            nodeElement.setAttribute(XML_NODE_LINK_TYPE, linkType.toString());
        }
    }

    /**
     * @return true if one of these attributes was found otherwise false
     */
    public static Boolean loadFromXML(String name, String sValue, NodeAdapter node) {
        if (name.equals(XML_NODE_BOOKMARKS_UPDATED)) {
            if (node.getSELLEVOAttributes() == null)
                node.setSELLEVOAttributes(new SellevoAttributes());
            node.getSELLEVOAttributes().setBookmarksUpdated(Tools.xmlToDate(sValue));
            return true;
        } else if (name.equals(XML_NODE_LINK_TYPE)) {
            if (node.getSELLEVOAttributes() == null)
                node.setSELLEVOAttributes(new SellevoAttributes());
            // Values are matched to the exact enum constant names, case-sensitive. An unknown
            // value leaves the link type as it was but still returns true, so the attribute counts
            // as handled.
            if (sValue.equals(LinkType.bookmark.toString())) {
                node.getSELLEVOAttributes().setLinkType(LinkType.bookmark);
                return true;
            } else if (sValue.equals(LinkType.comment.toString())) {
                node.getSELLEVOAttributes().setLinkType(LinkType.comment);
                return true;
            } else if (sValue.equals(LinkType.highlightedtext.toString())) {
                node.getSELLEVOAttributes().setLinkType(LinkType.highlightedtext);
                return true;
            } else if (sValue.equals(LinkType.document.toString())) {
                node.getSELLEVOAttributes().setLinkType(LinkType.document);
                return true;
            }
            return true;
        }
        // Any other attribute name is left for the caller, and no holder is created for it.
        return false;
    }
}
