/*
 * Provides the shared base for input links: an optional JLabel built from a localized label child
 * element, plus do-nothing defaults for enabling, installing and uninstalling. Component, reload,
 * apply and checkInput are left to subclasses.
 */
package make.swing.il;

import java.awt.Component;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JLabel;

import make.swing.ButtonManager;
import make.xml.DOMUtil;

import org.w3c.dom.Element;

public abstract class DefaultInputLink implements InputLink {
	protected JLabel label;

	static protected JLabel createLabel(Element el) {
		JLabel label=new JLabel(DOMUtil.getElementString(el));
		String ms=el.getAttributeNS(InputLinkFactory.XML_NAMESPACE, "mnemonic");
		// Only the first character of a non-empty mnemonic attribute is used.
		if(ms!=null && ms.length()>0) {
			label.setDisplayedMnemonic(ms.charAt(0));
		}
		return label;
	}

	public DefaultInputLink(Element el, Locale locale) {
		super();
		// A null element, as passed by the no-argument constructor, or a missing label child
		// leaves label null, so getLabel then returns null.
		if(el!=null) {
			el=DOMUtil.getLocalizedUniqueTagNS(el, InputLinkFactory.XML_NAMESPACE, "label", locale);
			if(el!=null) {
				label=createLabel(el);
			}
		}
	}
	public DefaultInputLink() {
		this(null, null);
	}

	public void setEnabled(boolean enabled) {
	}

	public boolean getEnabled() {
		// Always reports enabled, because setEnabled ignores the request.
		return true;
	}

	abstract public Component getComponent();

	public void dispose() {
		label=null;
	}

	public void install(ButtonManager bm) {
	}
	public void uninstall(ButtonManager bm) {
	}
	public Component getLabel() {
		return label;
	}

	abstract public void reload();
	abstract public void apply() throws ParseException;
	abstract public void checkInput() throws ParseException;
}
