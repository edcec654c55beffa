/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.common;

public interface TextTranslator {
    String getText(String key);
}
