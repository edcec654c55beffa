/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.main;

import org.w3c.dom.Element;

/** An element of a saved map, written through the JDK's DOM. */
public class XMLElement {
    private final Element element;

    public XMLElement(Element element) {
        this.element = element;
    }

    public void setAttribute(String name, String value) {
        element.setAttribute(name, value);
    }
}
