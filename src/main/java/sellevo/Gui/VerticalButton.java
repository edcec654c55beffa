package sellevo.Gui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button whose text runs vertically: top to bottom when clockwise is true, bottom to top
 * otherwise. The text is painted as the button's icon, turned by a quarter.
 */
public class VerticalButton extends JButton {

    public VerticalButton(final String text, final boolean clockwise) {
        // No text is passed to the button, so the text appears only through the icon painted
        // below.
        super();
        // The action command still carries the text, because the button itself has none.
        setActionCommand(text);
        // narrow sides and room at the ends, as the text runs along the height
        setMargin(new Insets(8, 2, 8, 2));
        setIcon(new Icon() {
            public int getIconWidth() {
                FontMetrics metrics = getFontMetrics(getFont());
                // After the turn, one line's height becomes the icon's width. For example, ascent
                // 12 and descent 3 give 15.
                return metrics.getAscent() + metrics.getDescent();
            }

            public int getIconHeight() {
                // The text's advance width becomes the icon's height.
                return getFontMetrics(getFont()).stringWidth(text);
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                // A copy, so translate and rotate do not leak into the caller's Graphics. It is
                // disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setFont(getFont());
                // The icon is painted here, so the disabled look comes from this colour.
                g2.setColor(isEnabled() ? getForeground() : getBackground().darker());
                FontMetrics metrics = g2.getFontMetrics();
                // After turning, the baseline runs along the icon's height and the glyphs grow
                // away from the side the text starts on.
                if (clockwise) {
                    // With ascent 12 and descent 3, the baseline sits at x + 3: descenders fill
                    // the left 3 pixels and ascenders the 12 to the right.
                    g2.translate(x + metrics.getDescent(), y);
                    g2.rotate(Math.PI / 2);
                } else {
                    // The baseline sits at x + ascent, with the ascenders to its left. The text
                    // starts at the icon's bottom and runs up.
                    g2.translate(x + metrics.getAscent(), y + getIconHeight());
                    g2.rotate(-Math.PI / 2);
                }
                g2.drawString(text, 0, 0);
                g2.dispose();
            }
        });
    }
}
