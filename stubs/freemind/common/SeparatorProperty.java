/* Stand-in for the FreeMind host program: the members the sellevo code calls, not FreeMind itself. */
package freemind.common;

import com.jgoodies.forms.builder.DefaultFormBuilder;

/** A section heading of a preferences form. */
public class SeparatorProperty {
    private final String label;

    public SeparatorProperty(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void layout(DefaultFormBuilder builder, TextTranslator pTranslator) {
        builder.appendSeparator(pTranslator == null ? label : pTranslator.getText(label));
    }
}
