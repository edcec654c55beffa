/*
 * Lays out a form separator titled with the stored label text directly; the translator argument is
 * not consulted.
 */
package sellevo.Gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;

import freemind.common.SeparatorProperty;
import freemind.common.TextTranslator;

public class SellevoSeparatorProperty extends SeparatorProperty
{

	public SellevoSeparatorProperty(String label) {
		super(label);
	}

	@Override
	public void layout(DefaultFormBuilder builder, TextTranslator pTranslator)
	{
		builder.appendSeparator(getLabel());
	}

}
